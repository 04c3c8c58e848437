/*
 * Sets up and tears down a GLES 2 rendering context on the SurfaceTexture kept by SXRenderThread,
 * through the static android.opengl.EGL14 calls. glInit creates the display, the context and the
 * window surface in that order, throwing a RuntimeException with eglGetError at the first failure.
 * The other hooks use these handles until glRelease destroys what exists. Unlike the EGL10 path,
 * the EGL14 calls take an offset after each array, and release also calls eglReleaseThread.
 */
package com.meltatia.androidbridge.rendering;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import timber.log.Timber;

/**
 * The render thread's GLES 2 context on the preview's SurfaceTexture, through EGL14 (API 17+).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SXRenderThreadEGL14 extends SXRenderThread {
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Filled by eglInitialize: [0] holds the major version and [1] the minor version.
     */
    private final int[] version = new int[2];

    SXRenderThreadEGL14(double refreshRate, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        super(refreshRate, surfaceTexture, surfaceWidth, surfaceHeight);
    }

    @Override
    public String getEglVersion() {
        // Returns "0.0" until glInit has initialized the display.
        return version[0] + "." + version[1];
    }

    @Override
    protected void glInit() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed: " + EGL14.eglGetError());
        }
        // The offsets 0 and 1 make EGL write the major version into version[0] and the minor
        // version into version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
        }

        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Every 0 here is an offset into its array. A successful call that finds no match still
        // fails, through the numConfigs check.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] < 1) {
            throw new RuntimeException("eglChooseConfig found no RGBA8888 GLES2 config: " + EGL14.eglGetError());
        }

        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // The trailing 0 is the offset into contextAttribs. Client version 2 makes this a GLES 2
        // context rather than the 1.x default.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
        }

        // A list that holds only EGL_NONE asks for the default window surface attributes.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // The surface uses the same config as the context, with the SurfaceTexture as its native
        // window.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, surfaceAttribs, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
        }
        Timber.d("EGL14 %s initialized", getEglVersion());
    }

    @Override
    protected void glMakeCurrentContext() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    @Override
    protected void glSwapBuffers() {
        // A failed swap (the surface went away) only loses this frame.
        if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
            Timber.w("eglSwapBuffers failed: %s", EGL14.eglGetError());
        }
    }

    @Override
    protected void glRelease() {
        // glInit may have stopped midway, so only what was created is released, newest first.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context and surface are unbound before they are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            // Releases this thread's EGL state before the display is terminated.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // After this reset, a repeated glRelease skips everything, and glInit starts again from
        // scratch.
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
