/*
 * Static file helpers built on java.io streams: creating files with their parent directories,
 * copying through writeStream, deleting regular files, and MD5 hashing in two forms. Most methods
 * report failure as false or null after printing the stack trace, instead of throwing. createFile
 * and mkdirs sit under copying and writing, so a target's missing parent directories are made
 * first, and writeStream takes over and closes the input stream it is given.
 */
package com.selmero.fota_demo_iot.utils;

import com.selmero.log.Logger;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * Indexed by a 4-bit value from 0 to 15, giving uppercase digits.
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static String toHex(byte[] data) {
        String fileMd5 = null;
        // Null or empty input gives null, not "".
        if (data != null && data.length > 0) {
            // Two chars per byte, so the 16 bytes of an MD5 give 32 chars.
            char[] result = new char[data.length << 1];

            // j advances twice per byte, so each byte fills two chars. For example, {0x1F, 0xA0}
            // gives "1FA0" in uppercase.
            for (int i = 0, j = 0; i < data.length; i++, j++) {
                // Masking with 0xF0 before the unsigned shift keeps the high nibble in 0 to 15
                // even for negative bytes; 0xA0 gives 0xA0 >>> 4 = 10, which maps to A.
                result[j++] = HEX_CHARS[(0xF0 & data[i]) >>> 4];
                result[j] = HEX_CHARS[0x0F & data[i]];
            }
            fileMd5 = new String(result);
        }
        return fileMd5;
    }

    /**
     * Varargs, so callers close several resources in one call; a null array is ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        // Null entries are skipped. An IOException from one close does not stop the rest from
        // being closed.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean createFile(final File file) {
        boolean result = false;
        if (file != null) {
            if (file.exists()) {
                // An existing path counts as success only if it is a regular file.
                result = file.isFile();
            } else if (mkdirs(file.getAbsoluteFile().getParentFile().getAbsolutePath())) {
                try {
                    result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean copyFile(File fromFile, File toFile) {
        return copyFileInternal(fromFile, toFile, false);
    }

    /**
     * copyFile calls this with move false; with move true the source is deleted after a successful
     * copy, and a failed delete makes the whole result false.
     */
    private static boolean copyFileInternal(final File fromFile, final File toFile, final boolean move) {
        boolean result = false;
        if (fromFile != null && toFile != null) {
            // An existing target file is never overwritten; the copy just returns false.
            if (fromFile.exists() && fromFile.isFile() && !(toFile.exists() && toFile.isFile())) {
                if (mkdirs(toFile.getAbsoluteFile().getParentFile().getAbsolutePath())) {
                    try {
                        // The FileInputStream is handed to writeStream, which closes it on every
                        // path, so no close is needed here.
                        result = writeStream(toFile, new FileInputStream(fromFile), false);
                        // The source is deleted only after the full copy succeeded.
                        if (result && move) {
                            result = deleteFile(fromFile);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static boolean writeStream(File file, InputStream is, boolean append) {
        boolean result = false;
        // createFile must succeed first, so the parent directories exist before the
        // FileOutputStream opens; append false writes from the start of the file.
        if (file != null && is != null && createFile(file)) {
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(file, append));
                // Copies in 1 KiB chunks; read returns -1 only at end of stream, and each write
                // uses the count actually read, so a short final read writes no stale bytes.
                byte[] b = new byte[1024];
                int d;
                while ((d = is.read(b, 0, b.length)) != -1) {
                    out.write(b, 0, d);
                }
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                // The input stream is closed here whether or not the copy succeeded.
                closeQuietly(is, out);
            }
        } else {
            // The input is closed even when nothing is written, so the caller never has to close
            // it.
            closeQuietly(is);
        }
        return result;
    }

    public static boolean mkdirs(String dir) {
        boolean result = false;
        if (!isBlank(dir)) {
            File f = new File(dir);
            if (f != null) {
                // An existing path that is not a directory gives false.
                result = f.exists() ? f.isDirectory() : f.mkdirs();
            }
        }
        return result;
    }

    public static String md5Hex(File file) {
        // Uppercase hex of md5Digest; null when the file is null or unreadable, since toHex maps
        // null to null.
        return toHex(md5Digest(file));
    }

    public static String md5Hex(String filePath) {
        // This overload hashes through md5HexLowerCase and yields lowercase hex, while
        // md5Hex(File) yields uppercase.
        return md5HexLowerCase(isBlank(filePath) ? null : new File(filePath));
    }

    /**
     * Null, empty or all-whitespace input counts as blank.
     */
    private static boolean isBlank(String cs) {
        int strLen;
        if (cs != null && (strLen = cs.length()) != 0) {
            for (int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public static byte[] md5Digest(File file) {
        byte[] result = null;
        if (file != null) {
            // Reads in 256 KiB chunks; DigestInputStream updates the digest as bytes pass through,
            // so the loop body is empty.
            final int BUFFER = 1024 * 256;
            DigestInputStream digestInputStream = null;
            try {
                digestInputStream = new DigestInputStream(new FileInputStream(file),
                        MessageDigest.getInstance("MD5"));
                final byte[] buffer = new byte[BUFFER];
                while (digestInputStream.read(buffer) > 0);
                final MessageDigest md = digestInputStream.getMessageDigest();
                // digest() finishes the hash and gives 16 bytes.
                result = md.digest();
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(digestInputStream);
            }
        }
        // The result is null if the file is null or can't be read.
        return result;
    }

    public static String md5HexLowerCase(File file) {
        String fileMd5 = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null file throws here, gets caught, and makes the method return null.
            fileInputStream = new FileInputStream(file);
            final int BUFFER = 1024 * 256;
            byte buffer[] = new byte[BUFFER];
            int len;

            if (fileInputStream != null && messageDigest != null) {
                while ((len = fileInputStream.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                byte[] b = messageDigest.digest();
                if (b != null) {
                    StringBuffer sb = new StringBuffer();
                    for (int ii = 0; ii < b.length; ii++) {
                        // Masking with 0xff makes the byte unsigned, so -1 becomes ff rather than
                        // ffffffff.
                        String tmp = Integer.toHexString(0xff & b[ii]);
                        if (tmp != null && sb != null) {
                            // A single digit is zero-padded, so 0x0a becomes "0a" and the hash
                            // stays 32 chars.
                            if (1 == tmp.length())
                                sb.append("0");
                            sb.append(tmp);
                        } else {
                            return null;
                        }
                    }
                    fileMd5 = sb.toString();
                    int mpendingLen = 32 - fileMd5.length();
                    for (int ii = 0; ii < mpendingLen; ii++) {
                        fileMd5 = "0" + fileMd5;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing file, is logged and leaves fileMd5 null.
            Logger.log("FileUtil","getFileMD5, Exception " + e.toString());
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileMd5;
    }

    public static boolean deleteFile(final File file) {
        // A missing file counts as deleted, but a directory is never deleted and gives false.
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }
}
