/*
 * Gathers device details for the game as strings. These are a JSON summary of the user source,
 * device ids, model, brand and CPU ABIs, plus the game id text from Wan37SDK and the time since
 * boot. Device ids are read only when Wan37SDK reports init state 1.
 */
package com.soldabex.dkgame;

import android.os.Build;
import android.os.SystemClock;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class CpInfo {

	public static String getCPUserFrom() {
	JSONObject json = new JSONObject();
		try {
			json.put("userfrom", Cocos2dxHelper.getCPUserFrom());
			// Any other init state puts empty strings under imei and uniquId, so both keys are
			// still present.
			if (Wan37SDK.getInstance().getInitState() == 1) {
				json.put("imei", DeviceUtils.getInstance().getImei());
				json.put("uniquId", DeviceUtils.getInstance().getPhoneSign());

			} else {
				json.put("imei", "");
				json.put("uniquId", "");
			}

			// 额外信息
			json.put("model", DeviceUtils.getInstance().getPhoneModel());
			json.put("brand", DeviceUtils.getInstance().getPhoneBrand());
			json.put("deviceCpu", getDeviceCpu());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
	public static String getCPInfo() {
		return Wan37SDK.getGameIdInfo();
	}
	
	//开机时长
	public static String getDeviceBootTime() {
		// Milliseconds since boot, counting time spent in deep sleep.
		return Long.toString(SystemClock.elapsedRealtime());
	}
	
	//CPU
	public static String getDeviceCpu() {
		String[] cpuAbi;
        // For example, SUPPORTED_ABIS of arm64-v8a and armeabi-v7a gives "arm64-v8a,armeabi-v7a",
        // with no trailing comma.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.SUPPORTED_ABIS;
        } else {
            cpuAbi = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        StringBuilder abiString = new StringBuilder();
        for (int n = 0; n < cpuAbi.length; n++) {
	        abiString.append(cpuAbi[n]);
	        if (n < (cpuAbi.length - 1)) {
	        	abiString.append(',');
	        }
	    }

        return abiString.toString();
    }
	

}
