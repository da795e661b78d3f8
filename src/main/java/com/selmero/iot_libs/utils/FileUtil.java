package com.selmero.iot_libs.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * @return whether path is a directory now, made with its parents when missing
     */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Whether the file's MD5 is md5 (hex, either case); false without a file or a digest.
     */
    public static boolean validateFile(String path, String md5) {
        if (TextUtils.isEmpty(md5) || !new File(path).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    public static boolean fileRename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Makes the file readable by all, e.g. by the package installer.
     */
    public static boolean chmod(String path) {
        return new File(path).setReadable(true, false);
    }
}
