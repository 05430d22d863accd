/*
 * Holds one queued error report's fields until BuglyAgent.post sends it to CrashReport.
 */
package com.soldabex.dkgame;

import java.util.Map;

// 这是个内部结构体，外部禁止引用；提交报错的时候，先暂存到本缓冲类中，然后循环写入
class BuglyAgentItemData
{
    String gamePlayerId;
    int category;
    String name;
    String reason;
    String stack;
    Map<String, String> extraInfo;
}
