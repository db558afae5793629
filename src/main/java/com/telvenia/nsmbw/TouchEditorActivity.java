/*
 * Shows the touch layout editor as a screen of its own: a full-screen touch controls view over a
 * solid blue background, seeded with the saved opacity, starting layout and Power-Up button
 * setting. The system bars are then hidden and the editor panel is opened on top, and the activity
 * finishes when the editor closes. hideSystemBars is static so other activities can hide their
 * bars the same way.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

/**
 * The touch layout editor on its own, over a plain background instead of the
 * game.
 */
public final class TouchEditorActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Lang.load(this);
    AppSettings settings = new AppSettings(this);
    FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.rgb(0x24, 0x4A, 0x80));

    TouchControlsView controls = new TouchControlsView(this);
    controls.setOpacity(settings.touchOpacity());
    controls.setLayout(TouchLayoutEditor.startingLayout(this, settings));
    controls.setCheatButton("true".equals(AppFiles.gameSetting(this, "cheat_button")));
    root.addView(controls, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    setContentView(root);
    hideSystemBars(this);
    // The editor is opened only after setContentView, because it adds its panel to this window
    // with addContentView; passing finish as the close callback ends the activity on both Done and
    // Cancel.
    TouchLayoutEditor.open(this, controls, settings, this::finish);
  }

  static void hideSystemBars(Activity activity) {
    // Below API 30 the older flag-based call is used; from 30 on the window's insets controller
    // hides the bars, and bars swiped in show only for a moment.
    if (Build.VERSION.SDK_INT < 30) {
      activity.getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      return;
    }
    WindowInsetsController controller = activity.getWindow().getInsetsController();
    if (controller != null) {
      controller.hide(WindowInsets.Type.systemBars());
      controller.setSystemBarsBehavior(
          WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
  }
}
