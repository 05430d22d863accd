/*
 * Sends messages from Java to the game's JavaScript, always on the GL thread through
 * Cocos2dxHelper.runOnGLThread. callStaticMethod evaluates a call on a required module's default
 * export. The two respone methods wrap a class name, a function name and a JSON payload into one
 * object. That object goes either to BridgeManager.onJsbReponeCallback or through callBridger, and
 * a JSON failure is reported through BuglyAgent under category 5.
 */
package com.soldabex.dkgame;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class JSReflect {
	public static void callStaticMethod(String className, String funcName, String param) {
		// 转义参数，避免破坏单引号包裹的JS字符串
		String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped first so that the backslashes added for quotes and newlines are
		// not doubled; for example, it's becomes it\'s. The typeof guard turns the call into a
		// no-op when __require is not defined.
		String exceStr = String.format("typeof(__require) != 'undefined' && __require('%s').default.%s('%s')", className, funcName, safeParam);
		
		JSReflectRunner jsRunner = new JSReflectRunner();
		jsRunner.setExceStr(exceStr);
		Cocos2dxHelper.runOnGLThread(jsRunner);
	}
	
	public static void callBridger(String param) {
		JSBridgeRunner jsRunner = new JSBridgeRunner();
		jsRunner.setExceStr(param);
		Cocos2dxHelper.runOnGLThread(jsRunner);
	}

	public static void responeBridgerEval(String className, String funName, JSONObject json) {
		try {
			JSONObject param = new JSONObject();
			// A null argument leaves its key out, so the receiver sees only the keys that were
			// given.
			if (className != null) {
				param.put("className", className);
			}
			
			if (funName != null) {
				param.put("funName", funName);
			}

			if (json != null) {
				param.put("param", json);
			}
			
		    String resultNew = param.toString();
		    Log.i("JSReflect", "evalString json:" + resultNew);
		    
			JSReflect.callStaticMethod("BridgeManager", "onJsbReponeCallback", resultNew);
		} catch (JSONException e) {
			String name = e.getMessage();
			String reason = "";
			StackTraceElement[] messages = e.getStackTrace();
			// Each stack frame is prefixed with a tab and "at", and the frames are joined without
			// line breaks.
			for (int i=0; i<messages.length; i++) {
				reason = reason + "\tat " + messages[i].toString();
			}

			BuglyAgent.postException(5, "EvalBridgerError", name, reason);

			e.printStackTrace();
		}
	}
	
	public static void responeBridger(String className, String funName, JSONObject json) {
		try {
			JSONObject param = new JSONObject();
			if (className != null) {
				param.put("className", className);
			}
			
			if (funName != null) {
				param.put("funName", funName);
			}

			if (json != null) {
				param.put("param", json);
			}
			
		    String resultNew = param.toString();
		    Log.i("JSReflect", "callBridge json:" + resultNew);
		    
			JSReflect.callBridger(resultNew);
		} catch (JSONException e) {
			String name = e.getMessage();
			String reason = "";
			StackTraceElement[] messages = e.getStackTrace();
			for (int i=0; i<messages.length; i++) {
				reason = reason + "\tat " + messages[i].toString();
			}
			BuglyAgent.postException(5, "CallBridgerError", name, reason);

			e.printStackTrace();
		}
	}
}
