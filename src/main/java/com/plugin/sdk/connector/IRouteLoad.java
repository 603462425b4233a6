/*
 * Plugin classes fill maps of named objects for three kinds, statistics, ads and channels, with
 * one method per kind; the empty defaults let a plugin implement only the methods it needs and
 * leave the other maps unchanged.
 */
package com.plugin.sdk.connector;

import java.util.HashMap;

/**
 * Entry point of a plugin class found by the package scan. PluginFactory creates it with its
 * no-arg constructor and asks it to put "name -> instance" into the map of the kind being
 * registered. A plugin overrides only the kinds it provides.
 */
public interface IRouteLoad {

    default void onInitStatistics(HashMap<String, Object> statisticsMap) {
    }

    default void onInitADs(HashMap<String, Object> adsMap) {
    }

    default void onInitChannels(HashMap<String, Object> channelsMap) {
    }
}
