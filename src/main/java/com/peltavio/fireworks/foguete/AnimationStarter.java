package com.peltavio.fireworks.foguete;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so a pending run does not keep it alive. Runs skip views that were
 * collected or are GONE, but INVISIBLE views are still animated.
 */
final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference viewRef;
  
  public AnimationStarter(View paramView, Animation paramAnimation)
  {
    this.viewRef = new WeakReference(paramView);
    this.animation = paramAnimation;
  }
  
  @Override
  public final void run()
  {
    View localView = (View)this.viewRef.get();
    Animation localAnimation = this.animation;
    if ((localView != null) && (localAnimation != null) && (localView.getVisibility() != View.GONE)) {
      localView.startAnimation(localAnimation);
    }
  }
}
