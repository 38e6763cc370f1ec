/*
 * Hashes a string to lowercase hexadecimal SHA-1. sha1 encodes the input as UTF-8 and digests it,
 * then convertToHex turns the 20 resulting bytes into 40 characters. Both checked exceptions from
 * the JDK calls are wrapped in Sha1Exception, so callers handle one checked exception type.
 */
package fr.obrerex.common.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A toolbox for SHA1 hashing.
 */
public final class Sha1 {

    private Sha1() {
        throw new UnsupportedOperationException();
    }

    /**
     * Return the String in SHA1.
     *
     * @param input The string to be hashed
     * @return The SHA1 String
     */
    public static String sha1(final String input) throws Sha1Exception {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A null input throws NullPointerException here, which is not wrapped.
            final byte[] inputBytes = input.getBytes("UTF-8");
            digest.update(inputBytes, 0, inputBytes.length);
            final byte[] sha1Hash = digest.digest();
            return convertToHex(sha1Hash);
        } catch (final NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new Sha1Exception(e);
        }
    }

    private static String convertToHex(final byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (final byte b : data) {
            // The byte is sign-extended to an int, so the mask is needed: for byte 0xAF (-81), the
            // shifted value ends in A, masking keeps 0xA and appends 'a', and the low nibble 0xF
            // then appends 'f', giving "af".
            int halfbyte = (b >>> 4) & 0x0F;
            int twoHalves = 0;
            // The loop body runs exactly twice: the check 0 < 1 allows a second pass and 1 < 1
            // stops it, so each byte yields two characters with the high nibble first.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (twoHalves++ < 1);
        }
        return buf.toString();
    }

    public static class Sha1Exception extends Exception {
        public Sha1Exception(final Throwable throwable) {
            super(throwable);
        }
    }
}
