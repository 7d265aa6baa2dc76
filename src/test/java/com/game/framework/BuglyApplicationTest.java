/*
 * Checks that Robolectric builds the application as BuglyApplication and that, by the time a test
 * runs, CrashReport already holds the app id 900000000.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuglyApplicationTest {
    @Test
    public void launchStartsBuglyWithTheManifestAppId() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuglyApplication);
        assertEquals("900000000", CrashReport.getAppID());
    }
}
