/*
 * Persists string values in the app's package-named SharedPreferences file. Each value is
 * encrypted with AES in CBC mode under a fixed key and IV, and the ciphertext is stored as
 * lowercase hex. setValueString runs value → encrypt → bytesToHex → commit, and getValueString
 * reverses it with hexToBytes → decrypt → String. encrypt and decrypt each call initMCrypt first,
 * which rebuilds the cipher, key and IV fields, so those fields are fresh before every use. Any
 * failure during a read is swallowed and reported as "".
 */
package com.dorbetor.intecom.vtc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorbetor.intecom.vtc.common.Common;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PreferenceUtil {

    public static final String CHECK_FIRST_OPEN = "check_first_open";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String URL_INSTALL = "url_install";
    private SharedPreferences prefs = null;
    private Cipher cipher;
    private SecretKeySpec keyspec;
    private IvParameterSpec ivspec;
    private String iv = "fedcba9876543210";
    private String secretKey = "0123456789abcdef";

    /**
     * A context is needed: with null, prefs stays null and the other methods can't reach storage.
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public PreferenceUtil(Context con) {
        if (con != null)
            prefs = con.getSharedPreferences(con
                    .getApplicationInfo().packageName, 0);
    }

    /**
     * On any failure the key is removed instead, including the "Empty string" exception thrown for
     * a null or empty value. So storing "" clears the entry rather than saving it. commit() writes
     * synchronously.
     */
    public void setValueString(String key, String value) {
        Common.showLog("key " + key);
        try {
            String encrypted = bytesToHex(encrypt(value));
            prefs.edit().putString(key, encrypted).commit();
        } catch (Exception e) {
            e.printStackTrace();
            prefs.edit().remove(key).commit();
        }


    }
    public void removeValueString(String key) {

        prefs.edit().remove(key).commit();

    }

    /**
     * A missing key reads as "", which decrypt rejects, so the catch returns "". A stored value
     * that isn't valid hex ciphertext also ends as "". The empty-key log doesn't stop the decrypt
     * attempt.
     */
    public String getValueString(String key) {
        String value = "";
        try {
            String stored = prefs.getString(key, "").trim();
            if (TextUtils.isEmpty(stored))
                Common.showLog("Key empty: " + key);
            // new String uses the platform default charset, the same one text.getBytes() uses in
            // encrypt.
            value = new String(decrypt(stored));
        } catch (Exception e) {
        }

        return value;
    }


    /**
     * Each 16-character string gives 16 bytes, so the key is AES-128 and the IV matches the
     * 16-byte block. If getInstance fails, the error is only printed and cipher keeps its earlier
     * value. On the first call that value is null, so the following init throws inside the try of
     * encrypt or decrypt.
     */
    public void initMCrypt() {
        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rejects null or empty text before touching the cipher. Errors from init or doFinal are
     * rethrown as a plain Exception prefixed "[encrypt]". PKCS5 padding rounds the output up to a
     * multiple of 16: a 5-byte text gives 16 bytes, a 16-byte text gives 32.
     */
    public byte[] encrypt(String text) throws Exception {
        initMCrypt();
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            encrypted = cipher.doFinal(text.getBytes());

        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;

    }

    /**
     * Expects the hex produced by bytesToHex. A one-character string makes hexToBytes return null,
     * and doFinal then fails. That failure, a wrong length and bad padding all surface as an
     * Exception prefixed "[decrypt]".
     */
    public byte[] decrypt(String code) throws Exception {
        initMCrypt();
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            decrypted = cipher.doFinal(hexToBytes(code));

        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }

        return decrypted;

    }

    /**
     * Emits two lowercase hex digits per byte, zero-padded below 16, so {10, -1} gives "0a" + "ff"
     * = "0aff". Returns null for null input and "" for an empty array.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            String str = "";
            for (int i = 0; i < len; i++) {
                // The & 0xFF turns the signed byte into 0..255, so -1 becomes 255 (hex "ff")
                // rather than a negative value.
                if ((data[i] & 0xFF) < 16)
                    str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
                else
                    str = str + java.lang.Integer.toHexString(data[i] & 0xFF);

            }
            return str;
        }
    }

    /**
     * Inverse of bytesToHex. It reads len/2 pairs, so an odd trailing character is ignored. Fewer
     * than two characters gives null, and a non-hex pair throws NumberFormatException. "0aff"
     * parses to 10 and 255, which cast to bytes 10 and -1.
     */
    public static byte[] hexToBytes(String str) {


        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    /**
     * Appends spaces up to the next multiple of 16, and a length already on a multiple still gets
     * a full 16. So 5 characters become 16 and 16 characters become 32.
     */
    private static String padString(String source) {

        int paddingChar = 16 - source.length() % 16;
        for (int i = 0; i < paddingChar; i++) {
            source += " ";
        }
        return source;

    }
}
