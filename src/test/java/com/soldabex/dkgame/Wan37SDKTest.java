/*
 * Drives Wan37SDK through SQwanCore's shared singleton and its listeners. It checks each answer JS
 * gets in an envelope with className com/bcpgame/dkgame/Wan37SDK. Covered are init, login and its
 * loginFrom values, the cached switched account, pay, role reports, the dialogs, the game ids and
 * the screenshot handshake. unpay clears the paying flag after every test, because the SQwanCore
 * instance lives on into the next test.
 */
package com.soldabex.dkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sqwan.msdk.SQwanCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class Wan37SDKTest extends GameTest {
    /**
     * A complete pay order; the last pay step removes doid from it to show that an order missing a
     * field gets no answer.
     */
    private static final String PAY = "{\"doid\":\"o1\",\"dpt\":\"gold\",\"dcn\":\"60金币\",\"dsid\":\"1\",\"dsname\":\"s1\","
            + "\"dext\":\"x\",\"drid\":\"r1\",\"drname\":\"hero\",\"drlevel\":3,\"dmoney\":6,\"dradio\":10}";
    /**
     * Role fields shared by the report steps; each step puts its own type in front.
     */
    private static final String ROLE = ",\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\","
            + "\"roleLevel\":\"3\",\"balance\":\"0\",\"partyName\":\"p\",\"vipLevel\":\"1\",\"roleCTime\":\"100\","
            + "\"roleLevelMTime\":\"200\",\"serverTime\":\"300\"}";

    private final SQwanCore sdk = SQwanCore.getInstance();

    @After
    public void unpay() {
        sdk.setPaying(false);
    }

    private JSONObject param(String funName) throws Exception {
        JSONObject answer = answer();
        assertEquals("com/bcpgame/dkgame/Wan37SDK", answer.getString("className"));
        assertEquals(funName, answer.getString("funName"));
        // optJSONObject, so an answer without a param object gives null instead of throwing;
        // several tests assert that null.
        return answer.optJSONObject("param");
    }

    /**
     * gid and pid match the game ids that the login answer echoes back.
     */
    private Bundle account(String token) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("gid", "1001");
        bundle.putString("pid", "1");
        return bundle;
    }

    @Test
    public void initStateAnswersOne() throws Exception {
        Wan37SDK.getInitState("{}");
        assertEquals(1, param("getInitState").getInt("state"));
    }

    @Test
    public void failedInitToastsAndTriesAgain() {
        Wan37SDK.instance = null;
        // An empty key makes init fail; finally restores the key, so later tests init normally.
        Wan37SDK.APP_KEY = "";
        try {
            Wan37SDK.getInstance().initSdk(activity);
            // After one queued main-looper task, init has failed and the failure toast is shown.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(0, Wan37SDK.getInstance().getInitState());
            assertEquals("初始化失败: appKey为空", ShadowToast.getTextOfLatestToast());
        } finally {
            Wan37SDK.APP_KEY = "YOUR_37WAN_APP_KEY";
        }
        // The retry queued with the empty key fails once more and queues one with the key.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // State 1 after the second retry shows that retries go on until one succeeds.
        assertEquals(1, Wan37SDK.getInstance().getInitState());
    }

    @Test
    public void loginAnswersTheAccountOrTheFailure() throws Exception {
        Wan37SDK.login("{}");
        JSONObject first = param("login");
        assertEquals(1, first.getInt("state"));
        // loginFrom 1 is a plain login. The tests below show 2 after an account switch and 3 after
        // going back to the login screen.
        assertEquals(1, first.getInt("loginFrom"));
        assertEquals("1001", first.getString("gid"));
        assertEquals("1", first.getString("pid"));

        // The failure code given to SQwanCore comes back as code, with state 0.
        sdk.failNextLogin(-3);
        Wan37SDK.login("{}");
        JSONObject failed = param("login");
        assertEquals(0, failed.getInt("state"));
        assertEquals(-3, failed.getInt("code"));
    }

    @Test
    public void switchInTheSdkIsCachedForTheNextLogin() throws Exception {
        sdk.switchAccountListener.onSuccess(account("t2"));
        JSONObject switched = param("onCutoverAccount");
        assertEquals(2, switched.getInt("loginFrom"));
        assertEquals("t2", switched.getString("token"));

        Wan37SDK.login("{}");
        // After a switch, login answers with the cached switched account instead of a new login.
        assertEquals(switched.toString(), param("login").toString());
        Wan37SDK.loginCache("{}");
        assertEquals("t2", param("LoginCache").getString("token"));

        // Once the cache is removed, LoginCache answers without a param and login falls back to
        // loginFrom 1.
        Wan37SDK.removeLoginCache("{}");
        Wan37SDK.loginCache("{}");
        assertNull(param("LoginCache"));
        Wan37SDK.login("{}");
        assertEquals(1, param("login").getInt("loginFrom"));
    }

    @Test
    public void failedSwitchClearsTheCache() throws Exception {
        sdk.switchAccountListener.onSuccess(account("t2"));
        js();
        // A failed switch answers onCutoverAccount without a param and drops the cached account.
        sdk.switchAccountListener.onFailture(1, "cancel");
        assertNull(param("onCutoverAccount"));
        Wan37SDK.login("{}");
        assertEquals(1, param("login").getInt("loginFrom"));
    }

    @Test
    public void backToLoginSendsTheNextLoginThroughChangeAccount() throws Exception {
        // Going back to login answers onLoginOut without a param, and the next login comes with
        // loginFrom 3.
        sdk.backToGameLoginListener.onSuccess(new Bundle());
        assertNull(param("onLoginOut"));
        Wan37SDK.login("{}");
        assertEquals(3, param("login").getInt("loginFrom"));
    }

    @Test
    public void cutoverAccountSwitchesThroughTheSdk() throws Exception {
        Wan37SDK.cutoverAccount("{}");
        JSONObject switched = param("onCutoverAccount");
        assertEquals(2, switched.getInt("loginFrom"));
        Wan37SDK.login("{}");
        // The token from the switch is the one that login returns next.
        assertEquals(switched.getString("token"), param("login").getString("token"));
    }

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        Wan37SDK.logout("{}");
        assertNull(param("onLoginOut"));
        Wan37SDK.login("{}");
        assertEquals(3, param("login").getInt("loginFrom"));
    }

    @Test
    public void payIsUnpaidUnlessTheSdkPays() throws Exception {
        Wan37SDK.pay(PAY);
        JSONObject unpaid = param("pay");
        // Until setPaying(true), SQwanCore does not pay, so the answer is state 0 with
        // ERROR_NOT_PAID.
        assertEquals(0, unpaid.getInt("state"));
        assertEquals(SQwanCore.ERROR_NOT_PAID, unpaid.getInt("errorCode"));

        sdk.setPaying(true);
        Wan37SDK.pay(PAY);
        assertEquals(1, param("pay").getInt("state"));
        // An order missing doid gets no answer at all.
        Wan37SDK.pay(PAY.replace("\"doid\":\"o1\",", ""));
        assertTrue(js().isEmpty());
    }

    @Test
    public void reportReachesTheSdkByType() throws Exception {
        sdk.roleInfos.clear();
        Wan37SDK.report("{\"type\":1" + ROLE);
        Wan37SDK.report("{\"type\":2" + ROLE);
        // Type 3 with roleLevel 4 is the upgrade. The quoted "3" matches only roleLevel, since
        // "300" has no closing quote right after its 3.
        Wan37SDK.report("{\"type\":3" + ROLE.replace("\"3\"", "\"4\""));
        HashMap<String, String> created = sdk.roleInfos.get("creatRoleInfo");
        // Eleven entries, one per ROLE field, so every field reaches the SDK.
        assertEquals(11, created.size());
        assertEquals("hero", created.get("roleName"));
        assertEquals("300", created.get("serverTime"));
        // Types 1 and 2 store the same data under creatRoleInfo and submitRoleInfo.
        assertEquals(created, sdk.roleInfos.get("submitRoleInfo"));
        assertEquals("4", sdk.roleInfos.get("upgradeRoleInfo").get("roleLevel"));

        sdk.roleInfos.clear();
        // A report missing balance, and one with type 4, never reach the SDK.
        Wan37SDK.report("{\"type\":1" + ROLE.replace("\"balance\":\"0\",", ""));
        Wan37SDK.report("{\"type\":4" + ROLE);
        assertTrue(sdk.roleInfos.isEmpty());
    }

    @Test
    public void cancelledExitDialogKeepsTheGame() {
        Wan37SDK.showExitDailog("{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing the negative button leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ageIconsAnswerTheUrlAndShowTheTips() throws Exception {
        Wan37SDK.getAgeIcons("{}");
        // The URL points into the app's assets. Clicking the icon shows a dialog whose view is an
        // ImageView with a drawable.
        assertEquals("file:///android_asset/age_icon.png", param("getAgeIcons").getString("url"));
        Wan37SDK.clickAgeIcons("{}");
        ImageView icon = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void agreementsAndWebDialogShow() {
        Wan37SDK.showUAgreements("{}");
        assertEquals("用户协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Wan37SDK.showSQWebDialog("{\"url\":\"https://example.com/notice\"}");
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://example.com/notice", shadowOf(page).getLastLoadedUrl());

        ShadowDialog.reset();
        // Without a url field no dialog appears, even after the looper drains.
        Wan37SDK.showSQWebDialog("{\"page\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameIdsComeFromTheAppConfig() throws Exception {
        JSONObject ids = new JSONObject(Wan37SDK.getGameIdInfo());
        assertEquals("1001", ids.getString("gameID"));
        assertEquals("1", ids.getString("pid"));
        // CpInfo.getCPInfo returns the same JSON text as getGameIdInfo.
        assertEquals(ids.toString(), CpInfo.getCPInfo());
    }

    @Test
    public void screenshotWaitsForTheCanvasFromJs() throws Exception {
        AtomicReference<Bitmap> shot = new AtomicReference<>();
        // createScreenshot blocks its thread until canvas data arrives, so it runs off the test
        // thread.
        Thread sdkThread = new Thread(() -> shot.set(sdk.screenshotListener.createScreenshot()));
        sdkThread.start();
        List<String> asked;
        // Polls until the canvas request reaches JS.
        do {
            asked = js();
        } while (asked.isEmpty());
        assertTrue(asked.get(0).contains("\"funName\":\"onDrawCanvas\""));
        // With w 2 and h 1, the first data value becomes pixel (0,0) and the second pixel (1,0).
        Thread jsThread = new Thread(() -> Wan37SDK.pushCanvasData("{\"w\":2,\"h\":1,\"data\":[-65536,-16776961]}"));
        jsThread.start();
        jsThread.join();
        // The 5 s limit keeps a missed wake-up from hanging the test.
        sdkThread.join(5000);
        assertEquals(0xFFFF0000, shot.get().getPixel(0, 0));
        assertEquals(0xFF0000FF, shot.get().getPixel(1, 0));

        // Canvas data that fails to parse or is short of w*h pixels still wakes the SDK, with no image.
        for (String bad : new String[]{"{\"w\":2", "{\"w\":2,\"h\":1,\"data\":[-65536]}"}) {
            sdkThread = new Thread(() -> shot.set(sdk.screenshotListener.createScreenshot()));
            sdkThread.start();
            // Busy-waits for the canvas request before pushing the bad data.
            while (js().isEmpty()) {
            }
            jsThread = new Thread(() -> Wan37SDK.pushCanvasData(bad));
            jsThread.start();
            jsThread.join();
            sdkThread.join(5000);
            assertFalse(sdkThread.isAlive());
            assertNull(shot.get());
        }
    }

    @Test
    public void failedRealNameCheckReachesJs() throws Exception {
        sdk.authResultListener.onFailture(1, "未实名");
        // A failed real-name check answers onAuthResultFail without a param.
        assertNull(param("onAuthResultFail"));
    }
}
