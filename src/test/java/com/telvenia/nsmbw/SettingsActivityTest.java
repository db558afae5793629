/*
 * Tests each tab of the Settings screen: Video, Audio, Controls, Gameplay and Language. Each
 * change is checked through AppSettings or AppFiles, and in Config.toml read from the folder of
 * whichever product newerActive reports. Sliders are moved by real swipes computed from their
 * position on screen. The values they land on therefore depend on the track width and step size,
 * which is why volume checks allow a tolerance.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final Device device = new Device();
  private final AppSettings settings = new AppSettings(app);

  private void open(String tab) throws Exception {
    device.start(new Intent(app, SettingsActivity.class));
    device.tap(tab);
  }

  /**
   * Reads the active product's config, so checks still hold while the Newer product is on.
   */
  private String config() throws Exception {
    File file = new File(AppFiles.productDir(app, AppFiles.newerActive(app)), "Config.toml");
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private List<SeekBar> sliders() {
    List<SeekBar> bars = new ArrayList<>();
    for (View view : Device.views(device.top().getWindow().getDecorView())) {
      if (view instanceof SeekBar) bars.add((SeekBar) view);
    }
    return bars;
  }

  /** Drags a slider's thumb to a fraction of its track, as a finger would. */
  private void slide(SeekBar bar, float to) throws Exception {
    // Scrolled into view first, as a finger would.
    bar.requestRectangleOnScreen(new Rect(0, 0, bar.getWidth(), bar.getHeight()), true);
    // Lets the scroll settle before the bar's position is read.
    device.letTimePass(0);
    int[] at = new int[2];
    bar.getLocationInWindow(at);
    View screen = device.top().getWindow().getDecorView();
    // Positions are turned into fractions of the decor view, the unit swipe takes, and y is the
    // bar's vertical middle.
    float y = (at[1] + bar.getHeight() / 2f) / screen.getHeight();
    // The thumb sits at the left padding plus progress/max of the track between the paddings. For
    // example, progress 10 of 20 on a 400 px bar with 20 px padding on each side is 20 + 0.5 × 360
    // = 200 px in.
    float from = (at[0] + bar.getPaddingLeft() + bar.getProgress() * 1f / bar.getMax()
        * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())) / screen.getWidth();
    // Same track, with the wanted fraction to in place of progress/max.
    float target = (at[0] + bar.getPaddingLeft()
        + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())) / screen.getWidth();
    device.swipe(from + "," + y + "," + target + "," + y);
  }

  @Test
  public void videoRowsStepBothWaysWrapAndLandInConfig() throws Exception {
    // The config starts with a comment and a key the app doesn't write. The final checks expect
    // both kept at the top.
    Files.write(new File(AppFiles.productDir(app, false), "Config.toml").toPath(),
        "# the engine's own\ncustom_key = \"kept\"\n".getBytes(StandardCharsets.UTF_8));
    open("Video");
    // Each < steps resolution back one choice. Below 480p it wraps to Match screen, which sets a
    // scale of 1.
    device.tap("<1080p");
    device.tap("<960p");
    device.tap("<720p");
    device.tap("<480p");
    assertTrue(device.texts().contains("Match screen"));
    device.tap("Match screen");
    assertEquals(1f, settings.resolutionScale(), 0);
    // Tapping a value steps it forward: Automatic becomes vulkan, then Vulkan becomes auto.
    device.tap("Automatic");
    assertEquals("vulkan", settings.graphicsApi());
    device.tap("Vulkan");
    assertEquals("auto", settings.graphicsApi());
    // Stepping back from Fill Screen gives mode 1, and the forward taps that follow come round to
    // mode 0.
    device.tap("<Fill Screen");
    assertEquals(1, settings.aspectMode());
    device.tap("16:9");
    device.tap(">Fill Screen");
    device.tap("16:10");
    assertEquals(0, settings.aspectMode());
    device.tap("<Auto");
    assertEquals(2, settings.gpuCompat());
    device.tap("Off");
    assertEquals(0, settings.gpuCompat());
    // Tapping the vsync value On turns vsync off.
    device.tap("On");
    assertFalse(settings.vsync());
    device.tap("Performance Monitor");
    assertTrue(settings.performanceMonitor());
    String config = config();
    assertTrue(config, config.startsWith("# the engine's own\ncustom_key = \"kept\"\n"));
    assertTrue(config, config.contains("resolution_scale = 1.0\n"));
    assertTrue(config, config.contains("graphics_api = \"auto\"\n"));
    assertTrue(config, config.contains("vsync = false\n"));
    assertTrue(config, config.contains("aspect_mode = 0\n"));
    assertTrue(config, config.contains("performance_monitor = true\n"));
  }

  @Test
  public void slidersKeepTheirValuesWhenTheScreenOpensAgain() throws Exception {
    open("Video");
    // The first Video slider is the frame graph size. The check at the end implies size = 5 + 5 ×
    // progress, so 55 is progress 10.
    slide(sliders().get(0), 0.5f);
    int monitor = settings.frameGraphSize();
    device.tap("Audio");
    List<SeekBar> audio = sliders();
    assertEquals(4, audio.size());
    // The four audio sliders go to 0.2, 0.4, 0.6 and 0.8, in the key order below.
    for (int i = 0; i < 4; i++) slide(audio.get(i), 0.2f * (i + 1));
    float[] volumes = new float[4];
    String[] keys = {"volume", "music_volume", "sound_effects_volume", "ui_volume"};
    for (int i = 0; i < 4; i++) {
      volumes[i] = AppFiles.audioVolume(app, keys[i]);
      // The tolerance absorbs the drag landing on the nearest slider step.
      assertEquals(0.2f * (i + 1), volumes[i], 0.06f);
    }
    device.tap("OK");
    open("Audio");
    for (int i = 0; i < 4; i++) {
      // Progress is the volume in percent divided by 5. So 0.4 becomes 40, then progress 8: steps
      // of 5 %.
      assertEquals(Math.round(volumes[i] * 100) / 5, sliders().get(i).getProgress());
    }
    device.tap("Video");
    assertEquals((monitor - 5) / 5, sliders().get(0).getProgress());
  }

  @Test
  public void controlsTogglesAndOpacityStickAndEditOpensTheEditor() throws Exception {
    open("Controls");
    // Each tap flips one switch. The checks show touch controls and vibration start on, and tilt
    // and shake start off.
    device.tap("Touch Controls");
    device.tap("Tilt (turn the phone)");
    device.tap("Shake (jolt the phone)");
    device.tap("Vibration");
    // Dragged to the far left, opacity is 0.2, its lowest value.
    slide(sliders().get(0), 0f);
    assertFalse(settings.touchControls());
    assertTrue(settings.motionTilt());
    assertTrue(settings.motionShake());
    assertFalse(settings.haptics());
    assertEquals(0.2f, settings.touchOpacity(), 0.001f);
    assertTrue(config().contains("motion_tilt = true\n"));
    device.tap("Edit Touch Controls");
    assertTrue(device.top() instanceof TouchEditorActivity);
  }

  @Test
  public void gameplayLandsInConfigWithEightPowerUps() throws Exception {
    open("Gameplay");
    // The two Off taps turn on no time limit and infinite lives.
    device.tap("Off");
    device.tap("Off");
    device.tap("<Fire Flower");
    device.tap("<Super Mushroom");
    device.tap("<Small");
    assertTrue(device.texts().contains("Star"));
    // From Star, one step forward wraps to power_up 0, so the standard game has eight choices.
    device.tap(">Star");
    String config = config();
    assertTrue(config, config.contains("no_time_limit = true\n"));
    assertTrue(config, config.contains("infinite_lives = true\n"));
    assertTrue(config, config.contains("power_up = 0\n"));
    // The one Off switch still left is the cheat button.
    device.tap("Off");
    assertTrue(config().contains("cheat_button = true\n"));
  }

  @Test
  public void languageSwitchesEveryLabelAndTellsWhenAPackIsNeeded() throws Exception {
    open("Language");
    // Picking a language relabels the tabs at once and writes its code to config.
    device.tap("Français");
    assertTrue(device.texts().containsAll(List.of("Vidéo", "Audio", "Commandes", "Jeu", "Langue")));
    assertTrue(config().contains("language = \"fr\"\n"));
    device.tap("Italiano");
    // With no Italian pack yet, the screen says the game text needs one.
    device.tap("Italiano");
    assertTrue(device.texts().contains("Il testo del gioco ha bisogno di un pacchetto lingua: "
        + "il pulsante della lingua nel menu iniziale ne importa uno."));
    // Creating LanguagePacks/it/Message is enough for the notice to become a restart prompt.
    new File(AppFiles.productDir(app, false), "LanguagePacks/it/Message").mkdirs();
    device.tap("Español");
    assertTrue(device.texts().contains("Vídeo"));
    device.tap("Italiano");
    device.tap("Italiano");
    assertTrue(device.texts().contains("Riavvia il gioco per giocare in questa lingua."));
    device.tap("English");
    assertTrue(device.texts().containsAll(List.of("Video", "Controls", "Gameplay", "Language")));
  }
}
