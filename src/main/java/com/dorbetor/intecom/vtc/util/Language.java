package com.dorbetor.intecom.vtc.util;

/**
 * A language the SDK's screens offer; id is its place in LanguageUtil.getLanguageData.
 */
public class Language {
    /**
     * id equals the index in getLanguageData: 0 is Vietnamese, 1 is English.
     */
    private int id;
    private String name;
    private String code;

    public Language(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
