/*
 * Keeps a static registry that maps a plugin interface to the plugin objects for it.
 * registerPlugin loads each named class, and each one that implements IRouteLoad fills a fresh map
 * through the hook that matches the interface; getPluginInstance hands out that map's values.
 */
package com.plugin.sdk.plugins;

import com.plugin.sdk.base.MWADs;
import com.plugin.sdk.base.MWChannels;
import com.plugin.sdk.base.MWStatistics;
import com.plugin.sdk.connector.IRouteLoad;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PluginFactory {
    private static HashMap<Class,HashMap<String,Object>> registerMap=new HashMap<>();

    public static <Plugin>  List<Plugin> getPluginInstance(Class<Plugin> clazz){
        // Returns null, not an empty list, when nothing is registered for the class or its map is
        // empty.
        if (registerMap==null||registerMap.size()==0){
            return null;
        }
        HashMap<String,Object> pluginPaths=registerMap.get(clazz);
        if (pluginPaths==null||pluginPaths.isEmpty()){
            return null;
        }
        return (List<Plugin>) instantiationClass(pluginPaths);
    }

    private static  <Plugin> List<Plugin> instantiationClass(HashMap<String,Plugin> pluginPaths) {
        // The cast is unchecked, so the values are assumed to be of the requested type; the list
        // is a fresh copy in HashMap order.
        Collection<Plugin> values = pluginPaths.values();
        return new ArrayList<>(values);
    }

    public static void registerPlugin(Class s,Set<String> plugins){
        if (s != null) {
            // Removing first means a call with a null set clears the earlier registration.
            registerMap.remove(s);
        }
        if (s==null||plugins==null){
            return;
        }
        HashMap<String,Object> pluginPaths=new HashMap<>();
        for (String plugin : plugins) {
            try {
                Class routeClass = Class.forName(plugin);
                if (IRouteLoad.class.isAssignableFrom(routeClass)){
                    IRouteLoad routeLoad = (IRouteLoad) routeClass.newInstance();
                    // Only the first matching check runs, in the order statistics, ads, channels.
                    if (MWStatistics.class.isAssignableFrom(s)){
                        routeLoad.onInitStatistics(pluginPaths);
                    }else if (MWADs.class.isAssignableFrom(s)){
                        routeLoad.onInitADs(pluginPaths);
                    }else if (MWChannels.class.isAssignableFrom(s)){
                        routeLoad.onInitChannels(pluginPaths);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        registerMap.put(s,pluginPaths);
    }
}
