package com.dorbetor.intecom.vtc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's language: kept in SharedPrefs under LANGUAGE, Vietnamese until one is chosen.
 */
public class LanguageUtil {

    public static List<Language> getLanguageData(Context context) {
        return Arrays.asList(new Language(0, "Tiếng Việt", "vi"), new Language(1, "English", "en"));
    }

    public static Language getCurrentLanguage(Context context) {
        Language language = SharedPrefs.getInstance(context).get(SharedPrefs.LANGUAGE, Language.class);
        // Nothing saved yet gives Vietnamese, entry 0.
        return language == null ? getLanguageData(context).get(0) : language;
    }

    public static boolean checkEnglish(Context context) {
        // The match is by code, so any Language whose code is "en" counts as English.
        return "en".equals(getCurrentLanguage(context).getCode());
    }

    /** Keeps the choice and applies its locale to the context's resources. */
    public static void changeLanguage(Language language, Context context) {
        // Saved first, so getCurrentLanguage returns the new choice at once.
        SharedPrefs.getInstance(context).put(SharedPrefs.LANGUAGE, language);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(language.getCode()));
        // Only this context's resources get the new locale; text that is already shown is not
        // reloaded here.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows viText, or enText when the language is English. */
    public static void makeText(Context context, String viText, String enText) {
        makeText(context, checkEnglish(context) ? enText : viText);
    }
}
