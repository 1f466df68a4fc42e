/*
 * Stand-in for AppKit's NSBitmapImageRep: initWithData decodes an image file's bytes (the engine
 * stand-in's renderings are PNG files) into RGBA rows, 4 bytes a pixel with no row padding. The
 * object behind an initialized rep's handle is {width, height, handle of the pixel bytes}.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsbitmapimagerep;

import com.jniwrapper.Int64;
import com.jniwrapper.NativeMemory;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class NSBitmapImageRep extends Id {

    private NSBitmapImageRep() {
    }

    public static NSBitmapImageRep alloc() {
        return new NSBitmapImageRep();
    }

    /**
     * Decodes the data; data that can't be read leaves the rep nil, as in Cocoa.
     */
    public NSBitmapImageRep initWithData(NSData data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.byteArray()));
            int width = image.getWidth();
            int height = image.getHeight();
            int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
            byte[] pixels = new byte[argb.length * 4];
            for (int i = 0; i < argb.length; i++) {
                pixels[i * 4] = (byte)(argb[i] >> 16);
                pixels[i * 4 + 1] = (byte)(argb[i] >> 8);
                pixels[i * 4 + 2] = (byte)argb[i];
                pixels[i * 4 + 3] = (byte)(argb[i] >>> 24);
            }
            setValue(NativeMemory.put(new long[]{width, height, NativeMemory.put(pixels)}));
        } catch (IOException e) {
            setValue(0);
        }
        return this;
    }

    public Int64 pixelsWide() {
        return new Int64(bitmap()[0]);
    }

    public Int64 pixelsHigh() {
        return new Int64(bitmap()[1]);
    }

    public Int64 bytesPerRow() {
        // This is always width times 4 here; AppKit may pad rows, so its bytesPerRow can be
        // larger.
        return new Int64(bitmap()[0] * 4);
    }

    /**
     * The decoded pixels' address for DataBufferFactory.
     */
    public Pointer bitmapData() {
        return new Pointer(bitmap()[2]);
    }

    /**
     * Frees the decoded pixels with the rep.
     */
    public void release() {
        NativeMemory.free(bitmap()[2]);
        super.release();
    }

    private long[] bitmap() {
        return (long[])object();
    }
}
