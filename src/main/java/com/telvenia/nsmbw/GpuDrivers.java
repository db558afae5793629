/*
 * Keeps imported GPU driver packages under the app's files directory, each in its own folder whose
 * meta.json names a top-level library, and records the chosen driver as a folder name in a small
 * text file. Import, deletion and clearing all go through select, which also resets the
 * crash-tracking marker files. Before each game start, applyToGame exports environment variables
 * for the chosen driver and for freshly unpacked hook libraries. It uses the unproven and started
 * markers to revert a pick whose last start died. markProven must be called once the game has run
 * long enough, and takeFailure lets the frontend report a revert once.
 */
package com.telvenia.nsmbw;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

// Custom GPU drivers for Qualcomm devices, loaded into the game through the adrenotools hook.
final class GpuDrivers {

    // A driver that ran this long without the game dying counts as proven.
    static final int PROVEN_AFTER_MS = 20_000;

    private GpuDrivers() {
    }

    /**
     * Immutable description of one installed driver, built only by read or by install from the
     * folder's meta.json.
     */
    static final class Driver {
        final String folder; // directory name inside installed/
        final String name;
        final String library; // basename of the library file inside it

        Driver(String folder, String name, String library) {
            this.folder = folder;
            this.name = name;
            this.library = library;
        }
    }

    /**
     * On API 31 and up, SOC_MANUFACTURER is checked first. If it doesn't match, or on older
     * releases that lack that field, the method falls back to the kgsl device node existing or to
     * a hardware name containing "qcom".
     */
    static boolean supported() {
        if (Build.VERSION.SDK_INT >= 31) {
            String soc = Build.SOC_MANUFACTURER.toLowerCase(Locale.ROOT);
            if (soc.contains("qualcomm") || soc.contains("qti")) return true;
        }
        return new File("/dev/kgsl-3d0").exists() || Build.HARDWARE.toLowerCase(Locale.ROOT).contains("qcom");
    }

    /**
     * All state lives under files/gpu_drivers: the installed driver folders, plus the picked,
     * unproven, started and failed marker files defined below.
     */
    private static File root(Context context) {
        return new File(context.getFilesDir(), "gpu_drivers");
    }

    private static File installedDir(Context context) {
        return new File(root(context), "installed");
    }

    private static File picked(Context context) {
        return new File(root(context), "picked");
    }

    private static File unproven(Context context) {
        return new File(root(context), "unproven");
    }

    private static File started(Context context) {
        return new File(root(context), "started");
    }

    private static File failed(Context context) {
        return new File(root(context), "failed");
    }

    /**
     * Folders whose meta.json is missing or unparsable, or whose meta.json names an absent
     * library, are silently left out. The rest are sorted case-insensitively by display name.
     */
    static List<Driver> installed(Context context) {
        List<Driver> result = new ArrayList<>();
        File[] folders = installedDir(context).listFiles();
        if (folders != null) for (File folder : folders) {
            Driver driver = read(folder);
            if (driver != null) result.add(driver);
        }
        Collections.sort(result, (first, second) -> first.name.compareToIgnoreCase(second.name));
        return result;
    }

    // null when no driver is picked.
    static Driver selected(Context context) {
        // readText trims, so a picked file holding only whitespace counts as no pick. A pick whose
        // folder was removed or no longer passes read also yields null.
        String folder = readText(picked(context));
        if (folder == null || folder.isEmpty()) return null;
        return read(new File(installedDir(context), folder));
    }

    /**
     * Deleting started on every call means any new choice, including clearing the pick, forgets a
     * start that was still waiting to be proven.
     */
    static void select(Context context, Driver driver) throws IOException {
        root(context).mkdirs();
        started(context).delete();
        if (driver == null) {
            picked(context).delete();
            unproven(context).delete();
        } else {
            // Overwrites any earlier pick. createNewFile does nothing if unproven already exists,
            // and the new pick is unproven either way.
            Files.write(picked(context).toPath(), driver.folder.getBytes(StandardCharsets.UTF_8));
            // A new pick stays unproven until a start runs for PROVEN_AFTER_MS.
            unproven(context).createNewFile();
        }
    }

    /**
     * The pick is cleared before the folder goes, so selected never points at a removed driver.
     */
    static void delete(Context context, Driver driver) throws IOException {
        Driver picked = selected(context);
        if (picked != null && picked.folder.equals(driver.folder)) select(context, null);
        AppFiles.deleteRecursively(new File(installedDir(context), driver.folder));
    }

    // Unpacks the zip, checks that its meta.json names a library at its top level, then installs
    // and selects it.
    static Driver install(Context context, Uri uri) throws IOException {
        // The scratch folder is cleared before extraction and again in the finally block, whether
        // the import succeeds or throws; on success it has already been renamed into place.
        File staging = new File(root(context), "importing");
        AppFiles.deleteRecursively(staging);
        staging.mkdirs();
        try {
            // The trailing separator makes the prefix test exact. Without it, an entry resolving
            // to a sibling such as "importing2/x" would still pass startsWith.
            String at = staging.getCanonicalPath() + File.separator;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File out = new File(staging, entry.getName());
                    // An entry such as "../picked" resolves outside staging and is dropped; the
                    // rest of the import carries on.
                    if (!out.getCanonicalPath().startsWith(at)) continue; // zip-slip: skip it
                    if (entry.isDirectory()) { out.mkdirs(); continue; }
                    // Needed because a zip need not list a parent directory before the files
                    // inside it.
                    out.getParentFile().mkdirs();
                    try (OutputStream stream = new FileOutputStream(out)) {
                        AppFiles.copy(zip, stream);
                    }
                }
            }
            String metaText = readText(new File(staging, "meta.json"));
            if (metaText == null) throw new IOException(Lang.t("This zip isn't a GPU driver: it has no meta.json."));
            JSONObject meta;
            try {
                meta = new JSONObject(metaText);
            } catch (JSONException broken) {
                throw new IOException(Lang.t("This zip isn't a GPU driver: its meta.json can't be read."));
            }
            // A missing minApi defaults to 0, so it never blocks. A minApi of 33 on an API 31
            // device rejects the zip before anything is installed.
            int minApi = meta.optInt("minApi", 0);
            if (minApi > Build.VERSION.SDK_INT) {
                throw new IOException(Lang.f("This driver needs Android API %s or newer.", minApi));
            }
            // read also requires the named library to be a top-level regular file. It falls back
            // to the library name as the display name when meta.json has no name.
            Driver parsed = read(staging);
            if (parsed == null) {
                throw new IOException(Lang.t("This zip isn't a GPU driver: the library its meta.json names isn't in it."));
            }
            // The folder name comes from the display name: each character outside letters, digits,
            // dot, underscore and hyphen becomes "_", and the result is cut to 64 characters. For
            // example, "My Driver 1/2" becomes "driver_My_Driver_1_2". Two drivers whose names
            // sanitize alike replace each other.
            String safeName = parsed.name.replaceAll("[^A-Za-z0-9._-]", "_");
            String folder = "driver_" + (safeName.length() > 64 ? safeName.substring(0, 64) : safeName);
            File target = new File(installedDir(context), folder);
            installedDir(context).mkdirs();
            // If the folder being replaced is the current pick, the pick is cleared first and set
            // again further down.
            Driver previous = selected(context);
            if (previous != null && previous.folder.equals(folder)) select(context, null);
            AppFiles.deleteRecursively(target);
            // renameTo reports failure by returning false rather than throwing, hence the explicit
            // check.
            if (!staging.renameTo(target)) throw new IOException("could not move the driver into place");
            Driver installedDriver = new Driver(folder, parsed.name, parsed.library);
            // Selecting at once also marks the new driver unproven for its first start.
            select(context, installedDriver);
            return installedDriver;
        } finally {
            AppFiles.deleteRecursively(staging);
        }
    }

    // Called before the game starts. Unpacks the hook libraries from the assets and exports the
    // variables the hook reads; the directories end with a slash. Without a selected driver the
    // variables stay unset.
    static void applyToGame(Context context) throws IOException, ErrnoException {
        // Cleared first so that values from an earlier start in this process don't survive when no
        // driver applies now.
        for (String variable : new String[]{"DRIVER_DIR", "DRIVER_LIB", "HOOK_DIR", "TMP_DIR"}) {
            Os.unsetenv("WIICOMPILED_GPU_" + variable);
        }
        // On a device that isn't detected as Qualcomm, a stored pick is ignored but kept.
        Driver driver = supported() ? selected(context) : null;
        if (driver == null) return;

        // A second start while still unproven means the last one died before proving the driver.
        if (unproven(context).exists()) {
            // Example sequence: select creates unproven. Start 1 finds no started marker and
            // creates one. If the game dies before markProven, start 2 sees both markers and
            // reverts. A proven driver has neither marker, so this block is skipped.
            if (started(context).exists()) {
                // Revert, and leave a mark for the frontend to explain why.
                select(context, null);
                // Created after select because select does not touch failed; takeFailure later
                // consumes it.
                failed(context).createNewFile();
                return;
            }
            // Created before the game runs, so a death at any point before markProven is caught on
            // the next start.
            started(context).createNewFile();
        }

        // Unpacked fresh on every start, through a temporary file.
        File hooks = new File(root(context), "hooks");
        hooks.mkdirs();
        // Each library is copied to name.new and then renamed, so a copy that throws leaves the
        // previous dst file untouched.
        for (String name : new String[]{"libadrenotools.so", "libhook_impl.so", "libmain_hook.so"}) {
            File dst = new File(hooks, name);
            File staging = new File(hooks, name + ".new");
            try (InputStream in = context.getAssets().open("gpu_hooks/" + name);
                 OutputStream out = new FileOutputStream(staging)) {
                AppFiles.copy(in, out);
            }
            if (!staging.renameTo(dst)) throw new IOException("could not unpack " + name);
        }
        File tmp = new File(root(context), "tmp");
        tmp.mkdirs();

        Os.setenv("WIICOMPILED_GPU_DRIVER_DIR", new File(installedDir(context), driver.folder).getPath() + "/", true);
        // A bare file name relative to DRIVER_DIR; read has already ensured it contains no "/".
        Os.setenv("WIICOMPILED_GPU_DRIVER_LIB", driver.library, true);
        Os.setenv("WIICOMPILED_GPU_HOOK_DIR", hooks.getPath() + "/", true);
        Os.setenv("WIICOMPILED_GPU_TMP_DIR", tmp.getPath() + "/", true);
    }

    // The driver has run for PROVEN_AFTER_MS: later deaths are no longer held against it.
    static void markProven(Context context) {
        // With both markers gone, later calls to applyToGame skip crash tracking until the next
        // select.
        unproven(context).delete();
        started(context).delete();
    }

    // True once after a driver was reverted for dying during an unproven start.
    static boolean takeFailure(Context context) {
        // File.delete returns true only when the marker existed and was removed, so each revert is
        // reported once.
        return failed(context).delete();
    }

    /**
     * Returns null when meta.json is missing or unparsable, when libraryName is absent (getString
     * throws JSONException), when the name contains "/", or when no regular file by that name
     * exists in the folder.
     */
    private static Driver read(File folder) {
        String text = readText(new File(folder, "meta.json"));
        if (text == null) return null;
        try {
            JSONObject meta = new JSONObject(text);
            String library = meta.getString("libraryName");
            if (library.contains("/") || !new File(folder, library).isFile()) return null; // must be top-level and present
            return new Driver(folder.getName(), meta.optString("name", library), library);
        } catch (JSONException broken) {
            return null;
        }
    }

    /**
     * Any IOException, including a missing file, becomes null. Trimming drops a trailing newline
     * left by hand editing.
     */
    private static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException missing) {
            return null;
        }
    }
}
