/*
 * Lists fully qualified class names under a package. It first reads the entries of the APK's dex
 * files, the base APK plus any split APKs. If that yields nothing, it walks the class path: first
 * the package directory's resource URLs through a class loader, then each java.class.path entry.
 * All scanners add into one shared HashSet, so a class seen twice is kept once. Each stage runs
 * only when the stages before it found nothing.
 */
package com.plugin.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

public class ClassUtils {

    /**
     * Names of the classes under packageName (sub-packages included). On a device they come from
     * the APK's dex files; where there is no dex (a plain JVM, Robolectric) from the class path.
     * Never null: an empty set when nothing is found.
     */
    public static Set<String> getFileNameByPackageName(Context context, String packageName) {
        Set<String> classNames = new HashSet<>();
        // The trailing dot keeps sibling packages out: for com.plugin.sdk, com.plugin.sdkx.A fails
        // the startsWith test while com.plugin.sdk.plugins.B passes.
        String prefix = packageName + ".";
        try {
            ApplicationInfo info = context.getApplicationInfo();
            List<String> paths = new ArrayList<>();
            paths.add(info.sourceDir);
            // splitSourceDirs is null when the app has no split APKs, so only sourceDir is scanned
            // then.
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    paths.add(split);
                }
            }
            for (String path : paths) {
                DexFile dexFile = new DexFile(path);
                try {
                    Enumeration<String> entries = dexFile.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement();
                        if (name.startsWith(prefix)) {
                            classNames.add(name);
                        }
                    }
                } finally {
                    // Closed in finally so the file is released even when enumerating its entries
                    // throws.
                    dexFile.close();
                }
            }
        } catch (Throwable e) {
            LogUtil.d("no dex to scan (%s), scanning the class path", e.toString());
        }
        // Only an empty result triggers the fallback; names found in any dex, even from only some
        // paths, are returned as they are.
        if (classNames.isEmpty()) {
            scanClassPath(packageName, classNames);
        }
        return classNames;
    }

    private static void scanClassPath(String packageName, Set<String> classNames) {
        // Resource paths use slashes: com.plugin.sdk becomes com/plugin/sdk.
        String path = packageName.replace('.', '/');
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                // Falls back to this class's own loader when the thread has no context loader.
                loader = ClassUtils.class.getClassLoader();
            }
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // A file URL is a directory of compiled classes, walked recursively; a jar URL
                // leads to the archive that holds the package; other protocols are skipped.
                if ("file".equals(url.getProtocol())) {
                    scanDir(new File(url.toURI()), packageName, classNames);
                } else if ("jar".equals(url.getProtocol())) {
                    scanJar(((JarURLConnection) url.openConnection()).getJarFile(), path, classNames);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The java.class.path pass runs only if the loader pass found nothing.
        if (!classNames.isEmpty()) {
            return;
        }
        // Class path entries that list no directory entries are read one by one.
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            try {
                File file = new File(entry);
                if (file.isDirectory()) {
                    // A directory entry is a class path root, so the package path is appended to
                    // reach the package folder.
                    scanDir(new File(file, path), packageName, classNames);
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    // try-with-resources closes each jar opened in this loop.
                    try (JarFile jarFile = new JarFile(file)) {
                        scanJar(jarFile, path, classNames);
                    }
                }
            } catch (Throwable e) {
                // A failing entry is printed and the loop goes on with the next entry.
                e.printStackTrace();
            }
        }
    }

    private static void scanDir(File dir, String packageName, Set<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory, for example when a root has
        // no folder for the package; nothing is added then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // The sub-directory name extends the package name, so classes in sub-packages get
                // their full names.
                scanDir(file, packageName + "." + name, classNames);
            } else if (name.endsWith(".class")) {
                // Strips the six characters of ".class": XJChannels.class under
                // com.plugin.sdk.plugins becomes com.plugin.sdk.plugins.XJChannels; nested classes
                // keep their $ names.
                classNames.add(packageName + "." + name.substring(0, name.length() - 6));
            }
        }
    }

    private static void scanJar(JarFile jarFile, String path, Set<String> classNames) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The slash after path excludes sibling directories with the same prefix, as the dot
            // does in the dex scan.
            if (name.startsWith(path + "/") && name.endsWith(".class")) {
                // Entry com/plugin/sdk/plugins/XJChannels.class becomes
                // com.plugin.sdk.plugins.XJChannels.
                classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
            }
        }
    }
}
