// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (not served by any registry), written from GameActivity:
// there is no GL view here, so the "GL thread" is the main thread: runOnGLThread posts the runnable to it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
