// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (not served by any registry), written from
// GameActivity: there is no script engine here, so evalString logs each script line and records it for a run to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> LINES = new ArrayList<>();

    public static void evalString(String script) {
        Log.d("Cocos2dxJsBridge", script);
        synchronized (LINES) {
            LINES.add(script);
        }
    }

    /** Test hook: the script lines evaluated so far, oldest first. */
    public static List<String> lines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    /** Test hook: forgets the recorded lines. */
    public static void clear() {
        synchronized (LINES) {
            LINES.clear();
        }
    }
}
