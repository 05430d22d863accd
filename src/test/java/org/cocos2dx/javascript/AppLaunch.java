/*
 * Runs the app headless from a text script: the activity is created once, each usable line becomes
 * one reflective static call, and the activity is torn down at the end. GameTest.idle() follows
 * setup, every call and teardown, so work that one call posts is done before the next line is
 * read.
 */
package org.cocos2dx.javascript;

import com.soldabex.dkgame.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): starts AppActivity in Robolectric, then plays the game script's part.
 * It calls each line of the file named by -Dcalls, "<class path with slashes> <static method> [param]",
 * as the engine's reflection bridge does, prints a returned value as "=> value", and lets the main
 * looper and the GL thread run until idle so that every answer shows as "JS <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        GameTest.idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // At most three parts, so the parameter keeps its inner spaces: "a/B m x y" gives
            // "a/B", "m" and "x y".
            String[] call = line.trim().split("\\s+", 3);
            // A blank line splits to one empty part and is skipped, as is any line starting with
            // #.
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("call " + line.trim());
            Class<?> owner = Class.forName(call[0].replace('/', '.'));
            // The parameter is always passed as one String, and the method must be public and
            // static, or the test fails.
            Object value = call.length == 3
                    ? owner.getMethod(call[1], String.class).invoke(null, call[2])
                    : owner.getMethod(call[1]).invoke(null);
            if (value != null) {
                System.out.println("=> " + value);
            }
            GameTest.idle();
        }
        // Takes the activity through pause, stop and destroy so its teardown callbacks run too.
        controller.pause().stop().destroy();
        GameTest.idle();
    }
}
