/*
 * Base for the activity tests. Before each test it clears the Wan37SDK and DeviceUtils singletons,
 * copies System.out into printed, builds AppActivity and drains the startup messages. After the
 * test it puts System.out back. js and answer read what JS received since the last read, once idle
 * has drained the main looper and the GL thread.
 */
package com.soldabex.dkgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts AppActivity as the host does, with the game's singletons new, and reads what reaches JS
 * (the engine stand-in prints each message as "JS <- text").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private static final String JS = "JS <- ";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // Cleared before the activity is built, so its onCreate initialises new ones.
        Wan37SDK.instance = null;
        DeviceUtils.instance = null;
        stdout = System.out;
        // Each byte goes to the real stdout and to printed, so the output stays visible and tests
        // can still read it.
        System.setOut(new PrintStream(new FilterOutputStream(stdout) {
            @Override
            public void write(int b) throws IOException {
                super.write(b);
                printed.write(b);
            }
        }, true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Drains and discards the startup messages, so a test's first js call sees only its own.
        js();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** Lets the main looper and the GL thread run until both are idle. */
    public static void idle() throws InterruptedException {
        do {
            // A GL task may post to the main looper and the other way round, so the loop repeats
            // until the main looper is still idle after a GL round.
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            Cocos2dxHelper.runOnGLThread(done::countDown);
            // Waits at most 5 seconds and ignores the result, so a GL round that never finishes
            // only slows the loop.
            done.await(5, TimeUnit.SECONDS);
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** What reached JS since the last call, once all is idle. */
    protected List<String> js() {
        try {
            idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith(JS)) {
                lines.add(line.substring(JS.length()));
            }
        }
        // Reset so the next call sees only newer output.
        printed.reset();
        return lines;
    }

    /** The one answer that reached JS since the last call, as its envelope. */
    protected JSONObject answer() throws Exception {
        List<String> lines = js();
        if (lines.size() != 1) {
            throw new AssertionError("one answer expected, JS got " + lines);
        }
        return new JSONObject(lines.get(0));
    }
}
