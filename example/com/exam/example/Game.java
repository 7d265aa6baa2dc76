/*
 * The start: plays the hosts that are not rebuilt here, under Robolectric (the Android host): the
 * Unity game and its activity, the game framework's plugin loader and the BP SDK's account
 * manager, with the server stand-in of stubs/server. It takes the game's calls as lines on
 * standard input (see README.md) and prints what the game hears and sees.
 */
package com.exam.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.TYAccManagerViewsHelper;
import com.bp.sdkplatform.view.TYUpdatePhoneVerifyPhoneView;
import com.bp.sdkplatform.view.TYUpdatePhoneVerifyPwdView;
import com.exam.callandroid.CallMethod;
import com.game.framework.CrashBugly;
import com.game.framework.PluginWrapper;
import com.game.framework.UserNewBPSDK;
import com.game.framework.UserWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Running under RobolectricTestRunner gives play an emulated Android main looper, app resources
 * and shadows such as ShadowToast. The whole session is that one test.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {
    /** The game's (Unity's) activity: it joins the plugins and the account manager. */
    public static class GameActivity extends Activity {
        /**
         * Each result the user plugin reports through UserWrapper, stored as "code msg" in the
         * order it arrived. Only the listener set in onCreate adds to it.
         */
        public final List<String> heard = new ArrayList<>();
        /**
         * The user and crash plugins are built in onCreate with this activity. rebind is the view
         * at account-manager slot 3, and find looks views up inside it.
         */
        public UserNewBPSDK user;
        public CrashBugly crash;
        public TYUpdatePhoneVerifyPwdView rebind;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // PluginWrapper must hold this activity before anything reads
            // PluginWrapper.getContext, for example PluginHelper.getApplicationOrientation.
            PluginWrapper.init(this);
            // The listener is set before the plugins exist, so any result passed to
            // UserWrapper.onActionResult from then on is recorded and printed. UserWrapper drops
            // results while no listener is set.
            UserWrapper.setActionListener(new UserWrapper.UserActionListener() {
                @Override
                public void onActionResult(int code, String msg) {
                    heard.add(code + " " + msg);
                    System.out.println("game hears: " + code + " " + msg);
                }
            });
            user = new UserNewBPSDK(this);
            crash = new CrashBugly(this);
            // The FrameLayout stands for the account manager screen. init must get it before
            // addView, which adds each view to it. init also clears views, history and the
            // displayed slot left over from an earlier activity.
            FrameLayout manager = new FrameLayout(this);
            setContentView(manager);
            TYAccManagerViewsHelper.init(manager);
            rebind = new TYUpdatePhoneVerifyPwdView(this);
            // Slot 3 holds the rebind screen and slot 4 the new-phone view. addView hides both,
            // and passing false below leaves the back history empty.
            TYAccManagerViewsHelper.addView(3, rebind);
            TYAccManagerViewsHelper.addView(4, new TYUpdatePhoneVerifyPhoneView(this));
            TYAccManagerViewsHelper.setDisplayedChild(3, false);
        }

        @Override
        protected void onDestroy() {
            // Lets a plugin that registered an IActivityCallback hear the end. PluginWrapper does
            // nothing when none did.
            PluginWrapper.onDestroy();
            super.onDestroy();
        }

        /** A view of the rebind screen by its id's name. */
        public <T extends View> T find(String name) {
            // The id is looked up by name in the app's resources on every call. An unknown name
            // gives id 0.
            return rebind.findViewById(MResource.findViewId(this, name));
        }
    }

    public static void main(String[] args) {
        // Exits with 0 only when every test in Game passed, otherwise 1, so a script can tell a
        // failed session from a clean one.
        System.exit(JUnitCore.runClasses(Game.class).wasSuccessful() ? 0 : 1);
    }

    /** Lets the main thread run, its clock going with the real one, until done or 5 s have passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper by exactly the real time since the last pass, so delayed
        // posts fire at about the real moment. For example, passes 20 ms apart idle it 20 ms each.
        // done is checked first, so a true done returns at once. Reaching 5000 ms throws nothing;
        // callers check their condition afterwards.
        long start = System.currentTimeMillis();
        long last = start;
        while (!done.getAsBoolean() && last - start < 5000) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * The last status line settle printed. A line prints only when it differs from this one.
     */
    private String seen = "";
    /**
     * How many toasts settle has already printed, compared with ShadowToast.shownToastCount to
     * spot new ones.
     */
    private int toasts = 0;

    @Test
    public void play() throws Exception {
        // The stub server listens on the port of the configured login URL, so the SDK's requests
        // to that server reach it. If the setting names no port, getPort gives -1.
        StubServer server = new StubServer(new URL(BPConstant.BP_PATH_LOGIN).getPort());
        // setup drives the activity through create, start and resume, so GameActivity.onCreate has
        // run by the next line.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        settle(game);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            // Appending a space before the two-way split makes words[1] exist even for a one-word
            // line: "getcode" gives "getcode" and "". An empty line reaches screen with "" and
            // prints a NoSuchMethodException.
            String[] words = (line.trim() + " ").split(" ", 2);
            String rest = words[1].trim();
            try {
                // "user" and "crash" call methods of the plugin objects, and "call" calls static
                // methods of CallMethod. Any other first word is a screen action.
                Object result = "user".equals(words[0]) ? invoke(game.user, rest, game)
                        : "crash".equals(words[0]) ? invoke(game.crash, rest, game)
                        : "call".equals(words[0]) ? invoke(CallMethod.class, rest, game)
                        : screen(game, words[0], rest);
                // void methods and screen actions yield null, so only real return values are
                // printed.
                if (result != null) {
                    System.out.println("=> " + result);
                }
            } catch (InvocationTargetException e) {
                // An exception thrown inside the called method arrives wrapped. Printing its cause
                // shows the game's own error instead of the reflection wrapper.
                System.out.println("=> " + e.getCause());
            } catch (Exception e) {
                // Unknown names, unusable arguments and screen lookups that fail all end here, and
                // the session goes on with the next line.
                System.out.println("=> " + e);
            }
            settle(game);
        }
        // Pausing, stopping and destroying the activity runs onDestroy, which passes the end to
        // plugins through PluginWrapper. settle then lets posted work finish before the server
        // stops.
        controller.pause().stop().destroy();
        settle(game);
        server.stop();
    }

    /** Calls a public method of the target (an object, or a class for its static methods). */
    private static Object invoke(Object target, String call, Context context) throws Exception {
        // The first word is the method name and the rest are its arguments, for example
        // "setDebugMode true".
        String[] words = (call + " ").split(" ", 2);
        Method[] methods = (target instanceof Class ? (Class<?>) target : target.getClass()).getMethods();
        // Where a JSONObject and a String form both fit, the JSONObject one is tried first.
        Arrays.sort(methods, Comparator.comparing(m -> !Arrays.asList(m.getParameterTypes()).contains(JSONObject.class)));
        for (Method m : methods) {
            Class<?>[] types = m.getParameterTypes();
            // The argument text is split into as many pieces as the method has parameters, and the
            // last piece keeps any spaces. For two parameters, "a b c" gives "a" and "b c". Empty
            // text gives one piece "", so only a one-parameter method can match. A zero-parameter
            // method matches by name alone and ignores any arguments.
            String[] args = types.length == 0 ? new String[0] : words[1].trim().split(" ", types.length);
            if (!m.getName().equals(words[0]) || args.length != types.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    // int and boolean pieces are parsed, and a JSONObject piece is parsed as JSON.
                    // A Context parameter gets the activity, and its piece of text is ignored.
                    // Anything else gets the raw string. Boolean.valueOf treats any text but
                    // "true" as false.
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == boolean.class ? Boolean.valueOf(args[i])
                            : types[i] == JSONObject.class ? new JSONObject(args[i])
                            : types[i] == Context.class ? context : args[i];
                }
            } catch (Exception e) {
                // A piece that fails to convert moves on to the next method. For example, non-JSON
                // text skips a JSONObject overload and can still match a String one.
                continue;
            }
            // Static methods are invoked with a null target.
            Object result = m.invoke(target instanceof Class ? null : target, values);
            // A void method gives null and nothing is printed. A method that returns null prints
            // "null".
            return m.getReturnType() == void.class ? null : String.valueOf(result);
        }
        // Reached when no public method has that name, a matching parameter count and convertible
        // arguments.
        throw new NoSuchMethodException(words[0]);
    }

    /** The user at the rebind screen, or at the BP sign-in screen (account). */
    private static Object screen(GameActivity game, String action, String text) throws Exception {
        switch (action) {
            case "account":
                // Only sets the JVM system property bp.account to the text. No view changes.
                System.setProperty("bp.account", text);
                return null;
            case "phone":
                // The names are view ids inside the rebind screen. The clicks below go through
                // each view's own listener, as a tap would.
                game.<EditText>find("et_ty_updatephone_username").setText(text);
                return null;
            case "code":
                game.<EditText>find("et_verifyoldphone_verifycode_input").setText(text);
                return null;
            case "getcode":
                game.<View>find("btn_verifyoldphone_get_verifycode").performClick();
                return null;
            case "verify":
                game.<View>find("btn_updatephone_verify_oldphone").performClick();
                return null;
            case "back":
                game.<View>find("ty_iv_left_btn").performClick();
                return null;
            default:
                // play prints this for any unknown first word.
                throw new NoSuchMethodException(action);
        }
    }

    /** Runs the main thread until nothing new has come for half a second, printing what came. */
    private void settle(GameActivity game) throws InterruptedException {
        // A one-element array, because the lambda cannot assign to a captured local but can change
        // an array slot.
        final long[] quietSince = {System.currentTimeMillis()};
        runUntil(() -> {
            // The status line combines the displayed slot, the key when the new-phone view is
            // shown, the get-code button text and the pendant position. A line that changes more
            // often than every 500 ms holds settle until runUntil's 5 s limit.
            View shown = TYAccManagerViewsHelper.getView(TYAccManagerViewsHelper.getDisplayedChild());
            String now = "view " + TYAccManagerViewsHelper.getDisplayedChild()
                    + (shown instanceof TYUpdatePhoneVerifyPhoneView ? " (key " + ((TYUpdatePhoneVerifyPhoneView) shown).getKey() + ")" : "")
                    + ", get-code button: " + game.<Button>find("btn_verifyoldphone_get_verifycode").getText()
                    + ", pendant: " + (BPPlatformEntry.getInstance().pendantShown ? "at (" + BPPlatformEntry.getInstance().pendantX
                            + ", " + BPPlatformEntry.getInstance().pendantY + ")" : "none");
            // Only the latest toast's text is printed, so two toasts that arrive within one 20 ms
            // pass show as one line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quietSince[0] = System.currentTimeMillis();
            }
            if (!now.equals(seen)) {
                seen = now;
                System.out.println(now);
                quietSince[0] = System.currentTimeMillis();
            }
            // Done once 500 ms pass with no new toast and no new line. For example, a toast at 1.2
            // s ends the wait at about 1.7 s.
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }
}
