package com.fenmevel.core.base;

/**
 * Resource lookup by name (see ResLoader).
 */
public interface IResourceStore {

    int loadLayout(String name);

    int loadId(String name);

    int loadDrawable(String name);

    int loadStyle(String name);

    int loadString(String name);

    int loadColor(String name);

    int loadDimen(String name);

    int loadAnim(String name);

    String getString(String name);
}
