/*
 * Switches the elapsed-time label between visible and invisible, so repeated runs make it blink.
 * blinkVisible picks this run's state and is then inverted for the next run. INVISIBLE, unlike
 * GONE, keeps the label's layout space.
 */
package com.peltavio.fireworks.foguete;

import android.view.View;

final class VisibilityToggleTask
  implements Runnable
{
  final Audio45834 audio;
  
  VisibilityToggleTask(Audio45834 activity)
  {
    this.audio = activity;
  }
  
  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      if (this.audio.blinkVisible) {
        this.audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      this.audio.blinkVisible = (!this.audio.blinkVisible);
    }
  }
}
