/*
 * Drives the crash plugin of a game started by GameHost and reads back from CrashReport what each
 * call handed over. That covers the user id, a numeric scene tag, and the pairs of a JSON scene
 * tag, whose nested object arrives as its JSON text. It also expects testJavaCrash to throw and
 * checks fixed version and supported-function answers.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.exam.example.GameHost;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashBuglyTest extends GameHost {
    @Test
    public void callsReachBugly() throws Exception {
        game.crash.setUserIdentifier("player-7");
        assertEquals("player-7", CrashReport.getUserId());

        game.crash.setUserSceneTag("12");
        assertEquals(12, CrashReport.getUserSceneTagId(game));

        game.crash.setUserSceneTag(new JSONObject("{\"level\":\"3\",\"map\":{\"id\":1}}"));
        assertEquals("3", CrashReport.getUserData(game, "level"));
        assertEquals("{\"id\":1}", CrashReport.getUserData(game, "map"));

        RuntimeException crash = assertThrows(RuntimeException.class, () -> game.crash.testJavaCrash());
        assertTrue(crash.getMessage().startsWith("This Crash create for Test!"));
    }

    @Test
    public void sceneTagMustBeAnInteger() {
        // A string scene tag must parse as an integer, so "x" must bring NumberFormatException out
        // to the caller.
        assertThrows(NumberFormatException.class, () -> game.crash.setUserSceneTag("x"));
    }

    @Test
    public void pluginFacts() {
        assertEquals("2.0.0_2.2.2", game.crash.getPluginVersion());
        assertEquals("2.2.2", game.crash.getSDKVersion());
        assertTrue(game.crash.isFunctionSupported("setUserSceneTag"));
        assertFalse(game.crash.isFunctionSupported("payForProduct"));
    }
}
