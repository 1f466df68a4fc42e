/*
 * Stand-in for the native-call library's view of memory that it does not own.
 */
package com.jniwrapper;

public class MemoryBuffer {

    private final byte[] memory;
    private final int size;

    MemoryBuffer(byte[] memory, int size) {
        this.memory = memory;
        this.size = size;
    }

    public void readByteArray(int offset, byte[] destination, int destinationOffset, int length) {
        if (offset + length > size) {
            throw new IndexOutOfBoundsException("Read past the buffer's " + size + " bytes.");
        }
        System.arraycopy(memory, offset, destination, destinationOffset, length);
    }
}
