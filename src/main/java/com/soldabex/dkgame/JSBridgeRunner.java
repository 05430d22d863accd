/*
 * Carries one string to the engine bridge. setExceStr must be called before the runnable is
 * posted, because run reads the field only when it runs.
 */
package com.soldabex.dkgame;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Posted with runOnGLThread; hands the JSON envelope to callBridge unchanged.
 */
class JSBridgeRunner implements Runnable {
	private String _exceStr;
	public void setExceStr(String exceStr) {
		_exceStr = exceStr;
	}
	
	@Override
	public void run() {
		Cocos2dxJavascriptJavaBridge.callBridge(_exceStr);
	}
}
