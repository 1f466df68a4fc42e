/*
 * Stand-in for the native-call library's loader. A "name.dylib" library is the build's
 * libname.so, found on the classpath and loaded with no JVM flags; a system framework such as
 * WebKit's is the Java stand-in in stubs/, so there is nothing to load for it.
 */
package com.jniwrapper;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class LibraryLoader {

    public void loadLibrary(String name) {
        if (!name.endsWith(".dylib")) {
            return;
        }
        String fileName = "lib" + name.substring(0, name.length() - ".dylib".length()) + ".so";
        URL url = LibraryLoader.class.getResource("/" + fileName);
        if (url == null || !"file".equals(url.getProtocol())) {
            throw new UnsatisfiedLinkError("No " + fileName + " on the classpath: build it with mvn.");
        }
        try {
            System.load(new File(url.toURI()).getPath());
        } catch (URISyntaxException e) {
            throw new UnsatisfiedLinkError(e.getMessage());
        }
    }
}
