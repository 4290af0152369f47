/*
 * Triple-DES helpers in ECB mode with PKCS5 padding. doEncryption turns UTF-8 text into
 * AndroidBase64 text, and decryption reverses it given the same key string. Both derive a 24-byte
 * key through GetKeyAsBytes. decryptF instead works on raw bytes with a key and cipher supplied by
 * the caller.
 */
package com.dorbetor.intecom.vtc.util;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TribleDes {

    /**
     * Throws on any failure, unlike decryption, which returns null. A null plainText or
     * encryptionKey raises NullPointerException.
     */
    public String doEncryption(String plainText, String encryptionKey) throws Exception
    {
        // generate a 24-byte key

        Cipher cipher = Cipher.getInstance ("DESede/ECB/PKCS5Padding");
        byte[] arrayBytes = GetKeyAsBytes(encryptionKey);
        SecretKey key = new SecretKeySpec (arrayBytes, "DESede");
        cipher.init (Cipher.ENCRYPT_MODE, key);
        byte[] plainTextBytes = plainText.getBytes ("UTF-8");
        byte[] buf = cipher.doFinal (plainTextBytes);
        return AndroidBase64.encode (buf);
    }

    /**
     * Copies the low byte of each of the first 24 characters and leaves the remaining bytes zero.
     * For example, "abc" gives 0x61 0x62 0x63 followed by 21 zero bytes, and characters past the
     * 24th are dropped.
     */
    public byte[] GetKeyAsBytes(String myKey)
    {
        byte[] myKeyAsBytes = new byte[24];

        for (int i=0; i<myKey.length(); i++)
        {
            if (i >= 24)
                break;
            myKeyAsBytes[i] = (byte)myKey.charAt(i);
        }
        return myKeyAsBytes;
    }

    /**
     * Uses the caller's cipher as given and decodes the result with the platform default charset,
     * not UTF-8.
     */
    public static String decryptF(byte[] code, Key key, Cipher cipher)
            throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal(code);
        return new String(decrypted);
    }

    /**
     * Returns null for null input and for any failure, such as a wrong key, bad padding or
     * undecodable text, after printing the stack trace.
     */
    public String decryption(String codedText, String encryptionKey) throws Exception
    {
        // generate a 24-byte key

        try {
            Cipher cipher = Cipher.getInstance ("DESede/ECB/PKCS5Padding");

            if (codedText == null)
                return null;
            byte[] arrayBytes = GetKeyAsBytes(encryptionKey);
            SecretKey key = new SecretKeySpec (arrayBytes, "DESede");
            cipher.init (Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = AndroidBase64.decode(codedText);
            byte[] buf = cipher.doFinal (plainTextBytes);

            return new String(buf, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
