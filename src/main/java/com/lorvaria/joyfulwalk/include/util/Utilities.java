package com.lorvaria.joyfulwalk.include.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * What every signed request carries: the timestamps (seconds since the epoch), a one-off nonce
 * and the sign made from those two; and the password as it is sent, never in plain text.
 * sign = MD5 hex of (timestamps + nonce); password = SHA-256 hex of the password.
 */
public class Utilities {
    private static final SecureRandom RANDOM = new SecureRandom();

    public String getTimestamps() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public String generateNonce() {
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    public String generateSign(String timestamps, String nonce) {
        return digest("MD5", timestamps + nonce);
    }

    public String encryptPassword(String password) {
        return digest("SHA-256", password);
    }

    private static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
