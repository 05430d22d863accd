/*
 * Checks the exact script text JSReflect hands to the engine. The envelope or argument is put in
 * single quotes inside a guarded __require call, with quotes, backslashes and line breaks escaped.
 */
package com.soldabex.dkgame;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class JSReflectTest extends GameTest {
    @Test
    public void evalHandsTheEscapedScriptToTheEngine() throws Exception {
        JSReflect.responeBridgerEval("a/B", "f", new JSONObject().put("text", "it's \\ \"x\"\n"));
        JSReflect.callStaticMethod("M", "g", "a'b\\c\nd\r");
        assertEquals(List.of(
                "typeof(__require) != 'undefined' && __require('BridgeManager').default.onJsbReponeCallback("
                        + "'{\"className\":\"a\\\\/B\",\"funName\":\"f\",\"param\":{\"text\":\"it\\'s \\\\\\\\ \\\\\"x\\\\\"\\\\n\"}}')",
                "typeof(__require) != 'undefined' && __require('M').default.g('a\\'b\\\\c\\nd\\r')"), js());
    }
}
