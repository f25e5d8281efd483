package com.apptimize;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void setupAndRead() throws Exception {
        ShadowLog.stream = System.out;
        ApptimizeOptions o = new ApptimizeOptions();
        o.setServerBaseUrl("http://127.0.0.1:1");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", o);
        assertNotNull(Apptimize.instance);
        ApptimizeVar<String> v = ApptimizeVar.createString("v", "d");
        assertEquals("d", v.value());
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(500);
    }
}
