/*
 * Checks the device data the game sends to JS and the strings CpInfo returns. JS answers arrive as
 * envelopes whose className is the DeviceUtils path, and each one is read with GameTest.answer, so
 * every call under test must send exactly one message. Nothing may reach JS when there is no
 * answer to give. The tests also cover a UUID that survives re-init and the two-press back-key
 * exit.
 */
package com.soldabex.dkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

public class DeviceInfoTest extends GameTest {
    /**
     * Checks the envelope's className and funName, then returns its param for the field checks.
     */
    private JSONObject param(String funName) throws Exception {
        JSONObject answer = answer();
        assertEquals("com/soldabex/dkgame/DeviceUtils", answer.getString("className"));
        assertEquals(funName, answer.getString("funName"));
        return answer.getJSONObject("param");
    }

    @Test
    public void deviceInfoIsSentOnRequestAndOnThePermissionAnswer() throws Exception {
        // The app reads ANDROID_ID through Settings.System, which Android hands on to Settings.Secure.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceUtils.getDriviceInfo("{}");
        JSONObject info = param("getDriviceInfo");
        assertEquals("a1b2c3", info.getString("uniquId"));
        assertEquals("", info.getString("imei"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("deviceWidth"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getInt("deviceHeight"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.MANUFACTURER, info.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));

        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // The same info is sent again whether the permission is granted or denied, as long as the
        // request code is 10086.
        activity.onRequestPermissionsResult(10086, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(info.toString(), param("getDriviceInfo").toString());
        activity.onRequestPermissionsResult(10086, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(info.toString(), param("getDriviceInfo").toString());
        // Any other request code sends nothing.
        activity.onRequestPermissionsResult(7, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(js().isEmpty());
    }

    @Test
    public void ipAddressIsSentOnWifiOnly() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Any wifi address will do; the test only checks that it reaches JS unchanged in the IP
        // field.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.0.1"));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceUtils.getIpAddress("{}");
        assertEquals("192.168.0.1", param("getIpAddress").getString("IP"));

        // On mobile data, and with no active network, getIpAddress sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DeviceUtils.getIpAddress("{}");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DeviceUtils.getIpAddress("{}");
        assertTrue(js().isEmpty());
    }

    @Test
    public void cpUserFromGivesIdsOnlyOnceTheSdkIsUp() throws Exception {
        // The app reads ANDROID_ID through Settings.System, which Android hands on to Settings.Secure.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Two ABIs are set to show that deviceCpu joins them in order with commas.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        JSONObject info = new JSONObject(CpInfo.getCPUserFrom());
        assertEquals("dkgame_official", info.getString("userfrom"));
        assertEquals("a1b2c3", info.getString("uniquId"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.MANUFACTURER, info.getString("brand"));
        assertEquals("arm64-v8a,armeabi-v7a", info.getString("deviceCpu"));

        // Without the SDK instance, the id fields come back empty instead of holding the device
        // values.
        Wan37SDK.instance = null;
        info = new JSONObject(CpInfo.getCPUserFrom());
        assertEquals("", info.getString("uniquId"));
        assertEquals("", info.getString("imei"));
    }

    @Test
    public void bootTimeAndCpu() {
        long boot = Long.parseLong(CpInfo.getDeviceBootTime());
        // Moving the shadow clock on by 5 s must raise the value by exactly 5000, so the boot time
        // is counted in ms on that clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(boot + 5000, Long.parseLong(CpInfo.getDeviceBootTime()));
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        assertEquals("x86_64", CpInfo.getDeviceCpu());
    }

    @Test
    public void uuidStaysTheSame() {
        String uuid = DeviceUtils.getInstance().getUUID();
        // 36 characters is the length of a standard hyphenated UUID string.
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceUtils.getInstance().getUUID());
        // A new DeviceUtils must return the same UUID after init, so the value has to last beyond
        // the instance.
        DeviceUtils.instance = null;
        DeviceUtils.getInstance().init(activity);
        assertEquals(uuid, DeviceUtils.getInstance().getUUID());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // The first press only shows the warning toast and sends nothing to JS.
        ExitGameFunc.getInstance().exitWarnByNormal();
        assertTrue(js().isEmpty());
        assertEquals("再按一次返回键退出游戏", ShadowToast.getTextOfLatestToast());
        ExitGameFunc.getInstance().exitWarnByNormal();
        // The second press sends exitGame with an empty param and shows a second toast.
        assertEquals(0, param("exitGame").length());
        assertEquals(2, ShadowToast.shownToastCount());

        // 2300 ms is past the two-second window, so the third press counts as a first press again:
        // a toast and no message.
        Thread.sleep(2300);
        ExitGameFunc.getInstance().exitWarnByNormal();
        assertEquals(List.of(), js());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
