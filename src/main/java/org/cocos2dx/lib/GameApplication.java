/*
 * Publishes the running application in a static field once onCreate has run.
 */
package org.cocos2dx.lib;

import com.fenmevel.core.YLGameApplication;

public class GameApplication extends YLGameApplication {
    public static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
