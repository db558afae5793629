/*
 * Builds an editing panel in code, lays it over the host's content and drives a touch controls
 * view through resize, reset, add, delete and profile actions. Profiles are text files named after
 * the profile with a ".txt" suffix in an external TouchProfiles directory, next to a file named
 * "active" that holds the name of the profile in use; startingLayout reads both when no layout is
 * saved in settings. Done stores the view's layout in settings, while Cancel restores the layout,
 * setting, active profile and Power-Up visibility captured when the panel opened. The cheat_button
 * game setting follows the "cheat" control whenever it is added, deleted or restored.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A draggable panel over the touch controls for moving, resizing, adding and
 * deleting them and for switching layout profiles, until the user says Done
 * (or Cancel, which puts everything back).
 */
final class TouchLayoutEditor {

  private TouchLayoutEditor() {}

  static void open(
      Activity host, TouchControlsView view, AppSettings settings, Runnable onClosed) {
    // Display density turns the dp sizes below into pixels, so padding and corner radius look the
    // same on every screen.
    float density = host.getResources().getDisplayMetrics().density;
    // Rounded, semi-transparent panel over the controls
    LinearLayout panel = new LinearLayout(host);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setGravity(Gravity.CENTER_HORIZONTAL);
    int panelPad = Math.round(10 * density);
    panel.setPadding(panelPad, panelPad, panelPad, panelPad);
    GradientDrawable panelBg = new GradientDrawable();
    panelBg.setColor(Color.argb(215, 0x10, 0x16, 0x1C));
    panelBg.setCornerRadius(18 * density);
    panel.setBackground(panelBg);
    TextView hint = new TextView(host);
    hint.setText(Lang.t("Drag a control to move it. Pinch it, or tap it and use Bigger or Smaller, to resize it."));
    hint.setTextColor(Color.WHITE);
    hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    hint.setGravity(Gravity.CENTER);
    panel.addView(hint);
    // Button row 1: resize (on the selected control), reset, done, cancel
    LinearLayout row = new LinearLayout(host);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER);
    panel.addView(row);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    DisplayMetrics dm = host.getResources().getDisplayMetrics();
    // The panel starts 16% of the shorter screen side below the top; on a 1080×2400 screen that is
    // 1080 × 0.16 = 172.8, rounded to 173 px.
    params.topMargin = Math.round(Math.min(dm.widthPixels, dm.heightPixels) * 0.16f);
    // What the editor opened with, for Cancel to go back to
    String savedLayout = view.layout();
    String savedGlobalLayout = settings.touchLayout();
    String savedProfile = read(new File(profiles(host), "active"));
    // Whether the Power-Up button was shown when the editor opened
    boolean beganShown = !view.hiddenControls().contains("cheat");
    // Smaller divides by the same 1.1 that Bigger multiplies by, so one tap of each returns the
    // selected control to its size, up to float rounding.
    row.addView(button(host, Lang.t("Smaller"), v -> view.resizeSelected(1f / 1.1f)));
    row.addView(button(host, Lang.t("Bigger"), v -> view.resizeSelected(1.1f)));
    row.addView(button(host, Lang.t("Reset"), v -> {
      view.resetLayout();
      // A reset layout no longer matches the active profile, so the "active" file is deleted.
      setActiveProfile(host, null); // a changed layout is no profile anymore
    }));
    // Button row 2: add, delete, profiles
    LinearLayout row2 = new LinearLayout(host);
    row2.setOrientation(LinearLayout.HORIZONTAL);
    row2.setGravity(Gravity.CENTER);
    panel.addView(row2);
    row2.addView(button(host, Lang.t("Add"), v -> askAdd(host, view)));
    row2.addView(button(host, Lang.t("Delete"), v -> {
      // deleteSelected returns the id of the removed control; only deleting "cheat" changes the
      // saved setting.
      if ("cheat".equals(view.deleteSelected())) setCheatButton(host, false);
    }));
    row2.addView(button(host, Lang.t("Profiles"), v -> askProfile(host, view, settings)));
    row.addView(
        button(
            host,
            Lang.t("Done"),
            v -> {
              settings.setTouchLayout(view.layout());
              view.setEditing(false);
              ((ViewGroup) panel.getParent()).removeView(panel);
              if (onClosed != null) onClosed.run();
            }));
    // "Cancel" puts back what the editor opened with
    row.addView(
        button(
            host,
            Lang.t("Cancel"),
            v -> {
              view.setLayout(savedLayout);
              settings.setTouchLayout(savedGlobalLayout);
              setActiveProfile(host, savedProfile);
              // Hidden-now equal to beganShown means the visibility differs from the start: it
              // began shown and is now hidden, or began hidden and is now shown. Only then are the
              // view and the setting restored.
              if (view.hiddenControls().contains("cheat") == beganShown) {
                view.setCheatButton(beganShown);
                setCheatButton(host, beganShown);
              }
              view.setEditing(false);
              ((ViewGroup) panel.getParent()).removeView(panel);
              if (onClosed != null) onClosed.run();
            }));

    // Wrap the hint to the width of the first button row
    row.measure(0, 0);
    hint.setMaxWidth(row.getMeasuredWidth());
    view.setEditing(true);
    host.addContentView(panel, params);
    // The array lets the touch lambda keep state between events: at ACTION_DOWN it stores the
    // panel's translation minus the finger's raw position, so moves keep the grab point under the
    // finger.
    float[] dragOffset = new float[2];
    panel.setOnTouchListener(
        (v, event) -> {
          if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragOffset[0] = v.getTranslationX() - event.getRawX();
            dragOffset[1] = v.getTranslationY() - event.getRawY();
          } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View parent = (View) v.getParent();
            // The clamps keep the panel inside its parent: with left 100, right 600 and a parent
            // 1000 wide, translationX stays between −100 and 400.
            v.setTranslationX(
                Math.max(
                    -v.getLeft(),
                    Math.min(parent.getWidth() - v.getRight(), event.getRawX() + dragOffset[0])));
            v.setTranslationY(
                Math.max(
                    -v.getTop(),
                    Math.min(
                        parent.getHeight() - v.getBottom(), event.getRawY() + dragOffset[1])));
          }
          return true; // consume the touch so the panel itself is dragged, within its parent
        });
  }

  /** What a control is called, for the menu that brings one back. */
  static String controlName(String id) {
    // Any id not listed, "cheat" included, is named Power-Up.
    switch (id) {
      case "one":
        return "1";
      case "two":
        return "2";
      case "a":
        return "A";
      case "b":
        return "B";
      case "plus":
        return "+";
      case "minus":
        return "\u2212";
      case "home":
        return "Home";
      case "shake":
        return Lang.t("Shake");
      case "pad":
        return Lang.t("D-Pad");
      default:
        return Lang.t("Power-Up");
    }
  }

  /** Pick one hidden button and put it back on the screen. */
  private static void askAdd(Activity host, TouchControlsView view) {
    List<String> hidden = view.hiddenControls();
    if (hidden.isEmpty()) {
      new AlertDialog.Builder(host)
          .setMessage(Lang.t("Every button is on the screen already."))
          .setPositiveButton(Lang.t("OK"), null)
          .show();
      return;
    }
    // Labels are built in the same order as hidden, so the chosen index picks the matching id.
    String[] labels = new String[hidden.size()];
    for (int i = 0; i < labels.length; i++) labels[i] = controlName(hidden.get(i));
    new AlertDialog.Builder(host)
        .setTitle(Lang.t("Add"))
        .setItems(
            labels,
            (dialog, which) -> {
              String id = hidden.get(which);
              view.showControl(id);
              // Bringing back "cheat" also stores the setting and notifies a running game.
              if (id.equals("cheat")) setCheatButton(host, true);
            })
        .show();
  }

  /** Saves whether the Power-Up button is shown and tells a running game. */
  private static void setCheatButton(Activity host, boolean shown) {
    // A failed save is only logged, and the running game is still told of the change.
    try {
      AppFiles.setGameSetting(host, "cheat_button", shown ? "true" : "false");
    } catch (IOException e) {
      Log.e("NSMBW", "could not save the Power-Up button", e);
    }
    // Only a GameActivity host is told directly; other hosts rely on the saved setting alone.
    if (host instanceof GameActivity) ((GameActivity) host).cheatButtonChanged(shown);
  }

  // ---- profiles ------------------------------------------------------------

  private static File profiles(Context context) {
    return AppFiles.externalDir(context, "TouchProfiles");
  }

  private static String read(File file) {
    try {
      // Trimming drops a trailing newline from a hand-edited file; a missing or unreadable file
      // yields null.
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    } catch (IOException ignored) {
      return null;
    }
  }

  private static void write(File file, String text) throws IOException {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Remembers which profile is in use, or forgets it when the name is null. */
  private static void setActiveProfile(Context context, String profileName) {
    File active = new File(profiles(context), "active");
    try {
      // A null name deletes the file, so a session that began with no active profile ends with
      // none on Cancel.
      if (profileName == null) active.delete();
      else write(active, profileName);
    } catch (IOException e) {
      Log.e("NSMBW", "could not save the active touch profile", e);
    }
  }

  /**
   * The layout the controls start with: the saved touch layout if there is
   * one, otherwise the active profile's layout, otherwise the saved value as is.
   */
  static String startingLayout(Context context, AppSettings settings) {
    String global = settings.touchLayout();
    // An empty saved layout counts as none. With no active profile, or its file missing, global is
    // returned as is, which may be null or empty.
    if (global != null && !global.isEmpty()) return global;
    String active = read(new File(profiles(context), "active"));
    if (active == null) return global;
    // An active profile named Thumbs is read from Thumbs.txt.
    String saved = read(new File(profiles(context), active + ".txt"));
    return saved != null ? saved : global;
  }

  /** Switch to a saved profile or save the current layout as a new one. */
  private static void askProfile(Activity host, TouchControlsView view, AppSettings settings) {
    List<String> names = new ArrayList<>();
    File[] files = profiles(host).listFiles((dir, name) -> name.endsWith(".txt"));
    if (files != null)
      for (File file : files) names.add(file.getName().substring(0, file.getName().length() - 4));
    Collections.sort(names);
    List<String> labels = new ArrayList<>(names);
    // The save entry takes index 0, so a profile at position which in the dialog is
    // names.get(which − 1).
    labels.add(0, Lang.t("Save as a new profile"));
    new AlertDialog.Builder(host)
        .setTitle(Lang.t("Profiles"))
        .setItems(
            labels.toArray(new String[0]),
            (dialog, which) -> {
              if (which == 0) {
                askSaveProfile(host, view, settings);
                return;
              }
              String chosen = names.get(which - 1);
              String saved = read(new File(profiles(host), chosen + ".txt"));
              // If the chosen file has vanished or cannot be read, the layout, setting and active
              // profile stay as they were.
              if (saved != null) {
                view.setLayout(saved);
                settings.setTouchLayout(saved);
                setActiveProfile(host, chosen);
              }
            })
        .show();
  }

  private static void askSaveProfile(Activity host, TouchControlsView view, AppSettings settings) {
    EditText name = new EditText(host);
    name.setSingleLine(true);
    new AlertDialog.Builder(host)
        .setTitle(Lang.t("Save as a new profile"))
        .setView(name)
        .setPositiveButton(
            Lang.t("OK"),
            (dialog, which) -> {
              // only letters, digits, spaces, _ and -: a name is a file name
              String profileName =
                  name.getText().toString().trim().replaceAll("[^\\p{L}\\p{N} _-]", "");
              // Filtering removes dots and slashes, so the name cannot leave the profiles
              // directory: "../Left/Hand!" becomes "LeftHand", and a name made only of symbols
              // saves nothing.
              if (profileName.isEmpty()) return;
              String layout = view.layout();
              try {
                // Files.write truncates an existing file, so saving under a used name replaces
                // that profile.
                write(new File(profiles(host), profileName + ".txt"), layout);
                // The setting and active profile change only after the profile file was written.
                settings.setTouchLayout(layout);
                setActiveProfile(host, profileName);
              } catch (IOException e) {
                Log.e("NSMBW", "could not save the touch profile", e);
              }
            })
        .setNegativeButton(Lang.t("No"), null)
        .show();
  }

  static Button button(Activity host, String label, View.OnClickListener action) {
    Button b = new Button(host);
    b.setText(label);
    // Labels are shown as given rather than in capitals.
    b.setAllCaps(false);
    b.setOnClickListener(action);
    return b;
  }
}
