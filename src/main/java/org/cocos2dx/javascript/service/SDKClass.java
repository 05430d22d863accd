/*
 * Supplies do-nothing defaults for every callback AppActivity forwards, so a subclass overrides
 * only the ones it needs. The permission result comes as a Before and After pair around the
 * platform's own handling.
 */
package org.cocos2dx.javascript.service;

import android.content.Intent;

/**
 * Base of the game's SDK glue. AppActivity hands each of these calls on; every one does nothing
 * unless a subclass overrides it.
 */
public abstract class SDKClass {
    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onRestart() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onBackPressed() {}

    public void onRequestPermissionsResultBefore(int requestCode, String[] permissions, int[] grantResults) {}

    public void onRequestPermissionsResultAfter(int requestCode, String[] permissions, int[] grantResults) {}
}
