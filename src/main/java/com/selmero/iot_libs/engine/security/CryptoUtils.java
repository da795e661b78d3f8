/*
 * Hashes device details into hex text and decrypts hex-encoded AES content. getDeviceDigest joins
 * four DeviceInfo fields and runs digestHex twice, so the result is the digest of the first
 * digest's hex string. decryptAes turns hex into bytes with hexToBytes and charToHexValue, then
 * decryptBytes uses the key string's bytes directly as the AES key. Exceptions from hashing and
 * decryption are printed rather than thrown.
 */
package com.selmero.iot_libs.engine.security;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Bytes of the algorithm name passed to MessageDigest.getInstance in digestHex.
     */
    public final static byte[] digestName = {0x4D, 0x44, 0x35};

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 功能：将ASCII码为十六进制的字符转为对应的数值。
     * <p>
     * 只接受大写字符，如字母‘F’的ASCII码为十六进制的46，
     * 因此将‘F’作为方法的输入，结果为15（十进制）。
     *
     * @return 字符对应的数值（十进制）
     * @throws IllegalArgumentException 当字符不在0-F之间将抛出
     */
    private static int charToHexValue(char hexDigit) {
        // Only uppercase digits are handled here; hexToBytes uppercases its input first, so
        // lowercase hex still parses.
        if (hexDigit >= '0' && hexDigit <= '9') {
            return hexDigit - '0';
        }
        if (hexDigit >= 'A' && hexDigit <= 'F') {
            return hexDigit - 'A' + 10;
        }
        throw new IllegalArgumentException();
    }

    /**
     * 计算设备信息的摘要
     */
    public static String getDeviceDigest(OtaEntity oe) {
        // Stays empty when anything below throws, for example when the entity or its DeviceInfo is
        // null.
        String tmp = "";
        try {
            DeviceInfo deviceInfo = oe.getDeviceInfo();
            String lastModel = deviceInfo.models;
            String lastDeviceType = deviceInfo.deviceType;
            String lastOem = deviceInfo.oem;
            String lastPlatform = deviceInfo.platform;

            String strHexMd5 = lastModel + lastDeviceType + lastOem
                    + lastPlatform;
            String model16 = new String(strHexMd5.getBytes());
            String md5Hex = digestHex(new String(model16));
            // Hashes the hex text of the first digest, not its raw bytes.
            tmp = digestHex(md5Hex);

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return tmp;
    }

    /**
     * 获取摘要字符
     *
     * @param str 　原始字符
     */
    public static String digestHex(String str) {
        String resultString = null;
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(new String(digestName));
            digest.update(str.getBytes());
            byte digestBytes[] = digest.digest();

            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < digestBytes.length; i++) {
                // Bytes are signed, so -1 becomes 255 here; values under 16 get a leading zero,
                // giving two lowercase hex characters per byte, such as 5 becoming "05".
                int temp = digestBytes[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(temp));
            }

            resultString = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return resultString;
    }

    /**
     * 解密动作; null when the content is empty or does not decrypt with the key.
     */
    public static String decryptAes(String key, String content) {
        // A null content or key throws here instead of returning null, and non-hex characters
        // throw IllegalArgumentException from charToHexValue.
        byte[] bContent = decryptBytes(hexToBytes(content), key.getBytes(), "AES");
        return bContent == null ? null : new String(bContent);
    }

    private static byte[] decryptBytes(byte[] encrypted, byte[] raw, String tag) {
        byte[] original = null;
        if (encrypted == null || encrypted.length == 0 || raw == null || raw.length == 0) {
            return original;
        }
        try {
            // The key bytes are used unchanged, so a key whose byte length is not 16, 24 or 32
            // fails in init and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(raw, tag);
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 初始化
            original = cipher.doFinal(encrypted);
        } catch (Throwable ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return original;
    }

    private static byte[] hexToBytes(String hex) {
        int hByte = 2;
        int len = hex.length();
        if ((len % hByte) != 0) {
            // Odd-length input gets a leading zero, so "abc" becomes "0ABC" and parses to 0x0A,
            // 0xBC.
            hex = '0' + hex;
            len++;
        }
        char[] hexChars = hex.toUpperCase().toCharArray();
        byte[] bytes = new byte[len >> 1];
        int max = len - 1;
        for (int i = 0; i < max; i += hByte) {
            bytes[i >> 1] = (byte) (charToHexValue(hexChars[i]) << 4 | charToHexValue(hexChars[i + 1]));
        }
        return bytes;
    }

}
