/*
 * Parses a serialized nine-patch chunk into its x and y divisions, colours and padding, reading
 * every multibyte value in the device's native byte order.
 */
package com.privolor.keyboard.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    public final Rect padding = new Rect();

    private static void checkDivisor(int width) {
        // Div counts must be non-zero and even: 2 or 4 pass, while 0 or 3 throw.
        if (width == 0 || (width & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + width);
        }
    }

    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // A zero first byte means no chunk, and null is returned.
        boolean wasDeserialized = byteBuffer.get() != 0;
        if (!wasDeserialized) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // Counts are signed bytes, so 128 or more reads as negative and the allocation throws.
        chunk.xDivs = new int[byteBuffer.get()];
        chunk.yDivs = new int[byteBuffer.get()];
        chunk.colors = new int[byteBuffer.get()];
        NinePatchChunk.checkDivisor(chunk.xDivs.length);
        NinePatchChunk.checkDivisor(chunk.yDivs.length);
        byteBuffer.getInt();
        byteBuffer.getInt();
        // Padding is stored as left, right, top, bottom.
        chunk.padding.left = byteBuffer.getInt();
        chunk.padding.right = byteBuffer.getInt();
        chunk.padding.top = byteBuffer.getInt();
        chunk.padding.bottom = byteBuffer.getInt();
        byteBuffer.getInt();
        // Counts 2, 2 and 9 need 4 + 7*4 + 13*4 = 84 bytes; shorter data throws
        // BufferUnderflowException.
        NinePatchChunk.readInts(chunk.xDivs, byteBuffer);
        NinePatchChunk.readInts(chunk.yDivs, byteBuffer);
        NinePatchChunk.readInts(chunk.colors, byteBuffer);
        return chunk;
    }

    private static void readInts(int[] ints, ByteBuffer byteBuffer) {
        int count = ints.length;
        int i = 0;
        while (i < count) {
            ints[i] = byteBuffer.getInt();
            ++i;
        }
    }
}
