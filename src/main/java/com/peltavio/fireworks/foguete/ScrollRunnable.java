/*
 * Scrolls the track-info view to the activity's saved vertical offset. The offset is read when the
 * runnable runs, so it picks up a value set after posting.
 */
package com.peltavio.fireworks.foguete;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Audio45834 outer;
  final ScrollView view;
  
  ScrollRunnable(Audio45834 activity, ScrollView scrollView)
  {
    this.outer = activity;
    this.view = scrollView;
  }
  
  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.outer.trackInfoScrollY);
  }
}
