package com.telvenia.nsmbw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restarts the app in a fresh process: kills the process that asked for the
 * restart, starts the given intent, then ends its own process.
 */
public final class RestartActivity extends Activity {
  private static final String EXTRA_PID = "pid";
  private static final String EXTRA_NEXT = "next";

  /**
   * Replaces the current process by launching the given intent in a new one.
   *
   * @param context a context of the current process
   * @param next the intent to start once the old process is gone
   */
  static void restart(Context context, Intent next) {
    // NEW_TASK is required because the context may not be an activity.
    context.startActivity(new Intent(context, RestartActivity.class)
                              .putExtra(EXTRA_PID, android.os.Process.myPid())
                              .putExtra(EXTRA_NEXT, next)
                              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int oldPid = getIntent().getIntExtra(EXTRA_PID, -1);
    // Kills only a different process. A missing extra (-1) or this process's own pid is skipped.
    if (oldPid > 0 && oldPid != android.os.Process.myPid()) {
      android.os.Process.killProcess(oldPid);
    }
    Intent next = getIntent().getParcelableExtra(EXTRA_NEXT);
    if (next != null) {
      // The next intent is started before this process ends, so it launches in a fresh process.
      startActivity(next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                  | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    finish();
    overridePendingTransition(0, 0);
    // Ends this process after finishing, with no transition animation.
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
