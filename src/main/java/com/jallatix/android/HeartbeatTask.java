/*
 * Repeating timed task with a zero interval that dispatches an empty AdTask under code 2007 to
 * TrackerHandlerRegistry on each run.
 */
package com.jallatix.android;

final class HeartbeatTask extends TimedTask
{
  HeartbeatTask()
  {
    this.repeating = true;
    this.intervalSeconds = 0L;
  }

  @Override
  public final void run()
  {
    TrackerHandlerRegistry.getInstance().dispatch(2007, new AdTask());
  }
}
