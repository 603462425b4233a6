// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// binds plugins to PluginNodes. At first use it instantiates the IPluginInit classes named (comma-separated) under
// "plugins" in AppConfig's setting and lets each register its plugins.
package com.gzhhuc.plugin;

import android.util.Log;

import com.gzhhuc.utility.AppConfig;

import java.util.EnumMap;
import java.util.Map;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private final Map<PluginNode, IPlugin> plugins = new EnumMap<>(PluginNode.class);
    private boolean loaded;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPlugin(PluginNode node, IPlugin plugin) {
        plugins.put(node, plugin);
    }

    /** Calls the plugin bound to node, if any, with params. */
    public void callPlugin(PluginNode node, Object... params) {
        IPlugin plugin;
        synchronized (this) {
            loadPlugins();
            plugin = plugins.get(node);
        }
        if (plugin != null) {
            plugin.callPlugin(params);
        }
    }

    private void loadPlugins() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String name : AppConfig.getInstance().getConfigValue("plugins").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                ((IPluginInit) Class.forName(name.trim()).getDeclaredConstructor().newInstance()).registerPlugins(this);
            } catch (Exception e) {
                Log.e("gzhhuc", "plugin " + name + " not loaded: " + e);
            }
        }
    }
}
