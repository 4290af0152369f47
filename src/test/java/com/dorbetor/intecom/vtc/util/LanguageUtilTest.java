/*
 * Checks that LanguageUtil switches between the two listed languages, keeps the choice, updates
 * the resource locale and picks the toast text that matches.
 */
package com.dorbetor.intecom.vtc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {

    @Test
    public void changeLanguageIsKeptAndPicksTheText() {
        Context context = RuntimeEnvironment.getApplication();
        List<Language> languages = LanguageUtil.getLanguageData(context);
        // Language 0 is the default before any change; index 1 of the list is English.
        assertEquals(0, LanguageUtil.getCurrentLanguage(context).getId());

        LanguageUtil.changeLanguage(languages.get(1), context);
        assertEquals(1, LanguageUtil.getCurrentLanguage(context).getId());
        assertTrue(LanguageUtil.checkEnglish(context));
        // The change also sets the app resources' first locale to "en".
        assertEquals("en", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // makeText shows the English text while English is set, and the other text once language 0
        // is back.
        LanguageUtil.makeText(context, "Xin chào", "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        LanguageUtil.changeLanguage(languages.get(0), context);
        assertFalse(LanguageUtil.checkEnglish(context));
        LanguageUtil.makeText(context, "Xin chào", "Hello");
        assertEquals("Xin chào", ShadowToast.getTextOfLatestToast());
    }
}
