/*
 * Renders a GL surface that does nothing visible beyond clearing to opaque white on each frame.
 * Its real work is in onSurfaceCreated, where the live GL interface is handed once to two
 * collectors of device and GL details.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import com.netease.gamecenter.api.ApiService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClearRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DeviceInfo.collectGlInfo(gl);
        ApiService.getInstance().collectDeviceInfo(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }
}
