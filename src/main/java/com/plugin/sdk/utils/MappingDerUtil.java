/*
 * Looks up resource ids by type and name through ResLoader. Any RuntimeException it throws becomes
 * a logged error and a 0 result, a value Android never assigns as an id, so callers can test for
 * it.
 */
package com.plugin.sdk.utils;

import android.content.Context;

import com.fenmevel.core.common.ResLoader;

public class MappingDerUtil {

    /**
     * Id of the resource of the given type ("id", "layout", "style"...) and name in the app's
     * package, or 0 when there is none.
     */
    public static int getResource(Context context, String type, String name) {
        try {
            return ResLoader.getResourceId(context, type, name);
        } catch (RuntimeException e) {
            LogUtil.e(e.getMessage());
            return 0;
        }
    }
}
