// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: the points where a plugin can be bound.
package com.gzhhuc.plugin;

public enum PluginNode {
    SET_GAME_ROLE
}
