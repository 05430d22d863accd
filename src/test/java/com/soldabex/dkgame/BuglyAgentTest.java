/*
 * Checks that BuglyAgent keeps exception reports posted before it is initialised, each with the
 * player id current when it was posted. The SDK's init then starts the agent, which sends the
 * waiting reports. It also checks that posting from several threads at once loses no report.
 */
package com.soldabex.dkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;

public class BuglyAgentTest extends GameTest {
    @Test
    public void reportsWaitForInitThenGoOutWithTheirOwnPlayerId() throws Exception {
        // Cleared so the agent that follows starts with none of the earlier tests' reports.
        BuglyAgent.instance = null;
        BuglyAgent.postGamePlayerId("p1");
        BuglyAgent.postException(5, "EvalBridgerError", "bad json", "\tat x");
        BuglyAgent.postGamePlayerId("p2");
        BuglyAgent.postException(4, "LoginError1", "no token", "\tat y");
        // p3 is set after the last report, so no cached entry carries it.
        BuglyAgent.postGamePlayerId("p3");
        BuglyAgent agent = BuglyAgent.getInstance();
        assertEquals(2, agent.cacheList.size());
        assertEquals("EvalBridgerError", agent.cacheList.get(0).name);
        assertEquals(5, agent.cacheList.get(0).category);
        assertEquals("p1", agent.cacheList.get(0).gamePlayerId);
        assertEquals("p2", agent.cacheList.get(1).gamePlayerId);

        // The SDK's init success starts Bugly, which sends what waited.
        Wan37SDK.instance = null;
        Wan37SDK.getInstance().initSdk(activity);
        js();
        assertTrue(agent.isInit);
        // Sending happens off the test thread, so this polls up to 100 times, about five seconds,
        // for the cache to drain.
        for (int i = 0; i < 100 && !agent.cacheList.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(agent.cacheList.isEmpty());
        // The user id ends as p2, the id of the last report sent, not the later p3.
        assertEquals("p2", CrashReport.getUserId());
    }

    @Test
    public void reportsPostedFromSeveralThreadsAreAllKept() throws Exception {
        BuglyAgent.instance = null;
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50000; i++) {
                    BuglyAgent.postException(5, "EvalBridgerError", "bad json", "");
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads times 50000 posts gives 200000 entries.
        assertEquals(200000, BuglyAgent.getInstance().cacheList.size());
    }
}
