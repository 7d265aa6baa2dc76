/*
 * Checks under Robolectric that CallMethod.add sums its two arguments and that joinQQGroup refuses
 * before init. Once init has been given a set-up Activity, joinQQGroup must start a view intent
 * whose data ends with the key in its encoded k parameter and which carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.exam.callandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallMethodTest {
    @Test
    public void addReturnsTheSum() {
        assertEquals(5, CallMethod.add(2, 3));
    }

    @Test
    public void joinQQGroupStartsTheGroupIntentOnlyAfterInit() {
        // Before init has been given an Activity, the call must report false.
        assertFalse(CallMethod.joinQQGroup("key1"));

        CallMethod.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(CallMethod.joinQQGroup("key1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.getData().toString().endsWith("k%3Dkey1"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
