/*
 * Base for the game tests. Before each test it routes System.out into a buffer, starts a
 * StubServer on the port of BPConstant.BP_PATH_LOGIN, sets up Game.GameActivity and waits until
 * the game has heard "0 init success". After each test it stops the server and restores
 * System.out. Subclasses read what the server printed through console() and sign in through
 * login().
 */
package com.exam.example;

import com.bp.sdkplatform.constant.BPConstant;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Starts the game as the example does, with the server stand-in, and reads the server's console. */
public abstract class GameHost {
    protected StubServer server;
    protected ActivityController<Game.GameActivity> controller;
    protected Game.GameActivity game;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startGame() throws Exception {
        stdout = System.out;
        // StubServer prints its messages to System.out, so the swap comes before the server starts
        // and catches all of them.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        server = new StubServer(new URL(BPConstant.BP_PATH_LOGIN).getPort());
        controller = Robolectric.buildActivity(Game.GameActivity.class).setup();
        game = controller.get();
        Game.runUntil(() -> game.heard.contains("0 init success"));
    }

    @After
    public void stopGame() {
        server.stop();
        System.setOut(stdout);
    }

    protected String console() {
        return new String(console.toByteArray(), StandardCharsets.UTF_8);
    }

    protected void login() throws InterruptedException {
        game.user.login();
        Game.runUntil(() -> game.user.isLogined());
    }
}
