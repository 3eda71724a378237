/*
 * Computes the SHA-1 digest of a string and returns it as lowercase hexadecimal text. SHA1 encodes
 * the string to bytes, hashes them, and passes the 20-byte digest to convertToHex, which produces
 * 40 characters.
 */
package com.soltavex.nlpi.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1
{
    /**
     * Turns each byte into two hex digits, high nibble first. For example, 0x3C becomes "3c".
     */
    private static String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // The mask after the unsigned shift drops the sign-extended bits of a negative byte.
            // For example, -1 gives 15, which prints as 'f'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop runs twice, because two_halfs++ < 1 is true only on the first check.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String rule) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest sh = MessageDigest.getInstance("SHA-1");
        // Characters that ISO-8859-1 cannot represent are replaced before hashing, so distinct
        // inputs of that kind can yield the same hash.
        byte[] bytes = rule.getBytes("iso-8859-1");
        sh.update(bytes, 0, bytes.length);
        byte[] sha1hash = sh.digest();
        return convertToHex(sha1hash);
    }
}
