package com.soldabex.dkgame;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Runnable that evaluates its stored JavaScript string; set the string before posting it to the GL
 * thread.
 */
class JSReflectRunner implements Runnable {
	private String _exceStr;
	public void setExceStr(String exceStr) {
		_exceStr = exceStr;
	}
	
	@Override
	public void run() {
		Cocos2dxJavascriptJavaBridge.evalString(_exceStr);
	}
}
