package com.dorbetor.intecom.vtc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorbetor.intecom.vtc.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void preferenceKeepsAndRemovesValue() {
        Context context = RuntimeEnvironment.getApplication();
        Common.getPreferenceUtil(context).setValueString(VTCString.USER_NAME, "player1");
        PreferenceUtil again = Common.getPreferenceUtil(context);
        assertEquals("player1", again.getValueString(VTCString.USER_NAME));
        again.removeValueString(VTCString.USER_NAME);
        assertEquals("", Common.getPreferenceUtil(context).getValueString(VTCString.USER_NAME));
    }

    @Test
    public void configGivesApiUrlAndNullForMissingKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18080", Common.getConfigValue(context, VTCString.CONFIG_API_URL));
        assertNull(Common.getConfigValue(context, "NO_SUCH_KEY"));
    }
}
