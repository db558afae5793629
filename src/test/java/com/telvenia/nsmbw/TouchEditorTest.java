/*
 * Tests the touch-control editor and TouchControlsView. A layout is text: entries of the form
 * id=x,y,size plus a further field, joined by ";", with x and y as screen fractions. place reads
 * one entry back. The editor tests check that Done saves, Cancel restores, profiles save and
 * reload, and removing or adding the power-up button writes cheat_button. The view tests check how
 * bad layout text is handled and how each finger presses and releases controls.
 */
package com.telvenia.nsmbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xhdpi")
public class TouchEditorTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final Device device = new Device();
  private final AppSettings settings = new AppSettings(app);

  private TouchControlsView controls() {
    for (View view : Device.views(device.top().getWindow().getDecorView())) {
      if (view instanceof TouchControlsView) return (TouchControlsView) view;
    }
    throw new AssertionError("no touch controls");
  }

  /** One control's "x,y,size" from a layout text. */
  private static float[] place(String layout, String id) {
    for (String entry : layout.split(";")) {
      if (entry.startsWith(id + "=")) {
        String[] values = entry.substring(id.length() + 1).split(",");
        return new float[] {Float.parseFloat(values[0]), Float.parseFloat(values[1]),
            Float.parseFloat(values[2])};
      }
    }
    throw new AssertionError(id + " not in " + layout);
  }

  private void openEditor() throws Exception {
    device.start(new Intent(app, TouchEditorActivity.class));
  }

  @Test
  public void dragResizeAndDoneKeepTheLayoutForTheNextOpening() throws Exception {
    openEditor();
    // Drags A from its default spot at (0.88, 0.34) to (0.30, 0.90).
    device.swipe("0.88,0.34,0.30,0.90");
    // Bigger twice and Smaller once leave a net single step up from the default 0.13, giving
    // 0.143.
    device.tap("Bigger");
    device.tap("Bigger");
    device.tap("Smaller");
    device.tap("Done");
    // No texts remain on screen, so the editor has finished.
    assertEquals(List.of(), device.texts());  // the editor closed
    float[] a = place(settings.touchLayout(), "a");
    assertEquals(0.30f, a[0], 0.01f);
    assertEquals(0.90f, a[1], 0.01f);
    assertEquals(0.13f * 1.1f, a[2], 0.001f);
    openEditor();
    assertEquals(settings.touchLayout(), controls().layout());
    device.tap("Reset");
    assertEquals(0.88f, place(controls().layout(), "a")[0], 0.001f);
  }

  @Test
  public void deleteAndAddThePowerUpButtonSetTheGameSetting() throws Exception {
    AppFiles.setGameSetting(app, "cheat_button", "true");
    openEditor();
    // (0.10, 0.12) selects the power-up button. Deleting it sets cheat_button to false and lists
    // cheat as hidden.
    device.swipe("0.10,0.12,0.10,0.12");
    device.tap("Delete");
    assertEquals("false", AppFiles.gameSetting(app, "cheat_button"));
    assertEquals(List.of("cheat"), controls().hiddenControls());
    // (0.50, 0.09) selects home. Deleting it and adding the power-up back leaves only home hidden.
    device.swipe("0.50,0.09,0.50,0.09");
    device.tap("Delete");
    device.tap("Add");
    assertTrue(device.texts().containsAll(List.of("Home", "Power-Up")));
    device.tap("Power-Up");
    assertEquals("true", AppFiles.gameSetting(app, "cheat_button"));
    assertEquals(List.of("home"), controls().hiddenControls());
  }

  @Test
  public void cancelRestoresWhatTheEditorOpenedWithThePowerUpButtonIncluded() throws Exception {
    AppFiles.setGameSetting(app, "cheat_button", "true");
    openEditor();
    String opened = controls().layout();
    device.swipe("0.10,0.12,0.10,0.12");
    device.tap("Delete");
    device.swipe("0.88,0.34,0.30,0.90");
    // Cancel undoes both the deletion and the drag. cheat_button is true again and no layout is
    // saved.
    device.tap("Cancel");
    assertEquals("true", AppFiles.gameSetting(app, "cheat_button"));
    assertNull(settings.touchLayout());
    openEditor();
    assertEquals(opened, controls().layout());
    assertFalse(controls().hiddenControls().contains("cheat"));
  }

  @Test
  public void profilesSaveTheLayoutAndSwitchBackToIt() throws Exception {
    openEditor();
    device.swipe("0.88,0.34,0.30,0.90");
    device.tap("Profiles");
    device.tap("Save as a new profile");
    // The profile is listed as Left hand, without the typed "!".
    device.type("Left hand!");
    device.tap("OK");
    String saved = controls().layout();
    device.tap("Reset");
    assertNotEquals(saved, controls().layout());
    device.tap("Profiles");
    // Choosing a profile both shows its layout and saves it as the current one.
    device.tap("Left hand");
    assertEquals(saved, controls().layout());
    assertEquals(saved, settings.touchLayout());
    // With no saved layout, startingLayout still returns the profile's layout.
    settings.setTouchLayout(null);
    assertEquals(saved, TouchLayoutEditor.startingLayout(app, settings));
  }

  @Test
  public void aLayoutTextGivesDefaultsWhereItCantBeReadAndLeavesThePowerUpButtonAlone() {
    TouchControlsView view = new TouchControlsView(app);
    String defaults = view.layout();
    view.setCheatButton(true);
    // Here a is read and hidden. b has no numbers, and one has an x of 2, so both keep their
    // defaults. cheat takes 0.3 while the button is on, and the trailing text without = changes
    // nothing.
    view.setLayout("a=0.5,0.5,0.2,0;b=oops;one=2,0.5,0.1,1;cheat=0.3,0.3,0.1,0;nonsense");
    assertEquals(List.of("a"), view.hiddenControls());
    assertEquals(0.5f, place(view.layout(), "a")[0], 0);
    assertEquals(place(defaults, "b")[0], place(view.layout(), "b")[0], 0);
    assertEquals(place(defaults, "one")[0], place(view.layout(), "one")[0], 0);
    assertEquals(0.3f, place(view.layout(), "cheat")[0], 0);
    // null text clears the hidden list.
    view.setLayout(null);
    assertEquals(List.of(), view.hiddenControls());
    view.setLayout("");
    assertEquals(view.layout().replace("cheat", ""), defaults.replace("cheat", ""));
  }

  @Test
  public void eachFingerPressesAndReleasesWhatIsUnderItWithABuzz() {
    TouchControlsView view = new TouchControlsView(app);
    // The view is 1000 × 500 px, so A at (880, 170) is at 0.88, 0.34 of it.
    view.layout(0, 0, 1000, 500);
    List<String> events = new ArrayList<>();
    view.setListener((control, down) -> events.add(control + (down ? " down" : " up")));
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
    for (int i = 0; i < 2; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
      at[i] = new MotionEvent.PointerCoords();
    }
    at[0].x = 880; at[0].y = 170;  // A
    at[1].x = 100; at[1].y = 340;  // the pad's left side
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed());
    // Pointer index 1, shifted into the action's index bits, puts the second finger down on the
    // pad's left side.
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    at[1].x = 140; at[1].y = 290;  // slides up on the pad
    // The second finger moves from (100, 340) to (140, 290), off left and onto up, so left is
    // released and up pressed.
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    // This ACTION_POINTER_UP carries index 0, so the first finger lifts and A is released before
    // up.
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    assertEquals(List.of("a down", "left down", "left up", "up down", "a up", "up up"), events);
  }
}
