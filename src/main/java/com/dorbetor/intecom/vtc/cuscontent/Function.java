/*
 * Computes SHA-256 digests as uppercase hex and uses them to fingerprint the installed app: a
 * package's signing certificate, a version label, and selected entries inside the app's own APK.
 * The hashing helpers chain a byte digest into bin2hex, and the JarFile overload first buffers an
 * entry through getBytes. Methods that query packages or the APK use the Context given to the
 * constructor. getFile publishes its results by writing static fields of VTCString instead of
 * returning them.
 */
package com.dorbetor.intecom.vtc.cuscontent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorbetor.intecom.vtc.common.VTCString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * The type Function.
 */
public class Function
{
    public Context context;

    public Function(Context context){
        this.context = context;
    }
    /**
     * Encodes the text with the platform default charset before hashing, so for non-ASCII text the
     * digest depends on that charset.
     */
    public byte[] sha256Enc(String plainText) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        return md.digest(plainText.getBytes());
    }

    public byte[] sha256Enc(byte[] bytes) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        return md.digest(bytes);
    }
    public String sha256ToHex(String plainText) throws NoSuchAlgorithmException
    {
        return bin2hex(sha256Enc(plainText));
    }


    public String sha256ToHex(byte[] bytes) throws NoSuchAlgorithmException
    {
        return bin2hex(sha256Enc(bytes));
    }

    /**
     * Buffers the whole entry in memory and returns its SHA-256 as uppercase hex; an IOException
     * is printed with the entry name and rethrown to the caller.
     */
    public String sha256Enc(JarFile jarFile, ZipEntry entry) throws NoSuchAlgorithmException, IOException {
        String content = "";

        try (InputStream is = jarFile.getInputStream(entry)) {

            // The entry's uncompressed size serves only as the read chunk size; getBytes keeps
            // reading until end of stream.
            int BUFFER_SIZE = (int) entry.getSize();
            byte[] bytes = getBytes(is, BUFFER_SIZE);
            content = sha256ToHex(bytes);
        } catch (IOException e) {
            System.out.println("Could not obtain class entry for " +
                    entry.getName());
            throw e;
        }

        return content;
    }


    /**
     * Get bytes byte [ ].
     *
     * @param in          the in
     * @param BUFFER_SIZE the buffer size for byte
     * @return the byte [ ]
     * @throws IOException the io exception
     */
    public byte[] getBytes(InputStream in, int BUFFER_SIZE) throws IOException {
        try (
                ByteArrayOutputStream out = new ByteArrayOutputStream()
        ) {
            byte[] buf = new byte[BUFFER_SIZE];
            // A read may fill less than the buffer, so only the i bytes actually read are copied;
            // the result length is the total read, not BUFFER_SIZE.
            for (int i = 0; (i = in.read(buf)) != -1; ) {
                out.write(buf, 0, i);
            }
            out.flush();
            return out.toByteArray();
        }
    }


    /**
     * byte array to hex string
     *
     * @param input the input
     * @return the string
     */
    static String bin2hex(byte[] input)
    {
        // BigInteger(1, ...) reads the bytes as a positive number, and a width of two digits per
        // byte keeps leading zeros: {0x0A, 0xFF} gives format %04X and value 2815, printed as
        // 0AFF.
        return String.format("%0" + (input.length * 2) + 'X', new BigInteger(1, input));
    }

    public String getSnt(String pkgName, boolean isEnc ) throws NoSuchAlgorithmException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used; toChars gives its hex text, returned as is or, when
        // isEnc is true, hashed again into a 64-character hex string.
        Signature signatrue = packageInfo.signatures[0];
        String snt = new String(signatrue.toChars());
        return isEnc ?  bin2hex(sha256Enc(snt)):snt;

    }

    public String getVersionName(String packageName)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Joins name and code with a slash, e.g. versionName 1.2 and versionCode 7 give 1.2/7.
        String version = packageInfo.versionName + "/" + packageInfo.versionCode;
        return version;
    }
    public void getFile() throws IOException {
        String path = "";
        path = context.getApplicationInfo().sourceDir;

        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
        Enumeration<JarEntry> enumEntries = jarFile.entries();
        ArrayList<Dex> arrayList = new ArrayList<Dex>();
        while (enumEntries.hasMoreElements()) {
            ZipEntry file = (ZipEntry) enumEntries.nextElement();

            // These are separate ifs on substrings, so every name containing .dex is hashed, and
            // if several libmono.so entries match one architecture the last one enumerated
            // overwrites the field.
            if (file.getName().contains(".dex")) {
                String hextext = sha256Enc(jarFile, file);
                Dex flag = new Dex(file.getName(),  hextext);
                arrayList.add(flag);
            }
            if (file.getName().contains("libmono.so") && file.getName().contains("armeabi")) {
                String hextext = sha256Enc(jarFile, file);
                VTCString.LIBARM = "armeabi: " +hextext;
            }
            if (file.getName().contains("libmono.so") && file.getName().contains("x86")) {
                String hextext = sha256Enc(jarFile, file);
                VTCString.LIBX86 = "x86: " +hextext;
            }
            if (file.getName().contains("Assembly-CSharp.dll")) {
                String hextext = sha256Enc(jarFile, file);
                VTCString.DLL = hextext;
            }

        }

        jarFile.close();
        for (Dex entry: arrayList) {
            // Pairs are appended as name:hash one after another, and since DEX is appended to, a
            // repeated call adds to the earlier result.
            VTCString.DEX += entry.getName()+":"+entry.getHashDex();
        }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException var) {
            var.printStackTrace();
        } catch (OutOfMemoryError var) {
            var.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
