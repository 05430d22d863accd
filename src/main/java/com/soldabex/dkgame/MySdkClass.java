/*
 * Forwards lifecycle calls, new intents, activity results and permission results received as an
 * SDKClass to SQwanCore, printing each call to stdout. onResume and onPause also notify the
 * JavaScript side through JSReflect.responeBridger with an empty JSON payload. Back presses go to
 * Wan37SDK rather than SQwanCore.
 */
package com.soldabex.dkgame;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.sqwan.msdk.SQwanCore;

import org.cocos2dx.javascript.service.SDKClass;
import org.json.JSONObject;

public class MySdkClass extends SDKClass {
	
    public MySdkClass() {
		System.out.println("MySdkClass new");
    }

	@Override
	public void onStart() {
		System.out.println("MySdkClass onStart");
        SQwanCore.getInstance().onStart();
	}

	@Override
	public void onResume() {
		System.out.println("MySdkClass onResume");
        SQwanCore.getInstance().onResume();
        // Sent after SQwanCore has resumed, with the class path string exactly as written here.
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onResume", new JSONObject());
	}

	@Override
	public void onPause() {
		System.out.println("MySdkClass onPause");
        SQwanCore.getInstance().onPause();
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onPause", new JSONObject());
	}

	@Override
	public void onRestart() {
		System.out.println("MySdkClass onRestart");
        SQwanCore.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		System.out.println("MySdkClass onStop");
        SQwanCore.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		System.out.println("MySdkClass onDestroy");
        SQwanCore.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		System.out.println("MySdkClass onNewIntent");
        SQwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("MySdkClass onActivityResult");
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		System.out.println("MySdkClass onBackPressed");
        Wan37SDK.getInstance().onBackPressed();
	}

	@Override
	public void onRequestPermissionsResultBefore(int requestCode, String[] permissions, int[] grantResults) {
		System.out.println("MySdkClass onRequestPermissionsResultBefore");
	}

	@Override
	public void onRequestPermissionsResultAfter(int requestCode, String[] permissions, int[] grantResults) {
		System.out.println("MySdkClass onRequestPermissionsResultAfter");
        // SQwanCore receives every permission result first, whatever the request code.
        SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 10086 the device info is sent whether or not the first permission was
        // granted; an empty grantResults also takes the else branch.
        if (10086 == requestCode) {
            if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // 运行时权限被申请成功
                DeviceUtils.getDriviceInfoWork();
            }else{
                DeviceUtils.getDriviceInfoWork();
            }
        }
	}
}
