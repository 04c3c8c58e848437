/*
 * Sets up and tears down a GLES 2 rendering context on the SurfaceTexture kept by SXRenderThread,
 * through the javax.microedition EGL10 interface. glInit fills the display, the context and the
 * window surface in that order, and throws a RuntimeException carrying eglGetError at the first
 * step that fails. glMakeCurrentContext and glSwapBuffers then work on those three handles.
 * glRelease frees whatever glInit managed to create and resets the fields, so that glInit can run
 * again.
 */
package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import timber.log.Timber;

/**
 * The render thread's GLES 2 context on the preview's SurfaceTexture, through EGL10 (before API
 * 17).
 */
class SXRenderThreadEGL10 extends SXRenderThread {
    // EGL 1.4 values that EGL10 does not name.
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private EGL10 egl;
    private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    /**
     * eglInitialize writes the major version into [0] and the minor version into [1].
     */
    private final int[] version = new int[2];

    SXRenderThreadEGL10(double refreshRate, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        super(refreshRate, surfaceTexture, surfaceWidth, surfaceHeight);
    }

    @Override
    public String getEglVersion() {
        // Until glInit has run eglInitialize, both entries are still 0, so this returns "0.0";
        // after it, an EGL 1.4 display gives "1.4".
        return version[0] + "." + version[1];
    }

    @Override
    protected void glInit() {
        // Every later call, including those in glRelease, goes through this field. If glRelease
        // runs before glInit, it never touches the field, because eglDisplay is still
        // EGL_NO_DISPLAY.
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed: " + egl.eglGetError());
        }
        if (!egl.eglInitialize(eglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed: " + egl.eglGetError());
        }

        // Key/value pairs ended by EGL_NONE: 8 bits for each of red, green, blue and alpha, on a
        // config that can render GLES 2.
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        // Only one match is asked for, and the context and the surface are both created from that
        // same configs[0].
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // A call that succeeds but finds zero matches also counts as failure here; otherwise
        // configs[0] would be null.
        if (!egl.eglChooseConfig(eglDisplay, configAttribs, configs, configs.length, numConfigs)
                || numConfigs[0] < 1) {
            throw new RuntimeException("eglChooseConfig found no RGBA8888 GLES2 config: " + egl.eglGetError());
        }

        // Without this attribute, EGL creates a GLES 1.x context.
        int[] contextAttribs = {
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, contextAttribs);
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + egl.eglGetError());
        }

        // The SurfaceTexture is passed as the native window, and the null attribute list takes the
        // surface defaults.
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, null);
        if (eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + egl.eglGetError());
        }
        Timber.d("EGL10 %s initialized", getEglVersion());
    }

    @Override
    protected void glMakeCurrentContext() {
        // The same surface is bound for both drawing and reading.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
        }
    }

    @Override
    protected void glSwapBuffers() {
        // A failed swap (the surface went away) only loses this frame.
        if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
            Timber.w("eglSwapBuffers failed: %s", egl.eglGetError());
        }
    }

    @Override
    protected void glRelease() {
        // glInit may have stopped midway, so only what was created is released, newest first.
        if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
            // The surface and context are unbound first, so that neither is still current while it
            // is destroyed.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (eglSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(eglDisplay, eglContext);
            }
            egl.eglTerminate(eglDisplay);
        }
        // Because the fields are reset, a second call to glRelease does nothing.
        eglSurface = EGL10.EGL_NO_SURFACE;
        eglContext = EGL10.EGL_NO_CONTEXT;
        eglDisplay = EGL10.EGL_NO_DISPLAY;
    }
}
