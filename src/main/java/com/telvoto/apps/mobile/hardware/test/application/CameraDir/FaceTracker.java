/*
 * Runs as one short pass: onCreate finds and opens a camera through openCamera, the SurfaceView's
 * surfaceCreated callback starts the preview and then face detection, and onFaceDetection reports
 * back through answer. The camera field is shared by these callbacks and is null when no camera
 * opened, which each of them checks. answer and onBackPressed both set answered, so whichever
 * comes first decides the result, and onDestroy releases the camera whatever the outcome.
 */
package com.telvoto.apps.mobile.hardware.test.application.CameraDir;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Face check for FrontCameraTest and BackCameraTest: opens the camera of the facing that the
 * "cameraMode" extra names ("front" or "back") with a preview and returns RESULT_OK with the
 * "MESSAGE" "Success" on the first face that the camera's face detection finds, or with a message
 * that says why it could not check. Back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class FaceTracker extends AppCompatActivity implements SurfaceHolder.Callback, Camera.FaceDetectionListener {
    Camera camera;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra("cameraMode");
        // Any mode other than "front", null included, selects the back camera.
        camera = openCamera("front".equals(mode) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            answer("No " + mode + " camera could be opened");
            return;
        }
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    /**
     * Scans camera ids in order and tries only the first one with the wanted facing; a failed open
     * or no such camera gives null.
     */
    private static Camera openCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            answer("The camera preview could not start");
            return;
        }
        // Detection is checked only after the preview runs, as the camera API needs a started
        // preview before startFaceDetection; a maximum of zero faces means the feature is absent.
        if (camera.getParameters().getMaxNumDetectedFaces() == 0) {
            answer("This camera has no face detection");
            return;
        }
        camera.setFaceDetectionListener(this);
        camera.startFaceDetection();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces.length > 0) {
            answer("Success");
        }
    }

    private void answer(String message) {
        // The listener fires again for later frames, so only the first call sets the result and
        // finishes.
        if (answered) {
            return;
        }
        answered = true;
        setResult(RESULT_OK, new Intent().putExtra("MESSAGE", message));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Marking answered stops a face found afterwards from replacing the cancelled result.
        answered = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
