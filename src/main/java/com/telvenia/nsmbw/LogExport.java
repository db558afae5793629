/*
 * Builds a bug-report zip at a document the user chooses. pickDestination opens the system
 * create-document picker, and the caller passes the resulting Uri to write. write takes up to
 * SESSIONS session folders from the Logs directory of the product folder AppFiles resolves, newest
 * first. It then adds a generated device.txt, Config.toml and each session's files, with putFile
 * trimming large files down to their tail.
 */
package com.telvenia.nsmbw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Packs the newest session logs, the config and a device summary into one zip for bug reports.
final class LogExport {

    // Newest sessions first, capped so the archive stays attachable.
    private static final int SESSIONS = 5;
    // Larger files keep only their last MAX_FILE_BYTES.
    private static final long MAX_FILE_BYTES = 8L * 1024 * 1024;

    private LogExport() {
    }

    static void pickDestination(Activity activity, int requestCode) {
        // The minute stamp only suggests a file name; the user may change it. The result comes
        // back through onActivityResult with requestCode.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.ROOT).format(new Date());
        activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/zip")
                        .putExtra(Intent.EXTRA_TITLE, "nsmbw-logs-" + stamp + ".zip"),
                requestCode);
    }

    // Returns how many sessions made it in.
    static int write(Context context, Uri destination, String version) throws IOException {
        File product = AppFiles.productDir(context, AppFiles.newerActive(context));
        // Only subdirectories count as sessions. A missing Logs folder makes listFiles return
        // null, which is treated as no sessions.
        File[] all = new File(product, "Logs").listFiles(File::isDirectory);
        if (all == null) all = new File[0];
        // Sorting by lastModified in descending order puts the newest session at index 0.
        Arrays.sort(all, (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        int count = Math.min(SESSIONS, all.length);

        try (OutputStream out = context.getContentResolver().openOutputStream(destination);
             ZipOutputStream zip = out == null ? null : new ZipOutputStream(out)) {
            if (out == null) throw new IOException("could not open the chosen file");
            putText(zip, "device.txt", deviceSummary(version, count));
            // Skipped without error when absent, since putFile ignores anything that isn't a
            // regular file.
            putFile(zip, "Config.toml", new File(product, "Config.toml"), MAX_FILE_BYTES);
            // Only the first mem1.bin found (from the newest session) goes in whole; every other
            // file keeps just its last MAX_FILE_BYTES.
            boolean keptMem1 = false;
            for (int i = 0; i < count; i++) {
                File[] files = all[i].listFiles(File::isFile);
                if (files == null) continue;
                for (File file : files) {
                    // Which mem1.bin counts as first also depends on listFiles order within the
                    // folder.
                    boolean keepWhole = !keptMem1 && file.getName().equals("mem1.bin");
                    putFile(zip, "Logs/" + all[i].getName() + "/" + file.getName(),
                            file, keepWhole ? Long.MAX_VALUE : MAX_FILE_BYTES);
                    if (keepWhole) keptMem1 = true;
                }
            }
        }
        // Session folders whose listing fails are skipped, yet they are still counted here.
        return count;
    }

    private static String deviceSummary(String version, int sessions) {
        return "NSMBW " + version + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")\n"
                + "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Chip: " + Build.HARDWARE + ", ABIs " + String.join(" ", Build.SUPPORTED_ABIS) + "\n"
                + "Sessions included: " + sessions + " (newest first)\n";
    }

    private static void putText(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static void putFile(ZipOutputStream zip, String name, File file, long maxBytes) throws IOException {
        if (!file.isFile()) return;
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            // Example: a 10 MiB file with the 8 MiB cap gives truncated = 2097152, so a note line
            // is written and the first 2 MiB are skipped. With Long.MAX_VALUE, truncated is
            // negative and the whole file is kept.
            long truncated = file.length() - maxBytes;
            if (truncated > 0) {
                zip.write(("[... first " + truncated + " bytes left out ...]\n").getBytes(StandardCharsets.UTF_8));
                for (long toSkip = truncated; toSkip > 0; ) {
                    long skipped = in.skip(toSkip);
                    // skip may return fewer bytes than asked for, hence the loop. A zero return
                    // ends the loop instead of spinning.
                    if (skipped <= 0) break;
                    toSkip -= skipped;
                }
            }
            AppFiles.copy(in, zip);
        }
        zip.closeEntry();
    }
}
