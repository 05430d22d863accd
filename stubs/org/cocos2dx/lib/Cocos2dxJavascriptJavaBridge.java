/*
 * Stand-in for the Cocos2d-x engine's script bridge: there is no JS engine here, so what would reach
 * the game script is printed, one line `JS <- <text>` for each call.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * The engine evaluates this natively; here it only prints.
     */
    public static int evalString(String value) {
        System.out.println("JS <- " + value);
        return 0;
    }

    public static int callBridge(String value) {
        System.out.println("JS <- " + value);
        return 0;
    }
}
