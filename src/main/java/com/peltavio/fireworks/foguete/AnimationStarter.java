/*
 * Runnable that starts a stored animation on a view it holds only weakly, so a queued run does not
 * keep the view alive.
 */
package com.peltavio.fireworks.foguete;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference<View> viewRef;
  
  public AnimationStarter(View view, Animation animation)
  {
    this.viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }
  
  @Override
  public final void run()
  {
    View view = this.viewRef.get();
    // The run does nothing if the view has been collected, no animation was given, or the view is
    // GONE.
    if ((view != null) && (this.animation != null) && (view.getVisibility() != View.GONE)) {
      view.startAnimation(this.animation);
    }
  }
}
