/*
 * Queues error reports and passes them to the CrashReport library once it has been started.
 * postException records each report with the player id current at that moment, then tries to flush
 * the queue. post drains cacheList in first-in, first-out order, but returns at once until initSDK
 * has run, so earlier reports wait in the queue. initSDK also starts a timer that calls post every
 * 10 seconds from the timer's own thread. post and the five-argument postException are static
 * synchronized, so they share the class lock that guards cacheList.
 */
package com.soldabex.dkgame;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BuglyAgent {
    // 是否已经初始化了
    public boolean isInit = false;
    // 接口单例
    public static BuglyAgent instance = null;
    // 获取接口单例
    public static BuglyAgent getInstance() {
        if (instance == null) { // 初始化一下
            instance = new BuglyAgent();
        }
        return instance;
    }
    /**
     * The 100 is only the starting capacity; the queue keeps growing while reports are held back
     * before initialization.
     */
    public BuglyAgent() {
        cacheList = new ArrayList<BuglyAgentItemData>(100);
    }

    /**
     * 初始化sdk，只有真正调用了本方法，才表示sdk被初始化了，否则都是延迟调用
     * @apiKey 申请自bugly
     */

    public static void initSDK(Context context, String apiKey) {
        BuglyAgent buglyAgent = BuglyAgent.getInstance();
        if (buglyAgent.isInit) { //已经被初始化了
            return;
        }
        // The flag is set before the library call, so a repeated initSDK returns early; the same
        // flag is what lets post send anything.
        buglyAgent.isInit = true;   //标记为已经初始化

        // Only the application context is handed to the library, so the caller's Activity is not
        // referenced by it.
        Context ctx = context.getApplicationContext();
        CrashReport.initCrashReport(ctx, apiKey, false);
        Log.i("jswrapper", "BuglyAgent init成功");

        // 启动一个定时器，专门用来消耗暂存的数据，10秒钟执行一次
        Timer timer = new Timer();
        // A delay of 0 flushes anything queued before initialization straight away; after that the
        // task repeats every 10000 ms on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BuglyAgent.post();   //10秒钟执行一次
            }
        }, 0, 10000);
    }

    // 要提交报错的玩家id
    public static String gamePlayerId = "";
    /**
     * 记录玩家id
     * @gamePlayerId 玩家id
     */
    public static void postGamePlayerId(String gamePlayerId) {
        BuglyAgent.gamePlayerId = gamePlayerId;
    }

    // 待提交的报错信息
    public ArrayList<BuglyAgentItemData> cacheList = null;

    /**
     * 提交报错
     * @category 错误类型
     * @errorName 报错的类型，字符串形式
     * @errorMessage 报错详情
     * @stack 调用栈
     */
    public static void postException(int category, String errorName, String errorMessage, String stack) {
        // Passes null extra info; this overload takes the class lock through the call it delegates
        // to.
        BuglyAgent.postException(category, errorName, errorMessage, stack, null);
    }

    /**
     * 提交报错
     * @category 错误类型
     * @errorName 报错的类型，字符串形式
     * @errorMessage 报错详情
     * @stack 调用栈
     * @extraInfo 额外信息
     */
    public static synchronized void postException(int category, String errorName, String errorMessage, String stack, Map<String, String> extraInfo) {
        // 把这个信息记录下来
        BuglyAgent buglyAgent = BuglyAgent.getInstance();
        // The player id is copied now, so a report keeps the id that was current when it was
        // raised, even if postGamePlayerId changes it before the flush.
        BuglyAgentItemData itemData = new BuglyAgentItemData();
        itemData.gamePlayerId = BuglyAgent.gamePlayerId;
        itemData.category = category;
        itemData.name = errorName;
        itemData.reason = errorMessage;
        itemData.stack = stack;
        itemData.extraInfo = extraInfo;
        buglyAgent.cacheList.add(itemData);

        // 在此触发发送这个报错
        BuglyAgent.post();
    }

    // 真正上报的方法
    public static synchronized void post() {
        BuglyAgent buglyAgent = BuglyAgent.getInstance();
        if (!buglyAgent.isInit) {
            return;
        }

        // Items are taken from the front, so reports go out in the order they were queued; an
        // empty queue does nothing.
        while (buglyAgent.cacheList.size() > 0) {
            // 读取第一个
            BuglyAgentItemData itemData = buglyAgent.cacheList.get(0);
            buglyAgent.cacheList.remove(0); // 移除第一个

            // The user id is set before every report because queued items can carry different
            // player ids.
            CrashReport.setUserId(itemData.gamePlayerId);
            CrashReport.postException(itemData.category, itemData.name, itemData.reason, itemData.stack, itemData.extraInfo);
        }
    }
}
