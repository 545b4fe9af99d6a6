/*
 * Robolectric tests of the front, back and flash-light checks and of the camera group screen.
 * Before each test, rows for today's camera checks are added and two cameras are registered with
 * the camera shadow. track and trackerCancelledByBack start the face tracker from a check, drive
 * it and hand its result back. The tests then read the stored status per child name: 0 after a
 * cancel, 1 when a face is found and 2 when the camera lacks face detection.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvoto.apps.mobile.hardware.test.application.Activity.CameraTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.BackCameraTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FaceTracker;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FlashLightTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FrontCameraTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraChecksTest {
    /**
     * These ids are the ones registered below with back and front facing.
     * faceTrackerOpensTheCameraOfTheFacingAskedFor compares the last opened id against them.
     */
    private static final int BACK_ID = 0, FRONT_ID = 1;

    @Before
    public void addTodaysRowsAndCameras() {
        TestDevice.consentChosen();
        // The child names given here are the ones later read back with TestDatabase.status.
        TestDatabase.addToday("Camera", "Front Camera", "Back Camera", "Flash Light");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(BACK_ID, back);
        ShadowCamera.addCameraInfo(FRONT_ID, front);
    }

    /**
     * Runs the face tracker that a check started: its preview surface comes up on a camera whose
     * face detection finds a face, or on one without face detection; the check then gets the
     * tracker's result.
     */
    private static void track(Activity check, boolean faceDetection) throws ReflectiveOperationException {
        // Clicking the check's button starts the tracker. Robolectric only records the start, so
        // the tracker is built by hand from the recorded intent.
        check.findViewById(R.id.speak).performClick();
        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(FaceTracker.class.getName(), started.getComponent().getClassName());
        FaceTracker tracker = Robolectric.buildActivity(FaceTracker.class, started).setup().get();
        // The tracker's camera is held in a private field, so it is read by reflection;
        // setAccessible is needed before get.
        java.lang.reflect.Field field = FaceTracker.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(tracker);
        Camera.Parameters parameters = camera.getParameters();
        // A nonzero maximum face count marks the camera as having hardware face detection, and
        // zero marks it as having none. The value is set before the surface callbacks run, because
        // those callbacks are where the preview comes up.
        parameters.set("max-num-detected-faces-hw", faceDetection ? 5 : 0);
        camera.setParameters(parameters);
        // The preview is taken to be the first child of the tracker's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) tracker.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        if (faceDetection) {
            // One detected face is delivered; the camera without face detection gets no call here.
            tracker.onFaceDetection(new Camera.Face[]{new Camera.Face()}, camera);
        }
        // In both branches the tracker must have finished itself before its result code and intent
        // are read.
        assertTrue(tracker.isFinishing());
        // receiveResult calls the check's onActivityResult with the tracker's answer, which is
        // where the status is stored.
        shadowOf(check).receiveResult(started, shadowOf(tracker).getResultCode(), shadowOf(tracker).getResultIntent());
    }

    private static FaceTracker trackerCancelledByBack(Activity check) {
        check.findViewById(R.id.speak).performClick();
        Intent started = shadowOf(check).getNextStartedActivity();
        FaceTracker tracker = Robolectric.buildActivity(FaceTracker.class, started).setup().get();
        // Pressing back leaves the tracker with RESULT_CANCELED, as
        // frontCameraStoresTheTrackersAnswer asserts, and the status stays 0.
        tracker.onBackPressed();
        shadowOf(check).receiveResult(started, shadowOf(tracker).getResultCode(), shadowOf(tracker).getResultIntent());
        return tracker;
    }

    @Test
    public void frontCameraStoresTheTrackersAnswer() throws Exception {
        FrontCameraTest front = Robolectric.setupActivity(FrontCameraTest.class);
        FaceTracker cancelled = trackerCancelledByBack(front);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(0, TestDatabase.status("Front Camera"));

        // Each later track overwrites the earlier status: a found face gives 1, then the camera
        // without detection gives 2.
        track(front, true);
        assertEquals(1, TestDatabase.status("Front Camera"));
        track(front, false);
        assertEquals(2, TestDatabase.status("Front Camera"));
        // After the tracker's answer, the front check goes on to the back-camera check.
        assertEquals(BackCameraTest.class.getName(), TestDevice.nextStarted(front));
    }

    @Test
    public void backCameraStoresTheTrackersAnswer() throws Exception {
        BackCameraTest back = Robolectric.setupActivity(BackCameraTest.class);
        trackerCancelledByBack(back);
        assertEquals(0, TestDatabase.status("Back Camera"));
        track(back, true);
        assertEquals(1, TestDatabase.status("Back Camera"));
        track(back, false);
        assertEquals(2, TestDatabase.status("Back Camera"));
    }

    @Test
    public void faceTrackerOpensTheCameraOfTheFacingAskedFor() {
        // The cameraMode extra chooses the facing. "front" opens id 1 and "back" opens id 0,
        // matching the cameras registered before the test.
        Robolectric.buildActivity(FaceTracker.class, new Intent(RuntimeEnvironment.getApplication(), FaceTracker.class)
                .putExtra("cameraMode", "front")).setup();
        assertEquals(FRONT_ID, ShadowCamera.getLastOpenedCameraId());
        Robolectric.buildActivity(FaceTracker.class, new Intent(RuntimeEnvironment.getApplication(), FaceTracker.class)
                .putExtra("cameraMode", "back")).setup();
        assertEquals(BACK_ID, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void flashLightPassesOnOnThenOffAndFailsWithoutAFlashMode() throws ReflectiveOperationException {
        ActivityController<FlashLightTest> controller = Robolectric.buildActivity(FlashLightTest.class).setup();
        FlashLightTest flash = controller.get();
        ImageView button = flash.findViewById(R.id.flashOnOff);
        // The first click only turns the light on and leaves the status at 0. The second click
        // turns it off and stores 1, so a pass needs on and then off.
        button.performClick();
        assertEquals(R.drawable.ic_lightbulb_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(0, TestDatabase.status("Flash Light"));
        button.performClick();
        assertEquals(R.drawable.ic_lightbulb_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(1, TestDatabase.status("Flash Light"));

        // The third click turns the light on again before leaving. Destroying the activity must
        // still release the camera held in its private field.
        button.performClick();
        java.lang.reflect.Field field = FlashLightTest.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(flash);
        flash.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        // Calling setSupportedFlashModes with no arguments leaves the list of supported flash
        // modes empty. The next FlashLightTest then finds no flash mode.
        shadowOf(Camera.open().getParameters()).setSupportedFlashModes();
        FlashLightTest noFlash = Robolectric.setupActivity(FlashLightTest.class);
        ImageView noFlashButton = noFlash.findViewById(R.id.flashOnOff);
        // Without a flash mode, a click keeps the off icon and stores 2. A second click leaves the
        // 2 in place.
        noFlashButton.performClick();
        assertEquals(R.drawable.ic_lightbulb_off, shadowOf(noFlashButton.getDrawable()).getCreatedFromResId());
        assertEquals(2, TestDatabase.status("Flash Light"));
        noFlashButton.performClick();
        assertEquals(2, TestDatabase.status("Flash Light"));
    }


    @Test
    public void groupScreenShowsStatusesHidesFlashWithoutOneAndRefreshes() {
        TestDatabase.store(1, "Front Camera");
        TestDatabase.store(2, "Back Camera");
        CameraTest group = Robolectric.setupActivity(CameraTest.class);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.frontStatus));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(group, R.id.backStatus));
        // The flash button stays GONE until the package manager reports FEATURE_CAMERA_FLASH.
        assertEquals(View.GONE, group.findViewById(R.id.btnFlashLight).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        group = Robolectric.setupActivity(CameraTest.class);
        assertEquals(View.VISIBLE, group.findViewById(R.id.btnFlashLight).getVisibility());
        group.findViewById(R.id.btnFlashLight).performClick();
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(FlashLightTest.class.getName(), opened.getComponent().getClassName());
        TestDatabase.store(1, "Flash Light");
        // A result carrying the LOAD extra makes the group screen read the statuses again, so the
        // flash row now shows the stored 1.
        shadowOf(group).receiveResult(opened, 1, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.flashStatus));
    }
}
