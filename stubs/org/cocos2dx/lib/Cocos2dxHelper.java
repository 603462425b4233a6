// Stand-in for the game's Cocos2d-x engine class Cocos2dxHelper (not served by any registry), written from
// GameActivity: sdkSetUserId keeps the account name the engine is given.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static volatile String userId;

    public static void sdkSetUserId(String id) {
        userId = id;
    }

    /** Test hook: the last id given to sdkSetUserId. */
    public static String userId() {
        return userId;
    }
}
