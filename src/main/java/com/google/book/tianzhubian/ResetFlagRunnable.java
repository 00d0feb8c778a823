/*
 * Clears MainActivity's exitConfirmed flag when run.
 */
package com.google.book.tianzhubian;

final class ResetFlagRunnable implements Runnable {
  final MainActivity activity;

  ResetFlagRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.exitConfirmed = false;
  }
}
