/*
 * Static helpers for the downloader: directory and free-space checks that accept paths not created
 * yet, a content-length lookup, an item's path pieces, and the mark-file text format. saveProgress
 * and readProgress are inverses, turning segments into done and missing ranges and back into
 * DownloadProgress records.
 */
package com.selmero.download;

import com.selmero.download.model.DownloadProgress;
import com.selmero.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * File and size helpers of the downloader.
 */
public final class DownloadUtils {
    static final String TAG = "DownloadUtils";

    private DownloadUtils() {
    }

    // The file itself or its nearest ancestor that exists, null if none does.
    private static File existing(File file) {
        // With only /a present, /a/b/c.bin resolves to /a.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file;
    }

    /**
     * A directory not made yet counts as writable when the nearest existing ancestor is.
     */
    static boolean isDirWritable(String dirPath) {
        File dir = existing(new File(dirPath));
        return dir != null && dir.canWrite();
    }

    /**
     * Content length of url, -1 when it fails or the server does not tell it.
     */
    public static long fetchContentLength(String url) {
        // ContentLengthFetcher's call result is unboxed through Number to a long.
        return ((Number) new ContentLengthFetcher(url).call()).longValue();
    }

    /**
     * Free bytes of the volume that path is on, -1 when unknown.
     */
    static long getAvailableSpace(String path) {
        File file = existing(new File(path));
        return file == null ? -1 : file.getUsableSpace();
    }

    static void prepareFileDir(DownloadInfo model) {
        // mkdirs also creates missing ancestors, e.g. both b and c for /a/b/c/x.bin.
        new File(model.file_path).getParentFile().mkdirs();
    }

    static String getFileDir(DownloadInfo model) {
        return new File(model.file_path).getParent();
    }

    static String getFileName(DownloadInfo model) {
        return new File(model.file_path).getName();
    }

    /**
     * Writes the parts of the segments into the mark file, one "start end status" line each.
     */
    static void saveProgress(DownloadInfo model, List<DownloadSegment> segments) {
        // PrintWriter on a File truncates it, so each save replaces the previous records.
        try (PrintWriter out = new PrintWriter(ThreadGenerator.getMarkFile(model))) {
            for (DownloadSegment s : segments) {
                // Up to two lines per segment: start 0, length 1000 and 400 bytes stored give "0
                // 400 1" and "400 1000 0"; a finished segment writes only the first, an untouched
                // one only the second.
                long end = s.start + s.getDownloaded();
                if (end > s.start) out.println(s.start + " " + end + " 1");
                if (end < s.start + s.length) out.println(end + " " + (s.start + s.length) + " 0");
            }
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The records saveProgress wrote, empty when there are none or the file is gone.
     */
    static List<DownloadProgress> readProgress(DownloadInfo model) {
        List<DownloadProgress> saved = new ArrayList<>();
        File mark = ThreadGenerator.getMarkFile(model);
        // Without the data file, ranges marked 1 would name bytes that no longer exist, so the
        // mark is ignored.
        if (!mark.exists() || !new File(model.file_path).exists()) {
            return saved;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(mark))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(" ");
                saved.add(new DownloadProgress(Long.parseLong(f[0]), Long.parseLong(f[1]),
                        Integer.parseInt(f[2]), model.file_path));
            }
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }
        return saved;
    }
}
