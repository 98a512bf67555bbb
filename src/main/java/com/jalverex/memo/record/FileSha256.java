/*
 * Streams a file through SHA-256 in 8 KB reads and returns the digest as 64 lowercase hex
 * characters; IO and digest errors propagate to the caller.
 */
package com.jalverex.memo.record;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/** 本地文件 SHA-256（hex 小写），与 {@code prepare.checksum_sha256} 对齐。 */
final class FileSha256 {
    private FileSha256() {
    }

    public static String of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[8192];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a", and negative bytes print as
            // two-digit unsigned values.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
