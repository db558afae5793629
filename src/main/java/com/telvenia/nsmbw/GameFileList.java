/*
 * Finds which game files are absent under a root directory by checking three fixed system files
 * and then walking the file table in sys/fst.bin. When every system file exists, missing reads the
 * table, takes the entry count from the root entry, and checks each file entry's path under
 * "files" on disk. An unreadable or malformed table is reported as sys/fst.bin itself.
 */
package com.telvenia.nsmbw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the game's file table to learn which files must already exist under the game root.
 */
final class GameFileList {
    static final String[] SYSTEM_FILES = {"sys/boot.bin", "sys/main.dol", "sys/fst.bin"};

    private GameFileList() {
    }

    /**
     * Returns missing paths relative to root. Stops checking table entries once limit paths are
     * collected, so a limit of zero or less checks none.
     */
    static List<String> missing(final File root, final int limit) {
        final List<String> missing = new ArrayList<>();
        for (final String path : SYSTEM_FILES) {
            if (!new File(root, path).isFile()) {
                missing.add(path);
            }
        }
        if (!missing.isEmpty()) {
            return missing;
        }

        final byte[] fst;
        try {
            fst = read(new File(root, "sys/fst.bin"));
        } catch (final IOException exception) {
            missing.add("sys/fst.bin");
            return missing;
        }
        if (fst.length < 12) {
            missing.add("sys/fst.bin");
            return missing;
        }

        // The root entry's third word is the total entry count, including the root; each entry is
        // 12 bytes.
        final int count = be32(fst, 8);
        if (count <= 0 || (long) count * 12 > fst.length) {
            missing.add("sys/fst.bin");
            return missing;
        }
        // Names start right after the entries, so with count 3 the string table begins at byte 36.
        final int strings = count * 12;
        final String[] parents = new String[count + 1];
        final int[] ends = new int[count + 1];
        parents[0] = "files";
        ends[0] = count;
        int parent = 0;
        // The parents and ends arrays act as a stack of open directories.
        for (int index = 1; index < count && missing.size() < limit; index++) {
            // Leaves any directory whose end index has been reached before placing the current
            // entry.
            while (parent > 0 && index >= ends[parent]) {
                parent--;
            }
            final int entry = index * 12;
            final int type = be32(fst, entry);
            final int offset = 0x00ffffff & type;
            final String name = name(fst, strings + offset);
            // A null path under an invalid name is pushed for a directory, so its whole subtree is
            // skipped.
            final String child = parents[parent] == null || name == null ? null : parents[parent] + "/" + name;
            // A non-zero top byte marks a directory; its third word is the index past its last entry.
            if (type >>> 24 != 0) {
                parents[++parent] = child;
                ends[parent] = Math.min(count, be32(fst, entry + 8));
            } else if (child != null && !new File(root, child).isFile()) {
                missing.add(child);
            }
        }
        return missing;
    }

    /**
     * Reads a zero-terminated name, or to the array end if no terminator is found, rejecting names
     * that could escape or break a path.
     */
    private static String name(final byte[] fst, final int index) {
        if (index < 0 || index >= fst.length) {
            return null;
        }
        int end = index;
        while (end < fst.length && fst[end] != 0) {
            // Bytes 0x80 and above are negative as Java bytes, so they are rejected too.
            if (fst[end] < 32) {
                return null;
            }
            end++;
        }
        final String name = new String(fst, index, end - index, StandardCharsets.US_ASCII);
        return name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 ? null : name;
    }

    private static byte[] read(final File file) throws IOException {
        final long length = file.length();
        // Caps the table at 64 MiB, so the cast to int cannot overflow.
        if (length > 64 * 1024 * 1024) {
            throw new IOException("too big");
        }
        final byte[] data = new byte[(int) length];
        try (final InputStream input = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                final int read = input.read(data, offset, data.length - offset);
                if (read <= 0) {
                    throw new IOException("short");
                }
                offset += read;
            }
        }
        return data;
    }

    /**
     * Big-endian read; the caller must keep offset plus 3 inside the array.
     */
    private static int be32(final byte[] data, final int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
