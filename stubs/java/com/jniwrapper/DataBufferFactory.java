/*
 * Stand-in for the native-call library's buffer factory: an "address" is a NativeMemory handle
 * of a byte array.
 */
package com.jniwrapper;

public class DataBufferFactory {

    private static final DataBufferFactory instance = new DataBufferFactory();

    public static DataBufferFactory getInstance() {
        return instance;
    }

    public MemoryBuffer createExternMemoryBuffer(long address, long size) {
        return new MemoryBuffer((byte[])NativeMemory.get(address), (int)size);
    }
}
