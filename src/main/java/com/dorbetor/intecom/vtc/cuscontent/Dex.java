package com.dorbetor.intecom.vtc.cuscontent;

/**
 * One record per APK entry whose name contains ".dex": the entry name plus its SHA-256 as
 * upper-case hex, as built by Function.getFile.
 */
public class Dex {
    public String Name;
    public String hashDex;

    /**
     * Instantiates a new Dex.
     *
     * @param Name     the name
     * @param hashDex the hash dex
     */
    public Dex(String Name, String hashDex) {
        this.Name = Name;
        this.hashDex = hashDex;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return Name;
    }

    /**
     * Gets hash dex.
     *
     * @return the hash dex
     */
    public String getHashDex() {
        return hashDex;
    }
}
