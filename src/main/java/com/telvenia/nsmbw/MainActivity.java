/*
 * The launcher screen, built in code as one vertical column inside a ScrollView. build() throws
 * the column away and makes it again on each resume and after each change, so labels follow the
 * current language, driver and module state. Play checks the game files before starting
 * GameActivity or MainProcessGameActivity. Driver and log actions either run at once or open a
 * document picker, whose result comes back to onActivityResult under PICK_DRIVER or SAVE_LOGS.
 * Slow work goes through background(): it shows a progress dialog, runs a Job on a new thread,
 * then rebuilds the screen and shows the Job's message on the UI thread.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: Play, Settings, Xiaomi Mode, the GPU driver, the Newer module and the logs.
 * Rebuilt on every resume, so a language chosen in Settings shows here too.
 */
public final class MainActivity extends Activity {
  /**
   * Request codes that tell onActivityResult which picker returned.
   */
  private static final int PICK_DRIVER = 1;
  private static final int SAVE_LOGS = 2;

  private AppSettings settings;
  /**
   * Replaced by each build(); text() and button() add to whichever column is current, so they are
   * called only while building.
   */
  private LinearLayout column;

  /** Work that runs off the main thread and returns the message to show. */
  private interface Job {
    /**
     * Gets the progress dialog so the job can update its message through runOnUiThread; a thrown
     * exception's message is shown in place of the result.
     */
    String run(AlertDialog progress) throws IOException;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settings = new AppSettings(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Loaded before build() so every label is in the chosen language.
    Lang.load(this);
    build();
    // Checked after build() so the notice about the driver going back to Default shows over the
    // new screen.
    if (GpuDrivers.takeFailure(this)) {
      message(Lang.t("The game closed right after starting on the new GPU driver, so it's back on "
          + "Default. You can pick that driver again under GPU Driver."));
    }
  }

  private void build() {
    column = new LinearLayout(this);
    column.setOrientation(LinearLayout.VERTICAL);
    column.setGravity(Gravity.CENTER_HORIZONTAL);
    // 16 dp in pixels; for example, a density of 2.75 gives 44 px.
    int pad = Math.round(16 * getResources().getDisplayMetrics().density);
    column.setPadding(pad, pad, pad, pad);
    column.setBackgroundColor(Color.rgb(0x10, 0x14, 0x18));
    text(Lang.t(AppFiles.newerActive(this)
        ? "Newer Super Mario Bros. Wii, recompiled to run natively"
        : "New Super Mario Bros. Wii, recompiled to run natively"), 20);
    button(Lang.t("Play"), v -> play());
    button(Lang.t("Settings"), v -> SettingsActivity.open(this));
    button(Lang.t("Xiaomi Mode") + ": " + Lang.t(settings.xiaomiMode() ? "On" : "Off"), v -> {
      // Flips the saved value and rebuilds so the label shows the new state; play() reads the
      // setting again on each tap.
      settings.setXiaomiMode(!settings.xiaomiMode());
      build();
    });
    text(Lang.t("On: the game runs in the app's main process. For Xiaomi, Redmi and POCO phones "
        + "(on by default there), whose system closes the game's own process and leaves a "
        + "black screen."), 13);
    text(Lang.t("GPU Driver"), 16);
    if (GpuDrivers.supported()) {
      GpuDrivers.Driver picked = GpuDrivers.selected(this);
      button(picked != null ? picked.name : Lang.t("Default"), v -> askDriver());
      text(Lang.t("Run the game on a driver from a zip, such as Turnip, in place of the phone's own. "
          + "If a new driver stops the game from starting, Default comes back by itself."), 13);
    } else {
      text(Lang.t("Only for phones with a Snapdragon chip."), 13);
    }
    moduleRow();
    button(Lang.t("Download Logs (For Github Reports)"), v -> LogExport.pickDestination(this, SAVE_LOGS));
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.addView(column);
    setContentView(scroll);
  }

  private void moduleRow() {
    // Three states: no module info means this build has no module, so there is only a note; a
    // module that is not installed gets a download button; an installed one gets a remove button.
    if (NewerModule.info(this) == null) {
      text(Lang.t("This build of the app comes without the NewerSMBW support module."), 13);
    } else if (!NewerModule.installed(this)) {
      text(Lang.t("Newer Super Mario Bros. Wii runs on a build of the game of its own: the "
          + "support module, a separate download from this version's GitHub release, so the "
          + "app stays small for everyone else."), 13);
      button(Lang.t("Download the NewerSMBW support module!"), v ->
          background(Lang.t("Downloading the NewerSMBW support module"), progress -> {
            // Runs point module_url at a server of their own; a real start has none.
            NewerModule.download(this, getIntent().getStringExtra("module_url"),
                (done, total) -> runOnUiThread(() -> progress.setMessage(
                    Lang.f("%d of %d MB", done >> 20, total >> 20))));
            return Lang.t("The NewerSMBW support module is installed. Import your Newer Super "
                + "Mario Bros. Wii, then tap Play.");
          }));
    } else {
      button(Lang.t("Remove the NewerSMBW Support Module"), v ->
          new AlertDialog.Builder(this)
              .setMessage(Lang.t("Remove the NewerSMBW support module? Newer's game files and "
                  + "saves stay; download the module again to play it."))
              .setPositiveButton(Lang.t("Yes"), (dialog, which) -> {
                NewerModule.remove(this);
                // Rebuilding after removal changes the title too, since newerActive follows
                // whether the module is installed.
                build();
              })
              .setNegativeButton(Lang.t("No"), null)
              .show());
    }
  }

  private void play() {
    boolean newer = AppFiles.newerActive(this);
    List<String> missing =
        GameFileList.missing(new File(AppFiles.productDir(this, newer), "Game"), 10);
    // When every system file is missing, nothing has been imported, so the user is told to import;
    // some missing files are listed by name; with none missing the game starts.
    if (missing.containsAll(Arrays.asList(GameFileList.SYSTEM_FILES))) {
      message(Lang.t(newer
          ? "No Newer game data yet. Import its disc image, the folder Dolphin made, or a zip of it."
          : "No game data yet. Import the folder Dolphin made, or a zip of it."));
    } else if (!missing.isEmpty()) {
      message(Lang.f("The imported game can't be played. %s", String.join(", ", missing)));
    } else {
      // The main-process variant is chosen when the setting is on.
      startActivity(new Intent(this,
          settings.xiaomiMode() ? MainProcessGameActivity.class : GameActivity.class));
    }
  }

  private void askDriver() {
    List<GpuDrivers.Driver> drivers = GpuDrivers.installed(this);
    // Item order: 0 is Default, 1 to n are the drivers, n+1 is Import and n+2 is Delete, the last
    // only when there are drivers. With two drivers, which 0 selects null, 2 selects
    // drivers.get(1), 3 opens the picker and 4 asks which to delete.
    List<String> labels = new ArrayList<>();
    labels.add(Lang.t("Default"));
    for (GpuDrivers.Driver driver : drivers) labels.add(driver.name);
    labels.add(Lang.t("Import\u2026"));
    if (!drivers.isEmpty()) labels.add(Lang.t("Delete\u2026"));
    new AlertDialog.Builder(this)
        .setTitle(Lang.t("GPU Driver"))
        .setItems(labels.toArray(new String[0]), (dialog, which) -> {
          // Covers Default and every driver; a failed select shows its message, and the screen is
          // rebuilt either way.
          if (which <= drivers.size()) {
            try {
              GpuDrivers.select(this, which == 0 ? null : drivers.get(which - 1));
            } catch (IOException e) {
              message(e.getMessage());
            }
            build();
          } else if (which == drivers.size() + 1) {
            // The chosen zip comes back to onActivityResult under PICK_DRIVER.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip"), PICK_DRIVER);
          } else {
            askDeleteDriver(drivers);
          }
        })
        .show();
  }

  private void askDeleteDriver(List<GpuDrivers.Driver> drivers) {
    String[] names = new String[drivers.size()];
    // Names follow the drivers' order, so which indexes drivers directly.
    for (int i = 0; i < names.length; i++) names[i] = drivers.get(i).name;
    new AlertDialog.Builder(this)
        .setTitle(Lang.t("Delete a GPU driver"))
        .setItems(names, (dialog, which) -> {
          try {
            GpuDrivers.delete(this, drivers.get(which));
          } catch (IOException e) {
            message(e.getMessage());
          }
          build();
        })
        .show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Uri uri = data != null ? data.getData() : null;
    // A cancelled picker or a result with no URI does nothing.
    if (resultCode != RESULT_OK || uri == null) return;
    if (requestCode == PICK_DRIVER) {
      // The install runs on the worker thread; if it throws, background() shows the exception's
      // message in place of the ready message.
      background(Lang.t("Importing the GPU driver"), progress -> Lang.f(
          "%s is ready. The game uses it from its next start.", GpuDrivers.install(this, uri).name));
    } else if (requestCode == SAVE_LOGS) {
      background(Lang.t("Download Logs (For Github Reports)"), progress -> {
        try {
          int count = LogExport.write(this, uri, NewerModule.versionName(this));
          // count is the number of game sessions saved: 0, 1 and more each get their own wording.
          if (count == 0) {
            return Lang.t("Saved, but there are no game logs yet: play once, then download them again.");
          }
          return count == 1
              ? Lang.t("Saved the logs of the last game session. Attach the zip to your GitHub issue.")
              : Lang.f("Saved the logs of the last %d game sessions. Attach the zip to your GitHub "
                  + "issue.", count);
        } catch (IOException e) {
          return Lang.f("Could not save the logs: %s", e.getMessage());
        }
      });
    }
  }

  /** Runs the job off the main thread under a progress dialog, then shows what it says. */
  private void background(String title, Job job) {
    // Not cancelable, so it stays until the worker's UI-thread step dismisses it.
    AlertDialog progress = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage("\u2026")
        .setCancelable(false)
        .show();
    new Thread(() -> {
      String result;
      try {
        result = job.run(progress);
      } catch (Exception e) {
        // An exception with no message shows its toString, which starts with the class name.
        result = e.getMessage() != null ? e.getMessage() : e.toString();
      }
      // result is assigned in two branches and so is not effectively final; the lambda needs this
      // copy.
      String shown = result;
      runOnUiThread(() -> {
        progress.dismiss();
        // Rebuilt before the message so the screen already shows what the job changed, such as a
        // new driver or module.
        build();
        message(shown);
      });
    }).start();
  }

  private void message(String text) {
    new AlertDialog.Builder(this).setMessage(text).setPositiveButton(Lang.t("OK"), null).show();
  }

  private void text(String text, int sp) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    view.setGravity(Gravity.CENTER);
    // These paddings are raw pixels, unlike the column's dp-based padding.
    view.setPadding(0, 8, 0, 8);
    column.addView(view);
  }

  private void button(String label, View.OnClickListener action) {
    // Each button is stretched to the column's full width.
    column.addView(TouchLayoutEditor.button(this, label, action), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }
}
