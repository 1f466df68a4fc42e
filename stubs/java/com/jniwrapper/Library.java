/*
 * Stand-in for the native-call library's entry point.
 */
package com.jniwrapper;

public final class Library {

    private static final LibraryLoader defaultLoader = new LibraryLoader();

    private Library() {
    }

    public static LibraryLoader getDefaultLibraryLoader() {
        return defaultLoader;
    }
}
