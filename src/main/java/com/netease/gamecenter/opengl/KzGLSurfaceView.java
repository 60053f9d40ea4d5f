/*
 * A GLSurfaceView that draws through a ClearRenderer on an OpenGL ES 2 surface. Its nested context
 * factory, when installed, asks EGL for an ES 3 or ES 2 context based on the device's reported GL
 * version.
 */
package com.netease.gamecenter.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import unnamed.ClearRenderer;
import unnamed.DeviceInfo;
import unnamed.Logger2;

public class KzGLSurfaceView extends GLSurfaceView {
    ClearRenderer renderer;

    public KzGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLContextFactory(new ContextFactory());
        // Passing false picks a config without a depth buffer.
        setEGLConfigChooser(false);
        renderer = new ClearRenderer();
        setRenderer(renderer);
    }

    /**
     * Unlike the attribute constructor, this one installs no ContextFactory, so GLSurfaceView's
     * default factory creates the context using the client version set below.
     */
    public KzGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(false);
        renderer = new ClearRenderer();
        setRenderer(renderer);
    }

    static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int contextClientVersion = 0x3098;

        private ContextFactory() {}

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            int contextVer = DeviceInfo.getGlVersion();
            Logger2.logError("creating OpenGL ES "
                    + (contextVer >= 0x30000 ? 3 : 2)
                    + " context");
            // EGL reads attributes as key/value pairs ended by EGL_NONE. A device value at or
            // above 0x30000 yields 3, and any lower value yields 2.
            int[] attrs = new int[] {
                contextClientVersion, contextVer >= 0x30000 ? 3 : 2, EGL10.EGL_NONE
            };
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrs);
        }
        @Override
        public void destroyContext(EGL10 eglDisplay, EGLDisplay display, EGLContext eglContext) {
            eglDisplay.eglDestroyContext(display, eglContext);
        }
    }

}
