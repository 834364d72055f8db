/*
 * Hashes a password with MD5 and formats the digest as a hex string, so equal passwords always
 * give the same 32-character text.
 */
package com.galledex.iball.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of a password before it is sent: MD5 of its UTF-8 bytes as 32 lower-case hex
 * digits, so "123456" gives "e10adc3949ba59abbe56e057f20f883e".
 */
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from widening to long hex. %02x keeps the
                // leading zero, so byte 0x0e gives "0e" rather than "e".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a checked exception that is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
