/*
 * Checks AppActivity's wiring on a running activity. Startup must leave the SDK initialised and
 * ask for the phone-state permission. Lifecycle calls must reach both the SDK, seen through the
 * SQwanCore log tag, and JS. The back key must be left to JS.
 */
package com.soldabex.dkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppActivityTest extends GameTest {
    private List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        // Each log message under this tag is one SDK callback, so the list keeps their order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SQwanCore")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startInitsTheSdkAndAsksForThePhoneState() {
        assertEquals(1, Wan37SDK.getInstance().getInitState());
        // Startup also leaves BuglyAgent initialised, since the SDK's successful init starts it.
        assertTrue(BuglyAgent.getInstance().isInit);
        assertEquals(10086, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void lifecycleReachesTheSdkAndJs() throws Exception {
        // Clears the startup logs, so only the calls made in this test are compared.
        ShadowLog.clear();
        controller.pause();
        JSONObject paused = answer();
        assertEquals("onPause", paused.getString("funName"));
        assertEquals(0, paused.getJSONObject("param").length());
        controller.stop().restart().resume();
        assertEquals("onResume", answer().getString("funName"));
        controller.newIntent(new Intent());
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // Delivers a result for request code 7, which the log shows as "onActivityResult 7".
        shadowOf(activity).receiveResult(pick, 0, new Intent());
        controller.pause().stop().destroy();
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7", "onPause", "onStop", "onDestroy"), sdkCalls());
    }

    @Test
    public void backKeyIsLeftToJs() throws Exception {
        activity.onBackPressed();
        assertEquals("onBackPressed", answer().getString("funName"));
        assertTrue(!activity.isFinishing());
    }
}
