package com.dorbetor.intecom.vtc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationServiceTest {

    @Test
    public void tokenIsKeptThenBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        VTCString.GCM_ID = "sender-1";
        Intent start = new Intent(app, RegistrationService.class);
        Robolectric.buildService(RegistrationService.class, start).create().get().onHandleIntent(start);

        assertFalse(VTCString.DEVICE_TOKEN.isEmpty());
        assertEquals(VTCString.DEVICE_TOKEN, Common.getPreferenceUtil(app).getValueString("DeviceToken"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("intecom.vtc.sdk.devicetoken", sent.get(sent.size() - 1).getAction());
    }
}
