// Stand-in for the app's native library (libhen), which is not in the sources: decode and m11
// give the bytes back as they came (the stand-in servers send them plain); md5 is the real digest.
package com.lornelix.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NativeHenUtil {
    public static byte[] decode(byte[] bytes) {
        return bytes;
    }

    public static byte[] m11(byte[] bytes) {
        return bytes;
    }

    public static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
