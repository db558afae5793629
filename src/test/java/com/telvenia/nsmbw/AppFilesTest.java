/*
 * Robolectric tests of how AppFiles edits Config.toml and reads volumes back, how it deletes
 * folders, and how AppSettings picks the Xiaomi mode default from the phone maker. Config keys are
 * written in place and read back unescaped. A volume falls back to 1 and is clamped to its range.
 * Deletion removes a symlink but leaves the folder it points to.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppFilesTest {
  @Rule public final TemporaryFolder temp = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void configValuesAreSetInPlaceQuotedWhenTextAndReadBackAsTheyWere() throws Exception {
    File config = new File(AppFiles.productDir(app, false), "Config.toml");
    // The file starts with one existing key above a table header. The expected text shows the
    // existing line changed where it stands and the new keys appended after the header.
    Files.write(config.toPath(), "volume = 0.5\n[section]\n".getBytes(StandardCharsets.UTF_8));
    // Quotes and backslashes are escaped inside double quotes in the file, and gameSetting returns
    // the text as it was given.
    AppFiles.setGameSetting(app, "name", "say \"hi\" \\ there");
    AppFiles.setAudioVolume(app, "volume", 0.25f);
    // "TRUE" is stored as the bare lowercase true, without quotes.
    AppFiles.setGameSetting(app, "cheat_button", "TRUE");
    assertEquals("volume = 0.25\n[section]\nname = \"say \\\"hi\\\" \\\\ there\"\ncheat_button = true\n",
        new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    assertEquals("say \"hi\" \\ there", AppFiles.gameSetting(app, "name"));
    assertEquals("true", AppFiles.gameSetting(app, "cheat_button"));
  }

  @Test
  public void volumesAreOneWhenUnsetOrUnreadableAndStayWithinRange() throws Exception {
    // A missing key reads as 1, and so does a value that isn't a number.
    assertEquals(1f, AppFiles.audioVolume(app, "music_volume"), 0);
    AppFiles.setGameSetting(app, "music_volume", "loud");
    assertEquals(1f, AppFiles.audioVolume(app, "music_volume"), 0);
    // The value -2 is clamped to 0, the bottom of the range.
    AppFiles.setGameSetting(app, "music_volume", "-2");
    assertEquals(0f, AppFiles.audioVolume(app, "music_volume"), 0);
  }

  @Test
  public void deletingAFolderFollowsNoSymlinkOutOfIt() throws Exception {
    File outside = temp.newFolder("outside");
    File kept = new File(outside, "kept.txt");
    assertTrue(kept.createNewFile());
    File tree = temp.newFolder("tree");
    new File(tree, "sub").mkdirs();
    // The link leads from inside the tree to a folder outside it. Deleting the tree must remove
    // the link itself and not the file it reaches.
    Files.createSymbolicLink(new File(tree, "sub/link").toPath(), outside.toPath());
    AppFiles.deleteRecursively(tree);
    assertFalse(tree.exists());
    assertTrue(kept.exists());
  }

  @Test
  public void xiaomiModeIsOnByDefaultOnlyOnXiaomiRedmiAndPocoPhones() {
    // A new AppSettings is built after each change of manufacturer, so the default is read again
    // each time.
    ShadowBuild.setManufacturer("POCO");
    assertTrue(new AppSettings(app).xiaomiMode());
    ShadowBuild.setManufacturer("Google");
    assertFalse(new AppSettings(app).xiaomiMode());
  }
}
