/*
 * Reads device identity and display details through the Activity stored by init. It answers
 * requests from the JavaScript side by sending JSON back through JSReflect.responeBridger. getImei
 * and getPhoneSign choose a source by SDK level and by the READ_PHONE_STATE permission, and fall
 * back to an empty string. getUUID keeps a random id in shared preferences. The class is used as a
 * lazily created singleton, and init must run before any method that touches _activity. It can
 * also start a logcat reader thread that fills a bounded in-memory list, and open a LogcatDialog.
 */
package com.soldabex.dkgame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.cocos2dx.javascript.LogcatDialog;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
	/**
	 * Filled by getUUID; it holds a value only after that method has run.
	 */
	private String uuid;  
	
	public static DeviceUtils instance = null;
	public Activity _activity = null;
	/**
	 * The reader thread keeps only the newest 5000 logcat lines here; access is guarded by locking
	 * on the list itself.
	 */
	public ArrayList<String> logs = new ArrayList();
	/**
	 * Non-null once the reader thread has started, which is how openLogCat starts it at most once.
	 */
	private Thread logThread = null;
	/**
	 * Created on the UI thread the first time openLogCat runs, then reused.
	 */
	private LogcatDialog mLogcatDialog = null;

	public static DeviceUtils getInstance() { // 定义一个获取实例的方法
		if (instance == null) { // 初始化一下
			instance = new DeviceUtils();
		}
		return instance;
	}

    /**
     * Stores the Activity from which the other instance methods get system services, preferences
     * and resources, so it has to be called first.
     */
    public void init(Activity activity) {
    	_activity = activity;
    }
    
    public String getImei() {
    	Log.i("jswrapper", "getImei");
        StringBuilder deviceId = new StringBuilder();
        /**
         * 获取设备ID（对于 GSM 手机为 IMEI 号，对于CDMA手机为 MEID 或 ESN 号）
         */
        try {
            // Below Android M the device id is read without a runtime permission check; an empty
            // result falls through, and the method returns an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) this._activity.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceIdStr = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                    deviceId.append(deviceIdStr);
                    return deviceId.toString();
                }
            }
            // From M up to and including P, READ_PHONE_STATE must be granted, otherwise the result
            // is empty; on Q and later neither branch runs, so the result is empty too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                TelephonyManager tm = (TelephonyManager) this._activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(getInstance()._activity.getApplication(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                String deviceIdStr = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                    deviceId.append(deviceIdStr);
                    return deviceId.toString();
                }

            }

        } catch (Exception e) {
        	// Any exception leads to an empty result, because text is appended only right before a
        	// successful return.
        	e.printStackTrace();
            Log.e("jswrapper", e.toString());
        }
        return deviceId.toString();
    }
    
    public String getPhoneSign() {
    	Log.i("jswrapper", "getPhoneSign");
        StringBuilder deviceId = new StringBuilder();
        /**
         * 获取设备ID（对于 GSM 手机为 IMEI 号，对于CDMA手机为 MEID 或 ESN 号）
         */
        try {
            // ANDROID_ID is tried first; the telephony ids are consulted only when it is empty.
            String deviceIdStr = Settings.System.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(deviceIdStr)) {
                Log.i("jswrapper", "getPhoneSign 4");
                deviceId.append(deviceIdStr);
                return deviceId.toString();
            }

            // Fallback by SDK level: below M getDeviceId; M up to but not including P getDeviceId
            // with permission; P up to but not including Q getImei with permission. A denied
            // permission returns an empty string at once, and Q or later ends with an empty
            // string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) this._activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceIdStr = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                	Log.i("jswrapper", "getPhoneSign 1");
                    deviceId.append(deviceIdStr);
                    return deviceId.toString();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                TelephonyManager tm = (TelephonyManager) this._activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(getInstance()._activity.getApplication(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                deviceIdStr = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                	Log.i("jswrapper", "getPhoneSign 2");
                    deviceId.append(deviceIdStr);
                    return deviceId.toString();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) this._activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(getInstance()._activity.getApplication(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                deviceIdStr = tm.getImei();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                    Log.i("jswrapper", "getPhoneSign 3");
                    deviceId.append(deviceIdStr);
                    return deviceId.toString();
                }

            }

        } catch (Exception e) {
        	e.printStackTrace();
            Log.e("jswrapper", e.toString());
        }
        return deviceId.toString();
    }
    
    /**
     * For example, the first call on a fresh install finds no stored value, generates a random
     * UUID and saves it; later calls, even after restarts, read that same string back.
     */
    public String getUUID(){
    	SharedPreferences preferences = _activity.getSharedPreferences("uuid", Context.MODE_PRIVATE);  
    	if(preferences!=null)
    		uuid = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {  
                uuid = UUID.randomUUID().toString(); 
                // commit writes synchronously, so the id is stored before it is returned.
                preferences.edit().putString("uuid", uuid).commit();  
            }  
            return uuid;  
    }
    
    public int deviceWidth() {
    	// Width and height are pixel sizes from the Activity's current display metrics, so they
    	// follow the current orientation.
    	return _activity.getResources().getDisplayMetrics().widthPixels;
    }
    
    public int deviceHeight() {
    	return _activity.getResources().getDisplayMetrics().heightPixels;
    }
    
    public String getPhoneModel() {
    	return android.os.Build.MODEL;
    }
    
    public String getPhoneBrand() {
    	return android.os.Build.MANUFACTURER;
    }
    
    public static String getBuildVersion() {
    	// 系统版本
    	return android.os.Build.VERSION.RELEASE;
    }

    /**
     * The param is not read; the work goes through checkPermission.
     */
    public static void getDriviceInfo(String param) {
    	checkPermission();
    }

    /**
     * Reads every value on the calling thread and sends one JSON reply tagged with the DeviceUtils
     * class path and the getDriviceInfo name. If building the JSON fails, nothing is sent.
     */
    public static void getDriviceInfoWork() {
        String imei = getInstance().getImei();
        String uniquId = getInstance().getPhoneSign();
        int deviceHeight = getInstance().deviceHeight();
        int deviceWidth = getInstance().deviceWidth();
        String model = getInstance().getPhoneModel();
        String brand = getInstance().getPhoneBrand();
        String osVersion = getInstance().getBuildVersion();

        try {
            JSONObject jsonInfo = new JSONObject();

            jsonInfo.put("imei", imei);
            jsonInfo.put("uniquId", uniquId);
            jsonInfo.put("deviceWidth", deviceWidth);
            jsonInfo.put("deviceHeight", deviceHeight);
            jsonInfo.put("model", model);
            jsonInfo.put("brand", brand);
            jsonInfo.put("osVersion", osVersion);

            JSReflect.responeBridger("com/soldabex/dkgame/DeviceUtils", "getDriviceInfo", jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkPermission(){
        // Every branch calls getDriviceInfoWork, so the reply is sent whether or not
        // READ_PHONE_STATE is granted; where the permission is missing, the id fields are empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(getInstance()._activity.getApplication(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                getDriviceInfoWork();
            }else{
                getDriviceInfoWork();
            }
        }else{
            getDriviceInfoWork();
        }
    }

    /**
     * The param is not read.
     */
    public static void showLolly(String param) {
	    getInstance().openLogCat();
    }

    /**
     * Runs on logThread and reads logcat output line by line until the stream ends, blocking for
     * as long as the process keeps writing.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Process process = Runtime.getRuntime().exec("logcat");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {

                    // Other threads reading logs must lock on the same list to see a consistent
                    // state.
                    synchronized (logs) {//互斥锁，线程安全操作
                        logs.add(line);
                        // For example, at 5001 lines, subList(0, 1) is cleared, which drops the
                        // oldest line and keeps the newest 5000.
                        if(logs.size() > 5000) {
                            logs.subList(0,logs.size() - 5000).clear();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public void openLogCat(){
        // The reader starts only on the first call; later calls just show the dialog again.
        if(logThread == null){
            logThread = new Thread(mRunnable);
            logThread.start();
        }

        // The dialog is created and shown on the UI thread, since Android views must be handled
        // there.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mLogcatDialog == null) {
                    mLogcatDialog = new LogcatDialog(getInstance()._activity);
                    // Not cancelable, so the back key does not dismiss it.
                    mLogcatDialog.setCancelable(false);
                }

                mLogcatDialog.show();
            }
        });
    }

    /**
     * Uses the context from Wan37SDK rather than _activity. A reply is sent only when the active
     * network is a connected Wi-Fi network; on any other network, or with none, nothing is sent
     * back.
     */
    public static void getIpAddress(String param) {
        Context context = Wan37SDK.getInstance().getContext();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info =  connManager.getActiveNetworkInfo();
        if(info != null && info.isConnected()){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                String ip = intIP2StringIP(ipAddress);

                try {
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("IP", ip);
                    JSReflect.responeBridger("com/soldabex/dkgame/DeviceUtils", "getIpAddress", jsonInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first octet sits in the low byte, so 0x0101A8C0 becomes 192.168.1.1.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
