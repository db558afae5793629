package com.telvenia.nsmbw;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads, verifies and installs the Newer module (libnewer.so) that matches
 * this build of the app.
 *
 * - the bundled asset newer-module.properties names the release file and gives
 *   its SHA-256 and size; the download must match both.
 * - the module lands under its own hash:
 *   `newer/<sha256 prefix>/libnewer.so`.
 */
final class NewerModule {

  interface Progress {
    void update(long done, long total);
  }

  /** The bundled asset: which module this APK was built against. */
  static final class Info {
    String file;   // the release file to download (a zip holding libnewer.so)
    String sha256; // hex
    long size;
  }

  /**
   * Reads the bundled asset; returns null when it is missing, unreadable, names no file, has a
   * hash that is not 64 characters long, or has no positive size. A size that does not parse
   * counts as -1 and so is rejected.
   */
  static Info info(Context context) {
    Properties p = new Properties();
    try (InputStream in = context.getAssets().open("newer-module.properties")) {
      p.load(in);
    } catch (IOException e) {
      return null; // this build knows no module
    }
    Info info = new Info();
    info.file = p.getProperty("file");
    info.sha256 = p.getProperty("sha256", "").toLowerCase(Locale.ROOT);
    try {
      info.size = Long.parseLong(p.getProperty("size", "-1"));
    } catch (NumberFormatException e) {
      info.size = -1;
    }
    // The 64-character check is what lets dir() take the first 16 characters of the hash without
    // bounds checks.
    return info.file != null && info.sha256.length() == 64 && info.size > 0 ? info : null;
  }

  private static File dir(Context context) {
    Info info = info(context);
    File root = new File(context.getFilesDir(), "newer");
    // Each module gets a directory named after its hash prefix, so a build with a different module
    // never finds an old library. A build with no module gets "none".
    return new File(root, info != null ? info.sha256.substring(0, 16) : "none");
  }

  static File library(Context context) {
    return new File(dir(context), "libnewer.so");
  }

  /** True iff this APK knows a module and that module's library is on disk. */
  static boolean installed(Context context) {
    return info(context) != null && library(context).isFile();
  }

  static void remove(Context context) {
    AppFiles.deleteRecursively(new File(context.getFilesDir(), "newer"));
  }

  /**
   * Downloads the module file, verifying size and SHA-256 as it streams, and
   * extracts libnewer.so from it.
   *
   * @param baseUrl directory prefix to fetch the file from; null means the
   *                release for this app's version
   * @param progress called with (done, total)
   * @throws IOException with a message usable in a toast
   */

  static void download(Context context, String baseUrl, Progress progress) throws IOException {
    Info info = info(context);
    if (info == null) throw new IOException(Lang.t("this version of the app has no Newer module"));
    // The source always ends in a slash, so info.file is appended as the last path segment.
    String source = baseUrl != null ? baseUrl.replaceFirst("/*$", "/")
        : "https://github.com/example-dev/NSMB-Wii-Multiplayer-Recompilation/"
            + "releases/download/v" + versionName(context) + "/";
    File parent = new File(context.getFilesDir(), "newer");
    if (!parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("cannot create " + parent);
    }
    // The partial file sits directly in newer/, not in a version directory, so the directory sweep
    // after a good download skips it.
    File partial = new File(parent, info.file + ".part");
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e.getMessage(), e);
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(source + info.file).openConnection();
    connection.setConnectTimeout(15_000);
    connection.setReadTimeout(15_000);
    connection.setRequestProperty("User-Agent", "NSMBW-Android");
    try {
      if (connection.getResponseCode() != 200) {
        throw new IOException(Lang.f("GitHub answered %d", connection.getResponseCode()));
      }
      long done = 0;
      try (InputStream in = new BufferedInputStream(connection.getInputStream(), 65536);
           OutputStream out = new FileOutputStream(partial)) {
        byte[] buffer = new byte[65536];
        // Each chunk is written, hashed and counted in the same step, so the hash always covers
        // exactly the bytes on disk.
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
          digest.update(buffer, 0, n);
          done += n;
          // Stops reading once the stream is longer than expected. Progress is never reported past
          // the total.
          if (done > info.size) break; // the check below rejects it
          progress.update(done, info.size);
        }
      }
      // The size and the hash must both match. hex() produces lowercase digits, and info()
      // lowercases the expected hash.
      if (done != info.size || !hex(digest.digest()).equals(info.sha256)) {
        throw new IOException(Lang.t("the download doesn't match this version's module"));
      }
    } catch (IOException e) {
      // Any failure, including a mismatch, removes the partial file before the exception
      // propagates.
      partial.delete();
      throw e;
    } finally {
      connection.disconnect();
    }
    // The download matched: every older version directory goes.
    File[] versions = parent.listFiles(File::isDirectory);
    if (versions != null) {
      for (File version : versions) AppFiles.deleteRecursively(version);
    }
    File library = library(context);
    File versionDir = library.getParentFile();
    if (versionDir == null ||
        (!versionDir.isDirectory() && !versionDir.mkdirs())) {
      throw new IOException("cannot create " + versionDir);
    }
    // only libnewer.so is taken from the downloaded zip
    File extracted = new File(versionDir, "libnewer.so.part");
    boolean found = false;
    try (ZipInputStream zip =
             new ZipInputStream(
                 new BufferedInputStream(new FileInputStream(partial), 65536))) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        if (entry.getName().equals("libnewer.so")) {
          try (OutputStream out = new FileOutputStream(extracted)) {
            AppFiles.copy(zip, out);
          }
          found = true;
          break;
        }
      }
    } finally {
      // The zip is deleted whether or not extraction succeeds.
      partial.delete();
    }
    // Extraction goes to a .part name and is renamed at the end, so installed() never sees a
    // half-written library.
    if (!found || !extracted.renameTo(library)) {
      // Older versions are already gone at this point, so a failure here leaves no module
      // installed.
      AppFiles.deleteRecursively(versionDir);
      throw new IOException(Lang.t("the download doesn't match this version's module"));
    }
    library.setReadOnly();
  }

  /** The path of the module to load; the file is made read-only first. */
  static String libraryToLoad(Context context) {
    File library = library(context);
    if (library.canWrite()) library.setReadOnly();
    return library.getAbsolutePath();
  }

  static String versionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // Without a version name, the default release URL contains "vunknown".
      return "unknown";
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder out = new StringBuilder(bytes.length * 2);
    // A negative byte is printed as its unsigned value, e.g. (byte) -1 gives "ff". Every byte
    // yields exactly two digits.
    for (byte b : bytes) out.append(String.format(Locale.ROOT, "%02x", b));
    return out.toString();
  }

  private NewerModule() {}
}
