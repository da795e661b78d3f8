/*
 * Small file helpers for a downloaded package: making its folder, checking its MD5, renaming it
 * and making it readable to other users.
 */
package com.selmero.iot_libs.utils;

import android.text.TextUtils;

import com.selmero.download.net.impl.Md5FileVerifier;

import java.io.File;

public class FileUtil {

    /**
     * @return whether path is a directory now, made with its parents when missing
     */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        // An existing plain file at path gives false and is left untouched.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Whether the file's MD5 is md5 (hex, either case); false without a file or a digest.
     */
    public static boolean validateFile(String path, String md5) {
        // Short-circuits: no digest is computed for an empty md5 or for a path that is not a
        // regular file.
        return !TextUtils.isEmpty(md5) && new File(path).isFile() && Md5FileVerifier.INSTANCE.verify(path, md5);
    }

    public static boolean fileRename(String from, String to) {
        // renameTo reports failure by returning false, not by throwing.
        return new File(from).renameTo(new File(to));
    }

    /**
     * Makes the file readable by all, e.g. by the package installer.
     */
    public static boolean chmod(String path) {
        return new File(path).setReadable(true, false);
    }
}
