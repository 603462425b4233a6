package org.cocos2dx.javascript;

import org.cocos2dx.lib.GameActivity;

/**
 * The game's activity: the launcher hands over to it (MainActivity in assets/plugin_quick.properties).
 */
public class AppActivity extends GameActivity {
}
