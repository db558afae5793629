/*
 * Starts the game engine and feeds it. onCreate writes the app settings into Config.toml, applies
 * the chosen GPU driver, loads either the Newer module's library or the bundled "main" one, then
 * calls nativeStart with the product folder and its Game subfolder, before any surface exists. The
 * SurfaceView passes its surface to nativeSurface when created and null when destroyed. Controller
 * keys go to nativeInput by control name, and so do the TouchControlsView's presses when touch
 * controls are on. A delayed task marks the GPU driver proven after PROVEN_AFTER_MS, and the back
 * key opens a menu to resume, edit the touch layout or go back to the launcher.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * The game screen: loads the engine, hands it the product folder, a surface and the input, with
 * the touch controls on top. Runs in its own process (MainProcessGameActivity: in the main one).
 */
public class GameActivity extends Activity {
  private static final String TAG = "NSMBW";

  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posted in onCreate and removed in onDestroy, so the driver is marked proven only if the
   * activity is still alive PROVEN_AFTER_MS after it was created.
   */
  private final Runnable proven = () -> GpuDrivers.markProven(this);
  private AppSettings settings;
  /**
   * Null when touch controls are off in the settings; the key, touch and back handlers all check
   * for that.
   */
  private TouchControlsView controls;

  private native void nativeStart(String productDir, String gameDir);

  private native void nativeSurface(Surface surface);

  private native void nativeInput(String control, boolean down);

  private native void nativeCheat(int powerUp);

  private native void nativeCheatButton(boolean shown);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Lang.load(this);
    settings = new AppSettings(this);
    try {
      // Written before the engine starts so that it reads the current settings; if the write fails
      // it is logged, and the game starts with whatever file is already there.
      AppFiles.writeConfig(this, settings);
    } catch (Exception e) {
      Log.e(TAG, "could not write the config", e);
    }
    try {
      // Before the engine loads, so that the driver hook sees its variables.
      GpuDrivers.applyToGame(this);
    } catch (Exception e) {
      Log.e(TAG, "could not apply the GPU driver; starting on the phone's own", e);
    }
    boolean newer = AppFiles.newerActive(this);
    // Only one of the two libraries is loaded, and the native methods above bind to it. It must be
    // loaded before nativeStart, or that call fails with UnsatisfiedLinkError.
    if (newer) System.load(NewerModule.libraryToLoad(this));
    else System.loadLibrary("main");
    File product = AppFiles.productDir(this, newer);
    // For a product folder ending in NSMBW, the game folder is NSMBW/Game.
    nativeStart(product.getPath(), new File(product, "Game").getPath());

    FrameLayout root = new FrameLayout(this);
    SurfaceView surface = new SurfaceView(this);
    surface.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override public void surfaceCreated(SurfaceHolder holder) {
        nativeSurface(holder.getSurface());
      }
      @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }
      @Override public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceDestroyed runs before the surface is released, so the engine gets the null while
        // the old surface is still valid.
        nativeSurface(null);
      }
    });
    root.addView(surface);
    if (settings.touchControls()) {
      controls = new TouchControlsView(this);
      controls.setOpacity(settings.touchOpacity());
      controls.setLayout(TouchLayoutEditor.startingLayout(this, settings));
      // The Power-Up button shows only when Config.toml sets cheat_button to exactly true; a
      // missing key or any other value hides it.
      controls.setCheatButton("true".equals(AppFiles.gameSetting(this, "cheat_button")));
      controls.setHapticFeedbackEnabled(settings.haptics());
      controls.setListener((control, down) -> {
        // The cheat control sends only its press, carrying the chosen power-up; every other
        // control sends both its press and its release.
        if (!control.equals("cheat")) nativeInput(control, down);
        else if (down) nativeCheat(SettingsActivity.powerUpChoice(this));
      });
      root.addView(controls, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    setContentView(root);
    TouchEditorActivity.hideSystemBars(this);
    handler.postDelayed(proven, GpuDrivers.PROVEN_AFTER_MS);
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacks(proven);
    super.onDestroy();
  }

  /** The editor showed or hid the Power-Up button. */
  void cheatButtonChanged(boolean shown) {
    nativeCheatButton(shown);
  }

  /** A game controller's button, as the Wii Remote control it stands for, or null. */
  private static String control(int keyCode) {
    // For example, the controller's A gives "two" and its Y gives "a", and both shoulder buttons
    // give "shake"; an unmapped key gives null.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP: return "up";
      case KeyEvent.KEYCODE_DPAD_DOWN: return "down";
      case KeyEvent.KEYCODE_DPAD_LEFT: return "left";
      case KeyEvent.KEYCODE_DPAD_RIGHT: return "right";
      case KeyEvent.KEYCODE_BUTTON_A: return "two";
      case KeyEvent.KEYCODE_BUTTON_B: return "one";
      case KeyEvent.KEYCODE_BUTTON_X: return "b";
      case KeyEvent.KEYCODE_BUTTON_Y: return "a";
      case KeyEvent.KEYCODE_BUTTON_L1:
      case KeyEvent.KEYCODE_BUTTON_R1: return "shake";
      case KeyEvent.KEYCODE_BUTTON_START: return "plus";
      case KeyEvent.KEYCODE_BUTTON_SELECT: return "minus";
      case KeyEvent.KEYCODE_BUTTON_MODE: return "home";
      default: return null;
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    String control = control(event.getKeyCode());
    // An unmapped key goes on to the normal dispatch, so keys such as volume keep working.
    if (control == null) return super.dispatchKeyEvent(event);
    // A controller in use hides the touch controls until the screen is touched again.
    if (controls != null) controls.setVisibility(View.INVISIBLE);
    // Auto-repeats of a held key are dropped, so the engine gets one press and one release per
    // hold; any action other than down counts as a release.
    if (event.getRepeatCount() == 0) nativeInput(control, event.getAction() == KeyEvent.ACTION_DOWN);
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Any touch shows the controls again before the event reaches them, so the touch that brings
    // them back also presses.
    if (controls != null) controls.setVisibility(View.VISIBLE);
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onBackPressed() {
    String[] items = controls != null
        ? new String[] {Lang.t("Back to the Game"), Lang.t("Edit Touch Controls"), Lang.t("Start Menu")}
        : new String[] {Lang.t("Back to the Game"), Lang.t("Start Menu")};
    new AlertDialog.Builder(this)
        .setItems(items, (dialog, which) -> {
          // The last item is always Start Menu. With controls off there are two items, so which 1
          // is the last and is caught here; the editor at index 1 is therefore reached only when
          // controls is not null.
          if (which == items.length - 1) {
            RestartActivity.restart(this, new Intent(this, MainActivity.class));
          } else if (which == 1) {
            TouchLayoutEditor.open(this, controls, settings, null);
          }
        })
        .show();
  }
}
