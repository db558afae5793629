/*
 * Builds a settings screen entirely in code, with five tabs whose rows read from and write to
 * AppSettings, AppFiles and Lang. A tab switch, arrow step or toggle runs its action, records a
 * help text in pendingHint and calls build. build discards the whole view tree and makes it again
 * from the current values, keeping the scroll offset. The tab methods fill the rows container that
 * build has just created and set a default hint, and the setContentView override then puts any
 * pending help text back in its place. Sliders store and save when released and do not rebuild.
 * Portrait or landscape layout is decided once per creation, from whether the screen is taller
 * than it is wide.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

public final class SettingsActivity extends Activity {
    private static final String TAG = "NSMBW";
    private static final String EXTRA_TAB = "tab";
    /**
     * The order matters: build dispatches on the index, so 0 is Video and every index from 4 up
     * falls to Language. The names also serve as Lang.t keys for the tab labels.
     */
    private static final String[] TABS = {"Video", "Audio", "Controls", "Gameplay", "Language"};

    // Menu palette.
    private static final int INK = Color.rgb(0x40, 0x2C, 0x0E);
    private static final int GREY_TOP = Color.rgb(0xE2, 0xE6, 0xD6);
    private static final int GREY_BOTTOM = Color.rgb(0xAA, 0xB4, 0xA0);
    /**
     * An alpha of 0x80 makes the window fill half transparent over the dark root background.
     */
    private static final int PAUSE_FILL = Color.argb(0x80, 0x00, 0x00, 0x00);
    private static final int PAUSE_FRAME = Color.rgb(0xE6, 0x64, 0x64);
    private static final int PAUSE_FRAME_DARK = Color.rgb(0x32, 0x00, 0x00);
    private static final int BUTTON_TOP = Color.rgb(0x8C, 0xDC, 0x5A);
    private static final int BUTTON_BOTTOM = Color.rgb(0xFF, 0xFA, 0x80);
    private static final int BUTTON_ON_TOP = Color.rgb(0x00, 0x96, 0x46);
    private static final int BUTTON_ON_BOTTOM = Color.rgb(0xF0, 0xFF, 0x32);
    private static final int BUTTON_EDGE = Color.rgb(0x11, 0x2D, 0x11);
    private static final int ARROW_TOP = Color.rgb(0xFF, 0xF0, 0x00);
    private static final int ARROW_BOTTOM = Color.rgb(0x5A, 0xC8, 0x32);

    /**
     * Cached once in onCreate; dp multiplies by it.
     */
    private float density;
    private AppSettings settings;
    private ScrollView scroll;
    /**
     * Replaced by each build; the tab methods add their rows here, so they can only run after
     * build has created it.
     */
    private LinearLayout rows;
    /**
     * The help label of the current build; every rebuild makes a new one.
     */
    private TextView hint;
    /**
     * Help text picked by the last tap and reapplied after rebuilds; null leaves the tab's default
     * text in place. A tab switch clears it.
     */
    private String pendingHint;
    /**
     * Index into TABS of the shown tab, kept across recreation through the saved-state bundle.
     */
    private int tab;
    /**
     * Every layout choice in build and the row helpers reads this flag.
     */
    private boolean portrait;

    /** Opens the settings. */
    static void open(Activity from) {
        from.startActivity(new Intent(from, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Lang.load(this);
        settings = new AppSettings(this);
        density = getResources().getDisplayMetrics().density;
        // A recreated activity returns to its tab; a fresh start opens Video.
        tab = state != null ? state.getInt(EXTRA_TAB, 0) : 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Compares pixel sizes once; a square screen counts as landscape.
        portrait = metrics.heightPixels > metrics.widthPixels;
        build();
        // Only landscape hides the system bars, using the touch editor's helper.
        if (!portrait) TouchEditorActivity.hideSystemBars(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt(EXTRA_TAB, tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lang.load(this);  // pick up a language changed elsewhere
        build();          // show the language we're now in
    }

    private void build() {
        // Read before the old tree is dropped, so a rebuild after a tap keeps the list where the
        // user left it. scroll is null on the first build and after a tab switch, which gives 0.
        int scrollY = scroll != null ? scroll.getScrollY() : 0;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0x10, 0x14, 0x18));

        LinearLayout window = new LinearLayout(this);
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackground(new WindowDrawable());
        int pad = dp(portrait ? 16 : 12);
        window.setPadding(pad, pad, pad, pad);

        LinearLayout tabsColumn = new LinearLayout(this);
        tabsColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = null;
        for (int i = 0; i < TABS.length; i++) {
            // A row is always started for the first tab. In portrait a second row starts at index
            // 3, so the tabs split three and two; landscape keeps all five on one row.
            if (tabRow == null || (portrait && i == 3)) {
                tabRow = new LinearLayout(this);
                tabRow.setOrientation(LinearLayout.HORIZONTAL);
                tabsColumn.addView(tabRow, rowParams(i == 0 ? 0 : dp(8)));
            }
            // The shown tab is both active and current and gets the darker on gradient. The other
            // tabs are inactive: grey and at 0.8 alpha.
            TextView tabButton = greenButton(Lang.t(TABS[i]), i == tab, 17, dp(portrait ? 46 : 40), i == tab);
            final int index = i;
            tabButton.setOnClickListener(v -> {
                tab = index;
                pendingHint = null;
                // Clearing scroll makes the next build open the new tab at the top instead of at
                // the old tab's offset.
                scroll = null;
                build();
            });
            LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(
                    0, dp(portrait ? 46 : 40), 1);
            if (tabRow.getChildCount() > 0) cell.leftMargin = dp(10);
            tabRow.addView(tabButton, cell);
        }
        window.addView(tabsColumn, rowParams(0));

        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(dp(portrait ? 4 : 24), 0, dp(portrait ? 4 : 24), 0);
        scroll = new ScrollView(this);
        scroll.addView(rows);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        scrollParams.topMargin = dp(portrait ? 16 : 10);
        window.addView(scroll, scrollParams);

        hint = outlined("", portrait ? 15 : 14);
        hint.setGravity(Gravity.CENTER);
        // Two reserved lines in portrait keep the OK button from shifting when a longer help text
        // appears.
        hint.setMinLines(portrait ? 2 : 1);
        window.addView(hint, rowParams(dp(8)));

        TextView ok = greenButton(Lang.t("OK"), true, 20, dp(portrait ? 50 : 40));
        ok.setOnClickListener(v -> finish());
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                dp(portrait ? 200 : 220), dp(portrait ? 50 : 40));
        okParams.gravity = Gravity.CENTER_HORIZONTAL;
        okParams.topMargin = dp(portrait ? 8 : 4);
        window.addView(ok, okParams);

        // The tab method runs after rows and hint exist, and before setContentView, so a pending
        // hint overrides the default text the method sets.
        if (tab == 0) videoTab();
        else if (tab == 1) audioTab();
        else if (tab == 2) controlsTab();
        else if (tab == 3) gameplayTab();
        else languageTab();

        FrameLayout.LayoutParams windowParams;
        if (portrait) {
            windowParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            windowParams.setMargins(dp(10), dp(28), dp(10), dp(20));
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // In landscape the window is at most 760dp wide, leaves 16dp at each screen edge and
            // is centered. A 900dp screen gives 760dp; a 700dp screen gives 668dp.
            windowParams = new FrameLayout.LayoutParams(
                    Math.min(metrics.widthPixels - dp(32), dp(760)),
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
            windowParams.setMargins(0, dp(10), 0, dp(10));
        }
        root.addView(window, windowParams);
        setContentView(root);
        // The local copy pins this build's ScrollView for the posted task, because a later build
        // may replace the field. Posting delays the scroll until after layout, when the content
        // height is known.
        ScrollView filled = scroll;
        filled.post(() -> filled.scrollTo(0, scrollY));
    }

    // ============================================================ VIDEO

    private void videoTab() {
        float[] levels = AppSettings.RESOLUTION_SCALES;
        // Used when the stored scale matches no entry within 0.01.
        int current = 3;
        for (int i = 0; i < levels.length; i++) {
            // The floats are compared with a tolerance rather than ==; if several entries match,
            // the last one wins.
            if (Math.abs(levels[i] - settings.resolutionScale()) < 0.01f) current = i;
        }
        final int first = current;
        choice(Lang.t("Resolution"), AppSettings.resolutionLabel(settings.resolutionScale()),
                Lang.t("Rendered at this many lines, then scaled to the screen. Match screen: the screen's own."),
                dir -> {
                    // Steps from the matched index and wraps: index 0 with dir -1 gives the last
                    // entry. choice does not save, so the step saves itself.
                    settings.setResolutionScale(levels[Math.floorMod(first + dir, levels.length)]);
                    save();
                });
        // indexOf gives -1 for a value not in the list, and max turns that into 0.
        int renderer = Math.max(0, Arrays.asList(AppSettings.RENDERERS)
                .indexOf(settings.graphicsApi()));
        value(Lang.t("Renderer"), Lang.t(AppSettings.rendererLabel(settings.graphicsApi())),
                Lang.t("Automatic: Vulkan, else OpenGL ES. Takes effect at the next start."),
                () -> settings.setGraphicsApi(
                        AppSettings.RENDERERS[Math.floorMod(renderer + 1, 2)]));
        value(Lang.t("V-Sync"), Lang.t(settings.vsync() ? "On" : "Off"),
                Lang.t("No tearing: frames wait for the display, the game keeps its pace."),
                () -> settings.setVSync(!settings.vsync()));
        // The performance monitor and its size slider, side by side in landscape.
        String monitorHint = Lang.t("FPS and each frame's time, top right. The slider sets its size.");
        View monitorRow = toggleBar(Lang.t("Performance Monitor"),
                settings.performanceMonitor(), monitorHint,
                () -> settings.setPerformanceMonitor(!settings.performanceMonitor()));
        // Runs from 5 to 200 in steps of 5, which gives 39 seek positions.
        View monitorSlider = sliderControl(settings.frameGraphSize(), 5, 200, 5,
                monitorHint, value -> settings.setFrameGraphSize(value));
        // Portrait stacks the toggle bar above its slider; landscape shares one line, split 0.55
        // to 0.45.
        if (portrait) {
            rows.addView(monitorRow, rowParams(dp(14)));
            rows.addView(monitorSlider, rowParams(dp(6)));
        } else {
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.addView(monitorRow, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.55f));
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.45f);
            sliderParams.leftMargin = dp(12);
            line.addView(monitorSlider, sliderParams);
            rows.addView(line, rowParams(dp(6)));
        }
        value(Lang.t("Spinning Coins"), Lang.t(settings.spinningCoins() ? "On" : "Off"),
                Lang.t("Animated coins and blocks. Off saves a little GPU work."),
                () -> settings.setSpinningCoins(!settings.spinningCoins()));
        value(Lang.t("Depth Blur"), Lang.t(settings.depthBlur() ? "On" : "Off"),
                Lang.t("The blur and heat haze of desert, beach, water and lava areas."),
                () -> settings.setDepthBlur(!settings.depthBlur()));
        String[] modes = {Lang.t("Original 4:3"), "16:9", Lang.t("Fill Screen"), "16:10"};
        // The stored mode is clamped to 0–3 only to pick the label. The step wraps over four, so
        // mode 3 with +1 becomes 0.
        choice(Lang.t("Aspect Ratio"), modes[Math.max(0, Math.min(3, settings.aspectMode()))],
                Lang.t("Fill Screen: a wider view filling the whole screen. 16:9 and 4:3 add black bars."),
                dir -> {
                    settings.setAspectMode(Math.floorMod(settings.aspectMode() + dir, 4));
                    save();
                });
        String[] compats = {Lang.t("Auto"), Lang.t("On"), Lang.t("Off")};
        // Same scheme over three values: the label index is clamped to 0–2 and the step wraps
        // modulo 3.
        choice(Lang.t("Graphics Compatibility"), compats[Math.max(0, Math.min(2, settings.gpuCompat()))],
                Lang.t("Fixes for phone GPUs that scramble the game's models. Auto: on for the GPUs that need them."),
                dir -> {
                    settings.setGpuCompat(Math.floorMod(settings.gpuCompat() + dir, 3));
                    save();
                });
        // Matches the first row's help text, so the hint starts out describing it.
        hint.setText(Lang.t("Rendered at this many lines, then scaled to the screen. Match screen: the screen's own."));
    }

    // ============================================================ AUDIO

    private void audioTab() {
        String[][] levels = {
                {"Master", "volume", "The volume of everything."},
                {"Music", "music_volume", "The background music."},
                {"Sound Effects", "sound_effects_volume", "Jumps, coins, enemies and the rest."},
                {"Menu Sounds", "ui_volume", "The menus' cursor, select and back sounds."}};
        for (String[] level : levels) {
            // Volumes are stored as fractions and shown as whole percents: 0.75 shows as 75. On
            // release the slider value is written back as value / 100f.
            slider(Lang.t(level[0]), Math.round(AppFiles.audioVolume(this, level[1]) * 100),
                    0, 100, 5, Lang.t(level[2]),
                    value -> {
                        // A failed write is logged and skipped, so the slider stays usable.
                        try {
                            AppFiles.setAudioVolume(this, level[1], value / 100f);
                        } catch (Exception e) {
                            Log.e(TAG, "could not save the volume", e);
                        }
                    });
        }
        hint.setText(Lang.t("The volume of everything."));
    }

    // =========================================================== CONTROLS

    private void controlsTab() {
        toggle(Lang.t("Touch Controls"), settings.touchControls(),
                Lang.t("The on-screen Wii Remote. A controller hides it while you use it."),
                () -> settings.setTouchControls(!settings.touchControls()));
        // The opacity fraction is shown as a percent with a floor of 20: 0.5 shows at 50.
        slider(Lang.t("Touch Control Opacity"), Math.round(settings.touchOpacity() * 100),
                20, 100, 5, Lang.t("How solid the on-screen remote looks."),
                value -> settings.setTouchOpacity(value / 100f));
        TextView edit = greenButton(Lang.t("Edit Touch Controls"), true, portrait ? 17 : 18, rowH());
        // The editor opens on top of this screen, and onResume rebuilds on return.
        edit.setOnClickListener(v -> startActivity(new Intent(this, TouchEditorActivity.class)));
        rows.addView(edit, rowParams(dp(portrait ? 14 : 8)));
        toggle(Lang.t("Tilt (turn the phone)"), settings.motionTilt(),
                Lang.t("Turning the phone tilts the Wii Remote, for the levels and platforms that use it."),
                () -> settings.setMotionTilt(!settings.motionTilt()));
        toggle(Lang.t("Shake (jolt the phone)"), settings.motionShake(),
                Lang.t("A jolt of the phone shakes the Wii Remote: spin jumps and picking things up."),
                () -> settings.setMotionShake(!settings.motionShake()));
        toggle(Lang.t("Vibration"), settings.haptics(),
                Lang.t("A short buzz when a touch button is pressed."),
                () -> settings.setHaptics(!settings.haptics()));
        hint.setText(Lang.t("The on-screen Wii Remote. A controller hides it while you use it."));
    }

    // =========================================================== GAMEPLAY

    private void gameplayTab() {
        // Keys and texts are passed in English; gameToggle translates them.
        gameToggle("No Time Limit", "no_time_limit", "The course timer stands still: take your time.");
        gameToggle("Infinite Lives", "infinite_lives", "A miss costs no life.");
        String[] powerUps = {"Small", "Super Mushroom", "Fire Flower", "Mini Mushroom",
                "Propeller Mushroom", "Penguin Suit", "Ice Flower", "Star", "Hammer Suit"};
        // Without the newer files the last entry is not offered.
        final int powerCount = AppFiles.newerActive(this) ? powerUps.length : 8;
        // The stored choice is wrapped into the offered count. A stored 8 (Hammer Suit) with only
        // eight entries offered becomes 0, Small.
        final int chosen = Math.floorMod(powerUpChoice(this), powerCount);
        choice(Lang.t("Power-Up"), Lang.t(powerUps[chosen]), Lang.t("What the Cheat button gives you."),
                dir -> setGameSetting("power_up", Integer.toString(Math.floorMod(chosen + dir, powerCount))));
        gameToggle("Cheat Button", "cheat_button",
                "An on-screen button that gives you the Power-Up. Edit Touch Controls moves it.");
        // Gameplay's default hint is its own text, not the first row's help.
        hint.setText(Lang.t("These keep the game's own rules in LAN play."));
    }

    /** The Power-Up the Cheat button hands out. */
    static int powerUpChoice(Context context) {
        try {
            // Any runtime failure while parsing, such as text that is not a number, falls back to
            // 2, which is Fire Flower in gameplayTab's list.
            return Integer.parseInt(AppFiles.gameSetting(context, "power_up").trim());
        } catch (RuntimeException e) {
            return 2;
        }
    }

    private void gameToggle(String title, String key, String helpText) {
        // Only the exact text "true" counts as on; any other stored value reads as off.
        boolean on = "true".equals(AppFiles.gameSetting(this, key));
        value(Lang.t(title), Lang.t(on ? "On" : "Off"), Lang.t(helpText),
                () -> setGameSetting(key, on ? "false" : "true"));
    }

    private void setGameSetting(String key, String value) {
        try {
            AppFiles.setGameSetting(this, key, value);
        } catch (Exception e) {
            // Logged and swallowed, so a failed write leaves the screen working.
            Log.e(TAG, "could not save " + key, e);
        }
    }

    // ============================================================ LANGUAGE

    private void languageTab() {
        for (int i = 0; i < Lang.CODES.length; i++) {
            // The help text depends on whether the language's game text is already available, on
            // the disc or as an installed pack.
            String help = Lang.onDisc(i) || AppFiles.languagePackInstalled(this, Lang.CODES[i])
                    ? "Restart the game to play in this language."
                    : "The game's own text needs a language pack: the start menu's language button imports one.";
            final int index = i;
            // Only the current language is ticked. Tapping calls Lang.set and then Lang.load, so
            // the rebuild toggleBar runs afterwards already shows the chosen language. Tapping the
            // ticked row sets the same index again.
            toggle(Lang.NAMES[i], Lang.index() == i, Lang.t(help), () -> {
                Lang.set(this, index);
                Lang.load(this);
            });
        }
        hint.setText(Lang.t("Restart the game to play in this language."));
    }

    // ============================================================= ROWS

    private void save() {
        try {
            // Writes the whole settings object. It is called after every value and toggle tap and
            // every slider release, including rows whose value is stored elsewhere.
            AppFiles.writeConfig(this, settings);
        } catch (Exception e) {
            Log.e(TAG, "could not save the settings", e);
        }
    }

    /**
     * The direction is -1 for the left arrow and +1 for the right arrow or a tap on the value.
     */
    private interface Step { void by(int direction); }

    /** A value row the user steps through with the arrows. */
    private void choice(String label, String current, final String helpText, final Step step) {
        LinearLayout line = labeledRow(label);
        LinearLayout cell = new LinearLayout(this);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        ArrowView left = new ArrowView(this, false);
        ArrowView right = new ArrowView(this, true);
        TextView value = greenButton(current, true, portrait ? 17 : 18, rowH());
        // Order matters: change the value, record its help text, then rebuild, so the new label
        // and the help text both show.
        View.OnClickListener back = v -> { step.by(-1); hint(helpText); build(); };
        View.OnClickListener forward = v -> { step.by(1); hint(helpText); build(); };
        left.setOnClickListener(back);
        right.setOnClickListener(forward);
        // Tapping the value itself steps forward, like the right arrow.
        value.setOnClickListener(forward);
        cell.addView(left, new LinearLayout.LayoutParams(rowH(), rowH()));
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, rowH(), 1);
        valueParams.leftMargin = valueParams.rightMargin = dp(8);
        cell.addView(value, valueParams);
        cell.addView(right, new LinearLayout.LayoutParams(rowH(), rowH()));
        addControl(line, cell);
    }

    /** A row whose value button runs the action, saves and rebuilds. */
    private void value(String label, String current, String helpText, Runnable action) {
        LinearLayout line = labeledRow(label);
        LinearLayout cell = new LinearLayout(this);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        TextView value = greenButton(current, true, portrait ? 17 : 18, rowH());
        value.setOnClickListener(v -> {
            action.run();
            save();
            hint(helpText);
            build();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, rowH(), 1);
        // Each margin equals an arrow's width plus its gap, so these buttons line up with the
        // value button of choice rows.
        params.leftMargin = params.rightMargin = dp(8) + rowH();
        cell.addView(value, params);
        addControl(line, cell);
    }

    private void toggle(String label, boolean on, String helpText, Runnable action) {
        rows.addView(toggleBar(label, on, helpText, action), rowParams(dp(portrait ? 14 : 6)));
    }

    /**
     * A green bar with a check box, ticked when the setting is on.
     * {@link #toggle} uses this alone, the performance row uses it beside the
     * size slider; a tap runs the action, saves and rebuilds.
     */
    private View toggleBar(String label, boolean on, String helpText, Runnable action) {
        FrameLayout line = new FrameLayout(this);
        TextView button = greenButton(label, true, portrait ? 17 : 18, rowH());
        line.addView(button, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, rowH()));
        CheckView check = new CheckView(this, on);
        // The box is 10dp smaller than the row, leaving 5dp above and below it when centered.
        int box = rowH() - dp(10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(box, box,
                Gravity.START | Gravity.CENTER_VERTICAL);
        params.leftMargin = dp(8);
        line.addView(check, params);
        // The left padding clears the check box: the 8dp margin, the box, then a 6dp gap.
        button.setPadding(box + dp(14), 0, dp(12), 0);
        line.setOnClickListener(v -> {
            action.run();
            save();
            hint(helpText);
            build();  // show the new state
        });
        // greenButton made the button clickable, so it would take the touch itself; turning that
        // off lets the FrameLayout's listener get the tap.
        button.setClickable(false);  // the whole bar takes the click
        return line;
    }

    private int rowH() {
        return dp(portrait ? 46 : 36);
    }

    private void slider(String label, final int value, final int min, final int max,
                        final int step, final String helpText, final Value set) {
        LinearLayout line = labeledRow(label);
        addControl(line, sliderControl(value, min, max, step, helpText, set));
    }

    /** A slider with its percentage beside it. */
    private View sliderControl(final int value, final int min, final int max,
                               final int step, final String helpText, final Value set) {
        final LinearLayout cell = new LinearLayout(this);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        SeekBar bar = new SeekBar(this);
        // Seek positions count steps from min. Opacity runs 20 to 100 by 5, giving max 16; a value
        // of 60 sits at (60 - 20) / 5 = 8, and position 8 maps back to 20 + 8 * 5 = 60.
        bar.setMax((max - min) / step);
        // The value is clamped into range first, so an out-of-range stored value shows at the
        // nearer end.
        bar.setProgress((Math.max(min, Math.min(max, value)) - min) / step);
        bar.setProgressTintList(ColorStateList.valueOf(BUTTON_ON_TOP));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(INK));
        bar.setThumbTintList(ColorStateList.valueOf(BUTTON_BOTTOM));
        final TextView percent = outlined(value + "%", portrait ? 17 : 18);
        percent.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                // The label follows the thumb while dragging; nothing is stored until release.
                percent.setText((min + p * step) + "%");
            }
            // No rebuild follows the start of a drag, so the text is set directly as well as
            // recorded for later rebuilds.
            @Override public void onStartTrackingTouch(SeekBar s) { hint(helpText); hint.setText(helpText); }
            @Override public void onStopTrackingTouch(SeekBar s) {
                // Stores and saves only at release, with no rebuild, so the slider keeps its
                // place.
                set.set(min + s.getProgress() * step);
                save();
            }
        });
        cell.addView(bar, new LinearLayout.LayoutParams(0, rowH(), 1));
        cell.addView(percent, new LinearLayout.LayoutParams(dp(72), rowH()));
        return cell;
    }

    // ====================================================== WIDGETS

    /** A labeled row: the control goes below the label in portrait, beside it in landscape. */
    private LinearLayout labeledRow(String label) {
        LinearLayout line = new LinearLayout(this);
        // Portrait stacks the label above its control; landscape sets them side by side.
        line.setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        line.setGravity(portrait ? Gravity.START : Gravity.CENTER_VERTICAL);
        TextView labelView = outlined(label, portrait ? 18 : 19);
        labelView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (portrait) {
            line.addView(labelView, rowParams(0));
        } else {
            // In landscape the label takes 0.42 of the width, matching the 0.58 that addControl
            // gives the control.
            line.addView(labelView, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.42f));
        }
        rows.addView(line, rowParams(dp(portrait ? 16 : 6)));
        return line;
    }

    /** Lands below the label in portrait, beside it in landscape. */
    private void addControl(LinearLayout line, View control) {
        if (portrait) {
            line.addView(control, rowParams(dp(6)));
        } else {
            line.addView(control, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.58f));
        }
    }

    private void hint(String text) {
        // Only records the text; the setContentView override shows it after the next rebuild.
        pendingHint = text;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // A rebuild makes a new hint label: put the chosen help text back.
        if (pendingHint != null && hint != null) hint.setText(pendingHint);
    }

    private interface Value { void set(int value); }

    /**
     * Full width and content height; the top margin spaces the rows.
     */
    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    private TextView outlined(String text, int sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        // A dark shadow under the white bold text.
        view.setShadowLayer(dp(3), 0, dp(1), Color.rgb(0x28, 0x1C, 0x08));
        return view;
    }

    private TextView greenButton(String text, boolean active, int sp, int height) {
        return greenButton(text, active, sp, height, false);
    }

    private TextView greenButton(String text, boolean active, int sp, int height, boolean current) {
        TextView view = outlined(text, sp);
        // Replaces outlined's shadow with a tighter, dark green edge.
        view.setShadowLayer(dp(2.5f), dp(1), dp(1), BUTTON_EDGE);
        view.setGravity(Gravity.CENTER);
        // Allows two lines for longer translated labels.
        view.setMaxLines(2);
        view.setMinHeight(height);
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                active ? (current ? new int[]{BUTTON_ON_TOP, BUTTON_ON_BOTTOM}
                                  : new int[]{BUTTON_TOP, BUTTON_BOTTOM})
                       : new int[]{GREY_TOP, GREY_BOTTOM});
        drawable.setCornerRadius(dp(10));
        drawable.setStroke(dp(2), active ? Color.BLACK : Color.rgb(0x8C, 0x8C, 0x78));
        view.setBackground(drawable);
        // Inactive buttons, such as unselected tabs, are faded as well as grey.
        if (!active) view.setAlpha(0.8f);
        view.setClickable(true);
        return view;
    }

    private int dp(float value) {
        // Rounds to whole pixels: with density 2.75, 16dp gives 44.
        return Math.round(value * density);
    }

    /** The pause window's box: a dark fill with a red frame. */
    private final class WindowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = dp(18);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(PAUSE_FILL);
            canvas.drawRoundRect(b.left, b.top, b.right, b.bottom, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(6));
            paint.setColor(PAUSE_FRAME_DARK);
            // Both strokes use the same rectangle, inset 3dp. The 6dp dark stroke spans 0 to 6dp
            // from the edge, and the 3dp red stroke drawn over it covers 1.5 to 4.5dp, leaving a
            // dark line on each side.
            canvas.drawRoundRect(b.left + dp(3), b.top + dp(3), b.right - dp(3),
                    b.bottom - dp(3), radius, radius, paint);
            paint.setStrokeWidth(dp(3));
            paint.setColor(PAUSE_FRAME);
            canvas.drawRoundRect(b.left + dp(3), b.top + dp(3), b.right - dp(3),
                    b.bottom - dp(3), radius, radius, paint);
        }

        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter filter) { }
        /**
         * Translucent because the fill is half transparent.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    /** A white box with a green tick when its setting is on. */
    private static final class CheckView extends View {
        private final boolean on;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CheckView(Context context, boolean on) {
            super(context);
            this.on = on;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawn in a square at the top left, sized by the shorter side.
            float size = Math.min(getWidth(), getHeight());
            float inset = 0.09f * size;
            float radius = 0.2f * size;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(inset, inset, size - inset, size - inset, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The outline is as thick as the inset, so half of it lies in the inset margin.
            paint.setStrokeWidth(inset);
            paint.setColor(INK);
            canvas.drawRoundRect(inset, inset, size - inset, size - inset, radius, radius, paint);
            // An off setting leaves the box empty.
            if (!on) return;
            paint.setColor(Color.rgb(0x28, 0xA0, 0x28));
            paint.setStrokeWidth(0.14f * size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path mark = new Path();
            // The tick's points are fractions of the box size, so it scales with the row height.
            mark.moveTo(0.25f * size, 0.52f * size);
            mark.lineTo(0.43f * size, 0.70f * size);
            mark.lineTo(0.76f * size, 0.30f * size);
            canvas.drawPath(mark, paint);
        }
    }

    /** The option selectors' arrows. */
    private static final class ArrowView extends View {
        private final boolean right;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, boolean right) {
            super(context);
            this.right = right;
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            // The triangle sits 18% of the shorter side in from each edge.
            float inset = 0.18f * Math.min(w, h);
            path.reset();
            // Right arrows point right; left arrows are the mirror image.
            if (right) {
                path.moveTo(inset, inset);
                path.lineTo(w - inset, h / 2f);
                path.lineTo(inset, h - inset);
            } else {
                path.moveTo(w - inset, inset);
                path.lineTo(inset, h / 2f);
                path.lineTo(w - inset, h - inset);
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            // The gradient spans the view's height, yellow at the top to green at the bottom.
            paint.setShader(new LinearGradient(0, 0, 0, h, ARROW_TOP, ARROW_BOTTOM,
                    Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            // The shader is cleared so the outline is plain ink rather than the gradient.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(0.07f * Math.min(w, h));
            paint.setColor(INK);
            canvas.drawPath(path, paint);
        }
    }
}
