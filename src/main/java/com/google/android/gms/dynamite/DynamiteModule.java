/*
 * Holds shared static state: a string-keyed cache of byte arrays, one loader factory and five
 * public module loaders, all built once when the class is initialized.
 */
package com.google.android.gms.dynamite;

import java.util.HashMap;

public final class DynamiteModule {
    private static final HashMap<String, byte[]> moduleBytesCache;
    private static final ModuleLoaderFactory moduleLoaderFactory;
    public static final ModuleLoader localModuleLoader;
    public static final ModuleLoader remoteModuleLoader;
    public static final ModuleLoader versionedModuleLoader;
    public static final ModuleLoader fallbackModuleLoader;
    public static final ModuleLoader directModuleLoader;

    static {
        // The JVM runs this block once during class initialization, so each field is assigned
        // exactly once and shared by all callers.
        moduleBytesCache = new HashMap<>();
        moduleLoaderFactory = new DefaultLoaderFactory();
        localModuleLoader = new LocalModuleLoader();
        remoteModuleLoader = new RemoteModuleLoader();
        versionedModuleLoader = new VersionedModuleLoader();
        fallbackModuleLoader = new FallbackModuleLoader();
        directModuleLoader = new DirectModuleLoader();
    }
}
