package com.meltatia.androidbridge.nio;

import java.nio.ByteBuffer;

/**
 * A ByteBuffer handed between the engine and the encoders, with the native pointer that names it.
 * For a MediaCodec input buffer that pointer is the codec's buffer index; a plain ByteBuffer has
 * none (-1). A wrapper around a null ByteBuffer is the end-of-stream marker.
 */
public class SXBufferWrapper {
    /**
     * -1 cannot be a codec buffer index, because MediaCodec only hands out non-negative indices.
     */
    private static final long NO_NATIVE_PTR = -1;

    private ByteBuffer byteBuffer;
    private long nativePtr;

    private SXBufferWrapper(ByteBuffer byteBuffer, long nativePtr) {
        this.byteBuffer = byteBuffer;
        this.nativePtr = nativePtr;
    }

    public static SXBufferWrapper wrapByteBuffer(ByteBuffer byteBuffer) {
        return new SXBufferWrapper(byteBuffer, NO_NATIVE_PTR);
    }

    /**
     * The int index widens unchanged into the long pointer field.
     */
    public static SXBufferWrapper wrapMediaCodecBuffer(int index, ByteBuffer byteBuffer) {
        return new SXBufferWrapper(byteBuffer, index);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Drops the buffer and its pointer once it has been consumed; a MediaCodec buffer then belongs
     * to the codec again.
     */
    public void release() {
        // After this, getByteBuffer returns null, just as the end-of-stream marker does, and
        // getNativePtr returns -1.
        byteBuffer = null;
        nativePtr = NO_NATIVE_PTR;
    }
}
