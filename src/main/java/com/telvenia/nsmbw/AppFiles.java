package com.telvenia.nsmbw;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The files the app and the engine share: each game's folder and the engine's Config.toml in it,
 * one {@code key = value} line a setting. Lines the app doesn't know are kept as they are.
 */
final class AppFiles {

  private AppFiles() {}

  /** The folder of one game (the plain game, or the Newer module's), made if missing. */
  static File productDir(Context context, boolean newer) {
    return externalDir(context, newer ? "NewerSMBW" : "NSMBW");
  }

  /** A folder the user can reach in the app's external files, made if missing. */
  static File externalDir(Context context, String name) {
    File root = context.getExternalFilesDir(null);
    // The external files directory can be null; the internal one is used then.
    File dir = new File(root != null ? root : context.getFilesDir(), name);
    dir.mkdirs();
    return dir;
  }

  static boolean newerActive(Context context) {
    return NewerModule.installed(context);
  }

  private static File config(Context context) {
    return new File(productDir(context, newerActive(context)), "Config.toml");
  }

  /** Writes the engine's settings from the app's own. */
  static void writeConfig(Context context, AppSettings settings) throws IOException {
    Map<String, String> values = new LinkedHashMap<>();
    values.put("resolution_scale", String.valueOf(settings.resolutionScale()));
    values.put("graphics_api", settings.graphicsApi());
    values.put("vsync", String.valueOf(settings.vsync()));
    values.put("performance_monitor", String.valueOf(settings.performanceMonitor()));
    values.put("frame_graph_size", String.valueOf(settings.frameGraphSize()));
    values.put("spinning_coins", String.valueOf(settings.spinningCoins()));
    values.put("depth_blur", String.valueOf(settings.depthBlur()));
    values.put("aspect_mode", String.valueOf(settings.aspectMode()));
    values.put("gpu_compat", String.valueOf(settings.gpuCompat()));
    values.put("motion_tilt", String.valueOf(settings.motionTilt()));
    values.put("motion_shake", String.valueOf(settings.motionShake()));
    write(context, values);
  }

  /** The value of a Config.toml key, unquoted, or null when it isn't set. */
  static String gameSetting(Context context, String key) {
    List<String> lines;
    try {
      lines = Files.readAllLines(config(context).toPath(), StandardCharsets.UTF_8);
    } catch (IOException missing) {
      return null;
    }
    for (String line : lines) {
      String value = valueOf(line, key);
      if (value == null) continue;
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
        return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
      }
      return value;
    }
    return null;
  }

  static void setGameSetting(Context context, String key, String value) throws IOException {
    Map<String, String> values = new LinkedHashMap<>();
    values.put(key, value);
    write(context, values);
  }

  /** A volume from 0 to 1; 1 when it is unset or can't be read. */
  static float audioVolume(Context context, String key) {
    try {
      return Math.max(0f, Math.min(1f, Float.parseFloat(gameSetting(context, key))));
    } catch (RuntimeException unset) {
      return 1f;
    }
  }

  static void setAudioVolume(Context context, String key, float volume) throws IOException {
    setGameSetting(context, key, String.valueOf(volume));
  }

  static String gameLanguage(Context context) {
    return gameSetting(context, "language");
  }

  static void setGameLanguage(Context context, String code) throws IOException {
    setGameSetting(context, "language", code);
  }

  /** Whether the game's own text has a pack in this language: the pack's Message folder. */
  static boolean languagePackInstalled(Context context, String code) {
    File product = productDir(context, newerActive(context));
    return new File(product, "LanguagePacks/" + code + "/Message").isDirectory();
  }

  static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[65536];
    for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
  }

  /** Deletes a file or a folder with all it holds; a symlink is deleted, not followed. */
  static void deleteRecursively(File file) {
    if (!Files.isSymbolicLink(file.toPath())) {
      File[] children = file.listFiles();
      if (children != null) for (File child : children) deleteRecursively(child);
    }
    file.delete();
  }

  /** The value part of a "key = value" line, or null when the line sets another key. */
  private static String valueOf(String line, String key) {
    int equals = line.indexOf('=');
    if (equals < 0 || !line.substring(0, equals).trim().equals(key)) return null;
    return line.substring(equals + 1).trim();
  }

  /** Sets the given keys in Config.toml, each in place or added at the end. */
  private static void write(Context context, Map<String, String> values) throws IOException {
    File file = config(context);
    List<String> lines = new ArrayList<>();
    if (file.isFile()) lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    Map<String, String> left = new LinkedHashMap<>(values);
    for (int i = 0; i < lines.size(); i++) {
      for (Map.Entry<String, String> entry : values.entrySet()) {
        if (valueOf(lines.get(i), entry.getKey()) != null) {
          lines.set(i, line(entry.getKey(), entry.getValue()));
          left.remove(entry.getKey());
        }
      }
    }
    for (Map.Entry<String, String> entry : left.entrySet()) {
      lines.add(line(entry.getKey(), entry.getValue()));
    }
    Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
  }

  /** A TOML line: booleans and numbers as they are, anything else as a quoted string. */
  private static String line(String key, String value) {
    String lower = value.toLowerCase(Locale.ROOT);
    boolean bare = lower.equals("true") || lower.equals("false")
        || value.matches("-?[0-9]+(\\.[0-9]+)?");
    return key + " = "
        + (bare ? lower : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
  }
}
