/*
 * Registers a SetGameRolePlugin under the SET_GAME_ROLE node when the plugin manager asks for
 * plugins, and logs the call under the shared tag.
 */
package com.qk.plugin.qkfx;

import android.util.Log;

import com.gzhhuc.plugin.IPluginInit;
import com.gzhhuc.plugin.PluginManager;
import com.gzhhuc.plugin.PluginNode;

public class Manager implements IPluginInit {

    public static final String TAG = "plugin.qkfx";

    @Override
    public void registerPlugins(PluginManager manger) {
        Log.d(TAG, "registerPlugins");
        manger.registerPlugin(PluginNode.SET_GAME_ROLE, new SetGameRolePlugin());

    }
}
