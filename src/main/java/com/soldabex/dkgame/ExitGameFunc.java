/*
 * Implements press-back-twice-to-exit: the first call to exitWarnByNormal opens a two-second
 * window, and a second call inside that window asks the JavaScript side to exit through JSReflect.
 */
package com.soldabex.dkgame;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ExitGameFunc {
    private static ExitGameFunc _instance = null;
	/**
	 * Volatile because the Timer thread clears it while the caller's thread reads it.
	 */
	private volatile boolean backTick = false;
	private Timer timer = new Timer();
	private Activity context = null;

    public static ExitGameFunc getInstance() {
        // 如果 Singleton 类的实例还没有被创建，则创建它
        if (_instance == null) {
            _instance = new ExitGameFunc();
        }

        return _instance;
    }

    public void init(Activity context) {
		this.context = context;
    }
    
    public void exitWarnByNormal() {
    	Log.i("ExitGameFunc", "exitWarnByNormal");

		// The toast shows on every press, including the one that triggers the exit.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ExitGameFunc.getInstance().context, "再按一次返回键退出游戏", Toast.LENGTH_SHORT).show();
			}
		});
    	
    	if (backTick == false) {
    		backTick = true;
    		timer.schedule(new TimerTask() {
    			@Override
    			public void run()
    			{
    				Log.w("ExitGameFunc", "TimerTask run");
    				ExitGameFunc.getInstance().backTick = false;
    			}
    		}, 2000);
    	} else {
			exitGame();
    	}
	}

	public void exitGame() {
		// 告知JS,准备退出
		// 调用JS
		JSONObject jsonInfo = new JSONObject();
		// Sends an empty JSON payload tagged with the DeviceUtils class path and the name
		// exitGame.
		JSReflect.responeBridger("com/soldabex/dkgame/DeviceUtils", "exitGame", jsonInfo);
	}
	
}
