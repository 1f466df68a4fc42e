/*
 * Stand-in for the native-call library's memory: one table from long handles to the Java objects
 * that play native objects here. Handle 0 is the null pointer.
 */
package com.jniwrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The one table that the stand-ins use as native memory.
 */
public final class NativeMemory {

    private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong lastHandle = new AtomicLong();

    private NativeMemory() {
    }

    /**
     * Stores the object and answers its new handle; null is always handle 0.
     */
    public static long put(Object object) {
        if (object == null) {
            return 0;
        }
        long handle = lastHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    /**
     * Answers the object behind the handle, or null for 0 and freed handles.
     */
    public static Object get(long handle) {
        return handle == 0 ? null : objects.get(handle);
    }

    public static void free(long handle) {
        objects.remove(handle);
    }
}
