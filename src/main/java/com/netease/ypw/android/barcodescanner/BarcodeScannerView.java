package com.netease.ypw.android.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A camera preview whose frames go, one at a time, to the subclass's decoder (onPreviewFrame), which
 * asks for the next frame until it finds a code. setImage decodes a picture instead.
 */
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView preview;
    private Camera camera;
    private boolean flash;
    private boolean autoFocus;

    public BarcodeScannerView(Context context) {
        this(context, null);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract void setImage(Bitmap bitmap);

    /**
     * Opens the back camera; without one (or without permission) nothing is scanned.
     */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null) {
            setFlash(flash);
            setAutoFocus(autoFocus);
            camera.setOneShotPreviewCallback(this);
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                surfaceCreated(preview.getHolder());
            }
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * No more frames are asked for; the preview keeps running.
     */
    public void stopScanning() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void setFlash(boolean on) {
        flash = on;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    public void setAutoFocus(boolean on) {
        autoFocus = on;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The part of a width x height frame that is decoded: the centred square of three quarters of
     * its shorter side, where the screen's viewfinder is.
     */
    public Rect getFramingRect(int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            stopCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopScanning();
    }
}
