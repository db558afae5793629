/*
 * Tests downloading, installing and removing the Newer support module. The module is served from a
 * local HTTP server whose address is passed to MainActivity in the module_url extra. The first
 * test installs it, checks the Newer product's own settings, game folder and log, then removes it
 * and sees the standard launcher return. The second checks that a 404 and a changed archive both
 * leave the newer folder empty.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In a JVM of its own: the engine's native methods bind to the first library loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xhdpi")
public class NewerModuleTest {
  @Rule public final TemporaryFolder temp = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();
  private final Device device = new Device();
  private HttpServer server;

  private void launchServing(File release) throws Exception {
    // The server picks its own port, and the intent's module_url is built from that port.
    server = Device.serve(release);
    device.start(new Intent(app, MainActivity.class)
        .putExtra("module_url", "http://127.0.0.1:" + server.getAddress().getPort()));
  }

  @After
  public void stopServing() {
    if (server != null) server.stop(0);
  }

  @Test
  public void theModuleInstallsAndEverythingSwitchesToItsGameUntilItIsRemoved() throws Exception {
    launchServing(new File("target/stubs/release"));
    device.tap("Download the NewerSMBW support module!");
    assertTrue(device.texts().contains("The NewerSMBW support module is installed. Import your "
        + "Newer Super Mario Bros. Wii, then tap Play."));
    device.tap("OK");
    // The installed library must end up without owner write permission.
    assertFalse(Files.getPosixFilePermissions(NewerModule.library(app).toPath())
        .contains(PosixFilePermission.OWNER_WRITE));
    assertTrue(device.texts().contains("Newer Super Mario Bros. Wii, recompiled to run natively"));
    device.tap("Play");
    assertTrue(device.texts().contains(
        "No Newer game data yet. Import its disc image, the folder Dolphin made, or a zip of it."));
    device.tap("OK");
    device.tap("Settings");
    device.tap("Gameplay");
    // Three steps back from Fire Flower pass Small and wrap to Hammer Suit, which is logged as
    // power_up = 8. The standard game wraps to Star instead.
    device.tap("<Fire Flower");
    device.tap("<Super Mushroom");
    device.tap("<Small");
    assertTrue(device.texts().contains("Hammer Suit"));
    device.tap("OK");
    // Game data goes into the Newer product's folder, productDir(app, true), not the standard one.
    Device.copy(new File("stubs/game-data"), new File(AppFiles.productDir(app, true), "Game"));
    device.tap("Play");
    String log = GameActivityTest.log(app, true);
    // The library is loaded from a folder under newer named by 16 hex digits.
    assertTrue(log, log.matches("(?s)library: \\S+/newer/[0-9a-f]{16}/libnewer\\.so\n.*"));
    assertTrue(log, log.contains("  power_up = 8\n"));
    device.back();
    device.tap("Start Menu");
    device.tap("Remove the NewerSMBW Support Module");
    device.tap("Yes");
    // Removal also turns newerActive off, and the download button comes back.
    assertFalse(AppFiles.newerActive(app));
    assertTrue(device.texts().contains("Download the NewerSMBW support module!"));
  }

  @Test
  public void aMissingOrDifferentReleaseLeavesNothingInstalled() throws Exception {
    // An empty folder makes the server answer 404 for the module zip.
    File release = temp.newFolder();
    launchServing(release);
    device.tap("Download the NewerSMBW support module!");
    assertTrue(device.texts().contains("GitHub answered 404"));
    device.tap("OK");
    File real = new File("target/stubs/release/newer-module.zip");
    byte[] changed = Files.readAllBytes(real.toPath());
    // Flipping one bit in the middle keeps the size the same, yet the download no longer matches
    // this version's module.
    changed[changed.length / 2] ^= 1;
    Files.write(new File(release, real.getName()).toPath(), changed);
    device.tap("Download the NewerSMBW support module!");
    assertTrue(device.texts().contains("the download doesn't match this version's module"));
    assertFalse(NewerModule.installed(app));
    // The newer folder still exists but holds nothing, so no partial download is kept.
    assertEquals(0, new File(app.getFilesDir(), "newer").list().length);
  }
}
