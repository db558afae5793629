package com.telvenia.nsmbw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

/**
 * The app's own settings, kept in SharedPreferences. Every setter saves at once.
 */
final class AppSettings {
  /** Render resolutions, as multiples of the game's 480 lines; 0 matches the screen. */
  static final float[] RESOLUTION_SCALES = {1, 1.5f, 2, 2.25f, 3, 4.5f, 0};
  static final String[] RENDERERS = {"auto", "vulkan", "opengl"};

  private final SharedPreferences prefs;

  AppSettings(Context context) {
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  /** For example 2.25 gives "1080p"; 0 gives the translated "Match screen". */
  static String resolutionLabel(float scale) {
    return scale <= 0 ? Lang.t("Match screen") : Math.round(480 * scale) + "p";
  }

  /** The English name of a renderer, for the caller to pass to Lang.t. */
  static String rendererLabel(String renderer) {
    switch (renderer) {
      case "vulkan":
        return "Vulkan";
      case "opengl":
        return "OpenGL ES 3.1+ (in a later version)";
      default:
        return "Automatic";
    }
  }

  float resolutionScale() { return prefs.getFloat("resolution_scale", RESOLUTION_SCALES[3]); }
  void setResolutionScale(float value) { prefs.edit().putFloat("resolution_scale", value).apply(); }

  String graphicsApi() { return prefs.getString("graphics_api", RENDERERS[0]); }
  void setGraphicsApi(String value) { prefs.edit().putString("graphics_api", value).apply(); }

  boolean vsync() { return prefs.getBoolean("vsync", true); }
  void setVSync(boolean value) { putBoolean("vsync", value); }

  boolean performanceMonitor() { return prefs.getBoolean("performance_monitor", false); }
  void setPerformanceMonitor(boolean value) { putBoolean("performance_monitor", value); }

  /** The performance monitor's size, 5 to 200. */
  int frameGraphSize() { return prefs.getInt("frame_graph_size", 100); }
  void setFrameGraphSize(int value) { prefs.edit().putInt("frame_graph_size", value).apply(); }

  boolean spinningCoins() { return prefs.getBoolean("spinning_coins", true); }
  void setSpinningCoins(boolean value) { putBoolean("spinning_coins", value); }

  boolean depthBlur() { return prefs.getBoolean("depth_blur", true); }
  void setDepthBlur(boolean value) { putBoolean("depth_blur", value); }

  /** 0 Original 4:3, 1 16:9, 2 Fill Screen, 3 16:10. */
  int aspectMode() { return prefs.getInt("aspect_mode", 2); }
  void setAspectMode(int value) { prefs.edit().putInt("aspect_mode", value).apply(); }

  /** 0 Auto, 1 On, 2 Off. */
  int gpuCompat() { return prefs.getInt("gpu_compat", 0); }
  void setGpuCompat(int value) { prefs.edit().putInt("gpu_compat", value).apply(); }

  boolean touchControls() { return prefs.getBoolean("touch_controls", true); }
  void setTouchControls(boolean value) { putBoolean("touch_controls", value); }

  /** 0.2 to 1. */
  float touchOpacity() { return prefs.getFloat("touch_opacity", 0.6f); }
  void setTouchOpacity(float value) { prefs.edit().putFloat("touch_opacity", value).apply(); }

  /** The touch controls' layout text; null or "" when none is saved. */
  String touchLayout() { return prefs.getString("touch_layout", null); }
  void setTouchLayout(String value) { prefs.edit().putString("touch_layout", value).apply(); }

  boolean motionTilt() { return prefs.getBoolean("motion_tilt", false); }
  void setMotionTilt(boolean value) { putBoolean("motion_tilt", value); }

  boolean motionShake() { return prefs.getBoolean("motion_shake", false); }
  void setMotionShake(boolean value) { putBoolean("motion_shake", value); }

  boolean haptics() { return prefs.getBoolean("haptics", true); }
  void setHaptics(boolean value) { putBoolean("haptics", value); }

  /** Runs the game in the main process; on by default on Xiaomi, Redmi and POCO phones. */
  boolean xiaomiMode() {
    String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
    return prefs.getBoolean("xiaomi_mode",
        maker.equals("xiaomi") || maker.equals("redmi") || maker.equals("poco"));
  }
  void setXiaomiMode(boolean value) { putBoolean("xiaomi_mode", value); }

  private void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }
}
