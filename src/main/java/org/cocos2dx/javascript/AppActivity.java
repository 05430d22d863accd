/*
 * Ties the activity lifecycle to the game's SDK glue. onCreate sets up the engine helper and the
 * singletons against this activity, and each later callback calls super first, then forwards to
 * mSdkClass. The permission result is split in two, so glue code can act both before and after the
 * platform handles it. Every other callback uses mSdkClass without a null check, so onCreate must
 * run before them.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.soldabex.dkgame.DeviceUtils;
import com.soldabex.dkgame.ExitGameFunc;
import com.soldabex.dkgame.MySdkClass;
import com.soldabex.dkgame.Wan37SDK;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity. It starts the engine helper and the game's singletons with itself, and hands
 * every lifecycle call, the back key and permission results to its SDKClass.
 */
public class AppActivity extends Activity {
    private SDKClass mSdkClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so the activity is set up before the helpers receive it.
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        DeviceUtils.getInstance().init(this);
        ExitGameFunc.getInstance().init(this);
        Wan37SDK.getInstance().initSdk(this);
        // Assigned inside onCreate, which runs before any of the callbacks below that dereference
        // it.
        mSdkClass = new MySdkClass();
        // MySdkClass answers this request code with the device info.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10086);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdkClass.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdkClass.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdkClass.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdkClass.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdkClass.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdkClass.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSdkClass.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSdkClass.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // No super: JS decides whether to leave, through showExitDailog.
        mSdkClass.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mSdkClass.onRequestPermissionsResultBefore(requestCode, permissions, grantResults);
        // The platform handles the result here, between the two glue hooks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mSdkClass.onRequestPermissionsResultAfter(requestCode, permissions, grantResults);
    }
}
