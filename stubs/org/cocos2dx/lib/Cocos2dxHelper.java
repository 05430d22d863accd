/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not part of this project).
 * It keeps only what the game's Java side calls: init, runOnGLThread and getCPUserFrom.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxHelper {
    private static Context sContext = null;

    /** The engine's GL thread: one long-lived thread that runs the posted tasks in order. */
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GL");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Unlike the engine, which queues the task on its GLSurfaceView's render thread, this stub
     * runs it on a daemon executor thread that needs no view.
     */
    public static void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }

    /** The channel the app was built for: the manifest's meta-data cp_user_from. */
    public static String getCPUserFrom() {
        try {
            return String.valueOf(sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("cp_user_from"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
