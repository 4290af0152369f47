/*
 * Checks that a string saved through Common.getPreferenceUtil can be read back through a later
 * call for the same context, and that after removeValueString the value reads as an empty string,
 * not null.
 */
package com.dorbetor.intecom.vtc.common;

import static org.junit.Assert.assertEquals;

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
}
