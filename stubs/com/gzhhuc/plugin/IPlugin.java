// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: a plugin PluginManager calls.
package com.gzhhuc.plugin;

public interface IPlugin {
    void callPlugin(Object... params);
}
