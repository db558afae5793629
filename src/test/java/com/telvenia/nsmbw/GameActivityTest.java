/*
 * Drives the app from the launcher into GameActivity on a landscape phone configuration and checks
 * the session log the engine writes. That log holds the library path and game root, the config
 * values it echoes, one line per touch or key, and the message when the cheat button is hidden.
 * Before each test, the game data in stubs/game-data is copied into the standard product's Game
 * folder, so Play can start.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xhdpi")
public class GameActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final Device device = new Device();

  @Before
  public void importTheGame() throws Exception {
    Device.copy(new File("stubs/game-data"), new File(AppFiles.productDir(app, false), "Game"));
  }

  /** The newest session's log. */
  static String log(Context app, boolean newer) throws Exception {
    // Each session has its own folder under Logs. The loop keeps the one modified last, so the
    // caller reads the most recent run. At least one session folder must exist. Passing newer
    // reads the Newer product's logs instead.
    File[] sessions = new File(AppFiles.productDir(app, newer), "Logs").listFiles();
    File newest = sessions[0];
    for (File session : sessions) if (session.lastModified() > newest.lastModified()) newest = session;
    return new String(Files.readAllBytes(new File(newest, "log.txt").toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void theGameStartsTakesTouchesAndTheControllerAndLeavesForTheStartMenu() throws Exception {
    AppFiles.setGameSetting(app, "cheat_button", "true");
    AppFiles.setGameSetting(app, "power_up", "5");
    device.start(new Intent(app, MainActivity.class));
    device.tap("Play");
    assertTrue(device.top() instanceof GameActivity);
    String log = log(app, false);
    // The (?s) flag lets .* span the rest of the log, so only the first line is pinned to the
    // library path.
    assertTrue(log, log.matches("(?s)library: \\S+/libmain\\.so\n.*"));
    assertTrue(log, log.contains("game root: " + new File(AppFiles.productDir(app, false), "Game") + "\n"));
    assertTrue(log, log.contains("  vsync = true\n  performance_monitor = false\n"));
    assertTrue(log, log.contains("surface set\n"));
    // Swipes are x1,y1,x2,y2 as fractions of the screen, and equal start and end points make a
    // tap. These three taps land on A, the pad's left side and the cheat button. They match the a,
    // left and cheat: power-up 5 lines asserted below.
    device.swipe("0.88,0.34,0.88,0.34");
    device.swipe("0.08,0.68,0.08,0.68");
    device.swipe("0.10,0.12,0.10,0.12");
    // A controller key hides the touch controls, and the next touch shows them again. The
    // controller's A button is logged as two.
    device.key("BUTTON_A");
    View controls = Device.views(device.top().getWindow().getDecorView()).stream()
        .filter(view -> view instanceof TouchControlsView).findFirst().get();
    assertEquals(View.INVISIBLE, controls.getVisibility());
    device.swipe("0.5,0.5,0.5,0.5");
    assertEquals(View.VISIBLE, controls.getVisibility());
    assertTrue(log(app, false), log(app, false).endsWith("surface set\ninput: a down\ninput: a up\n"
        + "input: left down\ninput: left up\ncheat: power-up 5\ninput: two down\ninput: two up\n"));
    // Back opens the in-game menu. Deleting the cheat button from the editor there is logged by
    // the running game.
    device.back();
    device.tap("Edit Touch Controls");
    device.swipe("0.10,0.12,0.10,0.12");
    device.tap("Delete");
    assertTrue(log(app, false).endsWith("cheat button: hidden\n"));
    device.tap("Done");
    device.back();
    device.tap("Start Menu");
    assertTrue(device.top() instanceof MainActivity);
  }

  @Test
  public void withoutTouchControlsTheBackMenuOffersNoEditor() throws Exception {
    // With touch controls turned off, GameActivity adds no TouchControlsView at all, and its back
    // menu leaves out the editor entry.
    new AppSettings(app).setTouchControls(false);
    device.start(new Intent(app, GameActivity.class));
    assertTrue(Device.views(device.top().getWindow().getDecorView()).stream()
        .noneMatch(view -> view instanceof TouchControlsView));
    device.back();
    assertTrue(device.texts().containsAll(java.util.List.of("Back to the Game", "Start Menu")));
    assertFalse(device.texts().contains("Edit Touch Controls"));
  }
}
