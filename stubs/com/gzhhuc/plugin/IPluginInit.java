// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: a plugin package's entry; PluginManager instantiates it and lets it register its plugins.
package com.gzhhuc.plugin;

public interface IPluginInit {
    void registerPlugins(PluginManager manager);
}
