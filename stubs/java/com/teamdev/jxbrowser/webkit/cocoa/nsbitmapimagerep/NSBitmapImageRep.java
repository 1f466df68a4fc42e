/*
 * Stand-in for AppKit's NSBitmapImageRep over raw RGBA rows (4 bytes a pixel, no row padding):
 * the engine stand-in describes a pixel array's size before handing it out as NSData, and the
 * object behind an initialized rep's handle is {width, height}.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsbitmapimagerep;

import com.jniwrapper.Int64;
import com.jniwrapper.NativeMemory;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSData;

import java.util.Map;
import java.util.WeakHashMap;

public class NSBitmapImageRep extends Id {

    private static final Map<byte[], int[]> sizes = new WeakHashMap<byte[], int[]>();

    private NSBitmapImageRep() {
    }

    /**
     * Records the size of an RGBA pixel array.
     */
    public static void describe(byte[] pixels, int width, int height) {
        synchronized (sizes) {
            sizes.put(pixels, new int[]{width, height});
        }
    }

    public static NSBitmapImageRep alloc() {
        return new NSBitmapImageRep();
    }

    public NSBitmapImageRep initWithData(NSData data) {
        synchronized (sizes) {
            setValue(NativeMemory.put(sizes.get(data.object())));
        }
        return this;
    }

    public Int64 pixelsWide() {
        return new Int64(size()[0]);
    }

    public Int64 pixelsHigh() {
        return new Int64(size()[1]);
    }

    public Int64 bytesPerRow() {
        return new Int64(size()[0] * 4L);
    }

    private int[] size() {
        return (int[])object();
    }
}
