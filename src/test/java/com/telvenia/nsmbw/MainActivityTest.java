/*
 * Tests of the launcher screen: its language switch, the game-data check before Play, GPU driver
 * import, picking and deletion with their error messages, and the return to Default after a new
 * driver crashes twice. They also cover the log download. Whenever the app asks for a file, the
 * test supplies it through device.answer, set just before the tap that opens the picker. zip
 * builds driver archives on the spot. startAndLeaveTheGame runs one short session, so each call
 * adds one log folder.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xhdpi")
public class MainActivityTest {
  @Rule public final TemporaryFolder temp = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();
  private final Device device = new Device();
  /**
   * The standard product's Game folder, where imported game data is expected.
   */
  private final File game = new File(AppFiles.productDir(app, false), "Game");

  private void launch() throws Exception {
    device.start(new Intent(app, MainActivity.class));
  }

  /** A zip of name/text pairs. */
  private File zip(String... entries) throws Exception {
    File file = temp.newFile();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry(entries[i]));
        zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return file;
  }

  /**
   * Plays one session and returns to MainActivity. Both the log count and the driver's crash count
   * move by one per call.
   */
  private void startAndLeaveTheGame() throws Exception {
    device.tap("Play");
    assertTrue(device.top() instanceof GameActivity);
    device.back();
    device.tap("Start Menu");
  }

  @Test
  public void theLauncherFollowsTheLanguageChosenInSettings() throws Exception {
    launch();
    assertTrue(device.texts().containsAll(List.of("Play", "Settings", "Xiaomi Mode: Off")));
    device.tap("Settings");
    device.tap("Language");
    // Picking Français and confirming brings MainActivity back with French labels, the Xiaomi mode
    // row included.
    device.tap("Français");
    device.tap("OK");
    assertTrue(device.top() instanceof MainActivity);
    assertTrue(device.texts().containsAll(List.of("Jouer", "Réglages", "Mode Xiaomi: Non",
        "Télécharger les journaux (pour les rapports GitHub)")));
  }

  @Test
  public void playChecksTheGameDataFirst() throws Exception {
    launch();
    device.tap("Play");
    assertTrue(device.texts().contains("No game data yet. Import the folder Dolphin made, or a zip of it."));
    device.tap("OK");
    Device.copy(new File("stubs/game-data"), game);
    // With one file removed, the check names that path in its message.
    new File(game, "files/Stage.arc").delete();
    device.tap("Play");
    assertTrue(device.texts().contains("The imported game can't be played. files/Stage.arc"));
    device.tap("OK");
    Device.copy(new File("stubs/game-data"), game);
    // Turning Xiaomi mode on makes Play start MainProcessGameActivity. The class is compared
    // exactly, so a GameActivity subclass would not pass.
    device.tap("Xiaomi Mode: Off");
    device.tap("Play");
    assertEquals(MainProcessGameActivity.class, device.top().getClass());
  }

  @Test
  public void gpuDriversImportPickAndDelete() throws Exception {
    // Drivers are offered only when the chip maker reads Qualcomm.
    // withoutASnapdragonTheDriverRowSaysSo covers the other case.
    ShadowBuild.setSystemOnChipManufacturer("Qualcomm");
    launch();
    // Three archives, in the order the checks reject them: no meta.json, a meta.json that can't be
    // parsed, and a meta.json naming a library the zip lacks. Each one must leave nothing
    // installed.
    String[][] broken = {
        {"vulkan.so", "lib"},
        {"meta.json", "{ not json", "vulkan.so", "lib"},
        {"meta.json", "{\"name\": \"Turnip\", \"libraryName\": \"vulkan.so\"}"}};
    String[] messages = {
        "This zip isn't a GPU driver: it has no meta.json.",
        "This zip isn't a GPU driver: its meta.json can't be read.",
        "This zip isn't a GPU driver: the library its meta.json names isn't in it."};
    for (int i = 0; i < broken.length; i++) {
      device.answer = zip(broken[i]);
      // The driver row, showing Default, opens the picker, and Import… reads device.answer.
      device.tap("Default");
      device.tap("Import\u2026");
      assertTrue(device.texts().toString(), device.texts().contains(messages[i]));
      device.tap("OK");
      assertTrue(GpuDrivers.installed(app).isEmpty());
    }
    device.answer = zip("meta.json", "{\"name\": \"Turnip 24\", \"libraryName\": \"vulkan.so\"}",
        "vulkan.so", "lib");
    device.tap("Default");
    device.tap("Import\u2026");
    assertTrue(device.texts().contains("Turnip 24 is ready. The game uses it from its next start."));
    device.tap("OK");
    device.tap("Turnip 24");
    // The picker now lists the imported driver next to Default, Import… and Delete…. Tapping
    // Default then selects no driver, so selected() is null.
    assertTrue(device.texts().containsAll(List.of("Default", "Turnip 24", "Import\u2026", "Delete\u2026")));
    device.tap("Default");
    assertNull(GpuDrivers.selected(app));
    device.tap("Default");
    // Delete… followed by the driver's name removes it from the installed list.
    device.tap("Delete\u2026");
    device.tap("Turnip 24");
    assertTrue(GpuDrivers.installed(app).isEmpty());
  }

  @Test
  public void anUnprovenDriverThatDiesTwiceGoesBackToDefaultAndOneThatLastsStays() throws Exception {
    ShadowBuild.setSystemOnChipManufacturer("Qualcomm");
    Device.copy(new File("stubs/game-data"), game);
    device.answer = zip("meta.json", "{\"name\": \"Turnip\", \"libraryName\": \"vulkan.so\"}",
        "vulkan.so", "lib");
    launch();
    device.tap("Default");
    device.tap("Import\u2026");
    device.tap("OK");
    device.tap("Play");
    // letTimePass takes seconds, hence the division by 1000. A session this long marks the driver
    // as proven, so the short session after it does not send it back.
    device.letTimePass(GpuDrivers.PROVEN_AFTER_MS / 1000.0);
    device.back();
    device.tap("Start Menu");
    startAndLeaveTheGame();
    assertEquals("Turnip", GpuDrivers.selected(app).name);
    // Choosing the driver again, first the row and then the entry, starts it over as unproven. The
    // next two short sessions then return it to Default with a notice.
    device.tap("Turnip");
    device.tap("Turnip");
    startAndLeaveTheGame();
    startAndLeaveTheGame();
    assertNull(GpuDrivers.selected(app));
    assertTrue(device.texts().contains("The game closed right after starting on the new GPU driver, "
        + "so it's back on Default. You can pick that driver again under GPU Driver."));
  }

  @Test
  public void withoutASnapdragonTheDriverRowSaysSo() throws Exception {
    // No chip maker is set here, so the row shows a notice instead of the driver choices.
    launch();
    assertTrue(device.texts().contains("Only for phones with a Snapdragon chip."));
    assertFalse(device.texts().contains("Default"));
  }

  @Test
  public void downloadLogsSavesTheNewestFiveSessions() throws Exception {
    File saved = temp.newFile("logs.zip");
    device.answer = saved;
    launch();
    // Before any session, the zip holds only device.txt, and the message tells the user to play
    // first.
    saveLogs("Saved, but there are no game logs yet: play once, then download them again.");
    assertEquals(List.of("device.txt"), entries(saved));
    Device.copy(new File("stubs/game-data"), game);
    startAndLeaveTheGame();
    saveLogs("Saved the logs of the last game session. Attach the zip to your GitHub issue.");
    List<String> first = entries(saved);
    // One session adds Config.toml and a third entry, the one later expected to drop out.
    assertEquals(3, first.size());
    assertTrue(first.containsAll(List.of("device.txt", "Config.toml")));
    for (int i = 0; i < 5; i++) startAndLeaveTheGame();
    saveLogs("Saved the logs of the last 5 game sessions. Attach the zip to your GitHub issue.");
    List<String> all = entries(saved);
    // After five more sessions there are seven entries: device.txt, Config.toml and the five
    // newest sessions. The first session's entry is gone.
    assertEquals(7, all.size());
    assertFalse(all.contains(first.get(2)));
    // The parent folder doesn't exist, so saving fails and the message starts with Could not save
    // the logs.
    device.answer = new File(temp.getRoot(), "missing/logs.zip");
    device.tap("Download Logs (For Github Reports)");
    assertTrue(device.texts().stream().anyMatch(text -> text.startsWith("Could not save the logs: ")));
  }

  private void saveLogs(String says) throws Exception {
    device.tap("Download Logs (For Github Reports)");
    assertTrue(device.texts().toString(), device.texts().contains(says));
    device.tap("OK");
  }

  /**
   * Collects entry names in the order ZipFile.stream yields them. The test relies on that order
   * when it reads first.get(2).
   */
  private static List<String> entries(File zip) throws Exception {
    List<String> names = new ArrayList<>();
    try (ZipFile file = new ZipFile(zip)) {
      file.stream().forEach(entry -> names.add(entry.getName()));
    }
    return names;
  }
}
