/*
 * Shows a per-date report of stored hardware check results and opens the individual check screens.
 * On creation it loads the stored dates from DatabaseAccess into a spinner. Each selection stores
 * selectedDate and calls setReportView, which reads that date's rows and sets a checked, cancel or
 * empty icon for each check. Tapping a check row goes through getRoute, which starts the check
 * screen with request code 1 only when the selected date equals Global's current date;
 * onActivityResult then reloads the icons for the current date. The share button hides the app
 * bar, shows a header and goes fullscreen, then on a posted callback saves a JPEG of the window,
 * offers it through a share chooser and restores the bars.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.CameraDir.BackCameraTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FlashLightTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FrontCameraTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.BluetoothTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.CellularTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.GPSTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.WifiTest;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ChargerTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.FingerprintTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.LightSensorTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ProximityTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.VibrationTest;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.AccelerometerTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.CompassTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.GyroscopeTest;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.DisplayTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.MultiTouchTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.PitchZoom;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.TouchTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.EarpieceTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.HeadPhoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.MicrophoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.SpeakerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One activity listens for clicks from every check row, the back button and the share button, and
 * for spinner selections, so onClick and onItemSelected receive events only from the views wired
 * up in onCreate.
 */
public class Report extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Tappable rows, one per check, each mapped by its view id in onClick to a check screen. The
     * flashlight and fingerprint rows are hidden in onCreate when the device lacks that feature.
     */
    LinearLayout llTouch, llMultiTouch, llDisplay, llPinch,
            llSpeaker, llEarpiece, llHeadphone, llMicrophone,
            llAcc, llCompass, llGyroscope,
            llWifi, llCellular, llBluetooth, llGps,
            llLightSensor, llVibration, llProximity,
            llCharge, llHardware,
            llFingerPrint, llFronCamera, llBackCamera, llFlashLight;
    /**
     * btnBack plus one status icon per check; setReportView sets each icon from the stored status
     * for the date being shown, and the icons themselves get no click listener.
     */
    ImageView btnBack, touchReport, multiTouchReport, displayReport, pinchZoomReport,
            speakerReport, earpieceReport, microphoneReport, headphoneReport,
            accelerometerReport, compassReport, gyroscopeReport,
            wifiReport, cellularReport, bluetoothReport, gpsReport,
            lightSensorReport, vibrationReport, proximityReport, ChargeReport, hardwareReport,
            fingerPrintReport, frontCameraReport, backCameraReport, flashLightReport;
    /**
     * Dates from DatabaseAccess.getDateList minus one fixed entry; the spinner's adapter is built
     * on this same list, so a spinner position indexes straight into it.
     */
    List<String> dateList;
    /**
     * Date last chosen in the spinner, compared in getRoute with the current date; it has no value
     * until the first onItemSelected call.
     */
    String selectedDate;
    Spinner spin;
    /**
     * Build.MODEL followed by a space and Build.MANUFACTURER, shown in the header text view.
     */
    String deviceName;
    TextView txtDate, txtDeviceName;
    RelativeLayout appBar, rlHeader;
    ImageView btnShareReport;
    /**
     * True when the package manager reports a camera flash; when false the flashlight row is
     * hidden.
     */
    boolean hasFlash;
    /**
     * Rows for the date being shown; setReportView clears it and then replaces it with the list
     * read from the database.
     */
    List<HardwareTestModel> testList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would not pick up the dark or default style chosen through ThemeMode.
        if (new ThemeMode(this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        dateList = new ArrayList<>();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        txtDeviceName = findViewById(R.id.deviceName);
        txtDate = findViewById(R.id.txtDate);
        // With a model string M and a manufacturer string N the header reads "M N".
        deviceName = Build.MODEL;
        deviceName += " " + Build.MANUFACTURER;

        appBar = findViewById(R.id.appBar);
        rlHeader = findViewById(R.id.rlHeader);

        // Every row uses this activity as its listener; onClick tells them apart only by view id,
        // so each id here must also appear as a case there.
        llTouch = findViewById(R.id.llTouch);
        llTouch.setOnClickListener(this);
        llMultiTouch = findViewById(R.id.llMultiTouch);
        llMultiTouch.setOnClickListener(this);
        llDisplay = findViewById(R.id.llDisplay);
        llDisplay.setOnClickListener(this);
        llPinch = findViewById(R.id.llPinch);
        llPinch.setOnClickListener(this);
        llSpeaker = findViewById(R.id.llSpeaker);
        llSpeaker.setOnClickListener(this);
        llEarpiece = findViewById(R.id.llEarpiece);
        llEarpiece.setOnClickListener(this);
        llMicrophone = findViewById(R.id.llMicrophone);
        llMicrophone.setOnClickListener(this);
        llHeadphone = findViewById(R.id.llHeadPhone);
        llHeadphone.setOnClickListener(this);
        llAcc = findViewById(R.id.llAcc);
        llAcc.setOnClickListener(this);
        llCompass = findViewById(R.id.llCompass);
        llCompass.setOnClickListener(this);
        llGyroscope = findViewById(R.id.llGyroscope);
        llGyroscope.setOnClickListener(this);
        llWifi = findViewById(R.id.llWifi);
        llWifi.setOnClickListener(this);
        llCellular = findViewById(R.id.llCellular);
        llCellular.setOnClickListener(this);
        llBluetooth = findViewById(R.id.llBluetooth);
        llBluetooth.setOnClickListener(this);
        llGps = findViewById(R.id.llGPS);
        llGps.setOnClickListener(this);
        llLightSensor = findViewById(R.id.llLightSensor);
        llLightSensor.setOnClickListener(this);
        llCharge = findViewById(R.id.llCharge);
        llCharge.setOnClickListener(this);
        llVibration = findViewById(R.id.llVibration);
        llVibration.setOnClickListener(this);
        llProximity = findViewById(R.id.llProximity);
        llProximity.setOnClickListener(this);
        llHardware = findViewById(R.id.llHardware);
        llHardware.setOnClickListener(this);
        llFingerPrint = findViewById(R.id.llFingerPrint);
        llFingerPrint.setOnClickListener(this);
        llFronCamera = findViewById(R.id.llFronCamera);
        llFronCamera.setOnClickListener(this);
        llBackCamera = findViewById(R.id.llBackCamera);
        llBackCamera.setOnClickListener(this);
        llFlashLight = findViewById(R.id.llFlashlight);
        llFlashLight.setOnClickListener(this);


        // Status icons are only looked up here; their images are set later by setReportView once a
        // date is selected.
        touchReport = findViewById(R.id.touchReport);
        multiTouchReport = findViewById(R.id.multiTouchReport);
        displayReport = findViewById(R.id.displayReport);
        pinchZoomReport = findViewById(R.id.pinchZoomReport);
        speakerReport = findViewById(R.id.speakerReport);
        earpieceReport = findViewById(R.id.earpieceReport);
        microphoneReport = findViewById(R.id.microphoneReport);
        headphoneReport = findViewById(R.id.headphoneReport);
        accelerometerReport = findViewById(R.id.accelerometerReport);
        compassReport = findViewById(R.id.compassReport);
        gyroscopeReport = findViewById(R.id.gyroscopeReport);
        wifiReport = findViewById(R.id.wifiReport);
        cellularReport = findViewById(R.id.cellularReport);
        gpsReport = findViewById(R.id.gpsReport);
        bluetoothReport = findViewById(R.id.bluetoothReport);
        lightSensorReport = findViewById(R.id.lightSensorReport);
        ChargeReport = findViewById(R.id.ChargeReport);
        vibrationReport = findViewById(R.id.vibrationReport);
        hardwareReport = findViewById(R.id.hardwareReport);
        proximityReport = findViewById(R.id.proximityReport);
        fingerPrintReport = findViewById(R.id.fingerPrintReport);
        frontCameraReport = findViewById(R.id.frontCameraReport);
        backCameraReport = findViewById(R.id.backCameraReport);
        flashLightReport = findViewById(R.id.flashLightReport);
        // The share button also goes through onClick, where it starts the screenshot sequence.
        btnShareReport = findViewById(R.id.btnShareReport);
        btnShareReport.setOnClickListener(this);

        // The database is opened just for this one query and closed right after; setReportView
        // follows the same open, read, close order.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(Report.this);
        databaseAccess.open();
        dateList = databaseAccess.getDateList();
        databaseAccess.close();
        // Drops one fixed date string before the list backs the spinner, so that date is never
        // offered for selection.
        dateList.remove("08-10-2019");
        spin = findViewById(R.id.spinner);
        spin.setOnItemSelectedListener(this);
        // The adapter holds dateList itself, which is why onItemSelected can read dateList by
        // position.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Report.this, android.R.layout.simple_spinner_item, dateList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(arrayAdapter);
        // Selects the last entry in the list; the spinner then reports the selection through
        // onItemSelected, which fills the icons for that date.
        spin.setSelection(dateList.size() - 1);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtDeviceName.setText(deviceName);

        // Feature check done once at creation; the flashlight row stays visible only when a flash
        // is present.
        hasFlash = getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            llFlashLight.setVisibility(View.GONE);
        }
        // The fingerprint service exists only from API 23, so on older versions this block is
        // skipped and the fingerprint row stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);


            // The row is hidden when the service is null, when no sensor is detected, or when a
            // sensor exists but no fingerprint is enrolled; it shows only when all three checks
            // pass.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                llFingerPrint.setVisibility(View.GONE);
            } else if (!(fingerprintManager.hasEnrolledFingerprints())) {
                llFingerPrint.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes dateList because the adapter was built on that list; the header
        // date and the icons are both set from the same entry.
        selectedDate = dateList.get(position);
        setReportView(dateList.get(position));
        txtDate.setText(selectedDate);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the status bar with the fullscreen window flag and the navigation bar with sticky
     * immersive mode; takeScreenshot later clears the fullscreen flag but the navigation flags are
     * left as set here.
     */
    public void FullScreenAll() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Saves a JPEG of the whole window, opens the share chooser for it and then restores the app
     * bar and window flags; it runs from the callback posted by the share button.
     */
    private void takeScreenshot() {

        try {
            //create bitmap screen capture
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Hardware Test");
            // Creates the output folder on external storage if needed; the result is not checked,
            // so a folder that already exists is fine.
            file.mkdirs();
            // Each file name is the current time in milliseconds followed by _report.jpg, so
            // repeated shares write separate files rather than overwriting one.
            String mPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Hardware Test" + File.separator + System.currentTimeMillis() + "_report.jpg";

            // Captures the root of the decor view, so the status and navigation areas drawn into
            // the window are included along with the report layout.
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The drawing cache bitmap is copied before the cache is disabled, so the bitmap that
            // gets written does not depend on the cache kept by the view.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            // Quality 100 writes the least-compressed JPEG; any failure here, including out of
            // memory, falls to the catch below and skips the chooser.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // The chooser is started before the screen is restored. The restore steps below undo
            // the share-button setup from onClick, also when a step above threw.
            openScreenshot(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
        // These steps run after both success and failure: the app bar comes back, the capture
        // header is hidden and the window leaves fullscreen.
        appBar.setVisibility(View.VISIBLE);
        rlHeader.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Builds a send intent for an image and wraps it in a chooser so the user picks the target
     * app.
     */
    private void openScreenshot(File imageFile) {
        // Prints the file path to standard output before sharing.
        System.out.println(imageFile.toString());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri photoURI = Uri.fromFile(imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }
        // The chooser title is the fixed text Share Image.
        startActivity(Intent.createChooser(intent, "Share Image"));


    }

    @Override
    public void onClick(View v) {
        // Each case matches one view id wired in onCreate; an id with no case does nothing.
        switch (v.getId()) {

            // Every check row goes through getRoute, so the rule that checks run only for the
            // current date applies to all of them.
            case R.id.llTouch:
                getRoute(TouchTest.class);
                break;
            case R.id.llMultiTouch:
                getRoute(MultiTouchTest.class);
                break;
            case R.id.llDisplay:
                getRoute(DisplayTest.class);
                break;
            case R.id.llPinch:
                getRoute(PitchZoom.class);
                break;
            case R.id.llSpeaker:
                getRoute(SpeakerTest.class);
                break;
            case R.id.llEarpiece:
                getRoute(EarpieceTest.class);
                break;
            case R.id.llMicrophone:
                getRoute(MicrophoneTest.class);
                break;
            case R.id.llHeadPhone:
                getRoute(HeadPhoneTest.class);
                break;
            case R.id.llAcc:
                getRoute(AccelerometerTest.class);
                break;
            case R.id.llCompass:
                getRoute(CompassTest.class);
                break;
            case R.id.llGyroscope:
                getRoute(GyroscopeTest.class);
                break;
            case R.id.llWifi:
                getRoute(WifiTest.class);
                break;
            case R.id.llCellular:
                getRoute(CellularTest.class);
                break;
            case R.id.llBluetooth:
                getRoute(BluetoothTest.class);
                break;
            case R.id.llGPS:
                getRoute(GPSTest.class);
                break;
            case R.id.llLightSensor:
                getRoute(LightSensorTest.class);
                break;
            case R.id.llVibration:
                getRoute(VibrationTest.class);
                break;
            case R.id.llProximity:
                getRoute(ProximityTest.class);
                break;
            case R.id.llCharge:
                getRoute(ChargerTest.class);
                break;
            case R.id.llHardware:
                getRoute(HardwareTest.class);
                break;
            case R.id.llFingerPrint:
                getRoute(FingerprintTest.class);
                break;
            case R.id.llFronCamera:
                getRoute(FrontCameraTest.class);
                break;
            case R.id.llBackCamera:
                getRoute(BackCameraTest.class);
                break;
            case R.id.llFlashlight:
                getRoute(FlashLightTest.class);
                break;
            // Back simply finishes this activity and returns to whatever started it.
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnShareReport:
                // Order matters: the header shows and the app bar hides before fullscreen is
                // applied, and the capture itself is posted so it runs after this click handler
                // returns.
                rlHeader.setVisibility(View.VISIBLE);
                appBar.setVisibility(View.GONE);
                FullScreenAll();
                // The Handler is bound to the main thread's looper, so takeScreenshot runs on the
                // UI thread after a 1 ms delay, letting the queued visibility and window changes
                // be handled before the window is captured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot();
                    }
                }, 1);
                break;
        }

    }

    /**
     * Starts the given check activity with request code 1, which onActivityResult uses to refresh
     * the icons.
     */
    public void getRoute(Class<?> clazz) {
        // The two date strings are compared exactly, so selectedDate must use the same format as
        // Global.getCurrentDate; for any earlier date the toast is shown and no screen starts.
        if (selectedDate.equals(Global.getCurrentDate()))
            startActivityForResult(new Intent(getApplicationContext(), clazz), 1);
        else
            Toast.makeText(getApplicationContext(), "Do not complete previous test.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1, the code used by getRoute, trigger a refresh, and it
        // reloads the current date, the only date getRoute lets a check run for.
        if (requestCode == 1) {
            setReportView(Global.getCurrentDate());
        }
    }

    /**
     * Reads the test rows stored for date and sets each matching icon. Icons with no row for this
     * date show none.
     */
    public void setReportView(String date) {
        // The list is emptied before the reload, even though the database read below replaces the
        // reference.
        testList.clear();
        // Clears the icons of the date shown before, so a check with no row for this date shows none.
        for (ImageView icon : new ImageView[]{touchReport, multiTouchReport, displayReport, pinchZoomReport,
                speakerReport, earpieceReport, microphoneReport, headphoneReport,
                accelerometerReport, compassReport, gyroscopeReport,
                wifiReport, cellularReport, bluetoothReport, gpsReport,
                lightSensorReport, vibrationReport, proximityReport, ChargeReport, hardwareReport,
                fingerPrintReport, frontCameraReport, backCameraReport, flashLightReport}) {
            icon.setImageResource(0);
        }
        // Same open, read, close order as in onCreate; the connection is not held between calls.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(Report.this);
        databaseAccess.open();
        testList = databaseAccess.getTestList(date);
        databaseAccess.close();

        // Rows are handled in list order, so if two rows name the same check, the later row's
        // status decides the icon.
        for (int j = 0; j < testList.size(); j++) {
            // A row is matched first by parent category and then by child name; both comparisons
            // are exact and case-sensitive, and a row with an unknown category or child changes no
            // icon.
            if (testList.get(j).getParentCategory().equals("Screen")) {
                switch (testList.get(j).getChildName()) {
                    case "Touch":
                        // Status 1 shows the checked icon and 2 shows the cancel icon; for example
                        // a Touch row with status 2 puts ic_cancel on touchReport.
                        if (testList.get(j).getStatus() == 1) {
                            touchReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            touchReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            // Any other status, such as 0, clears the icon with resource id 0.
                            touchReport.setImageResource(0);
                        }
                        break;
                    case "Multi Touch":
                        if (testList.get(j).getStatus() == 1) {
                            multiTouchReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            multiTouchReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            multiTouchReport.setImageResource(0);
                        }
                        break;
                    case "Display":
                        if (testList.get(j).getStatus() == 1) {
                            displayReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            displayReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            displayReport.setImageResource(0);
                        }
                        break;
                    case "Pinch Zoom":
                        if (testList.get(j).getStatus() == 1) {
                            pinchZoomReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            pinchZoomReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            pinchZoomReport.setImageResource(0);
                        }
                        break;
                }
            }
            // The Camera category covers the front camera, back camera and flashlight icons.
            if (testList.get(j).getParentCategory().equals("Camera")) {
                switch (testList.get(j).getChildName()) {
                    case "Front Camera":
                        if (testList.get(j).getStatus() == 1) {
                            frontCameraReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            frontCameraReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            frontCameraReport.setImageResource(0);
                        }
                        break;
                    case "Back Camera":
                        if (testList.get(j).getStatus() == 1) {
                            backCameraReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            backCameraReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            backCameraReport.setImageResource(0);
                        }
                        break;
                    case "Flash Light":
                        if (testList.get(j).getStatus() == 1) {
                            flashLightReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            flashLightReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            flashLightReport.setImageResource(0);
                        }
                        break;
                }
            }
            // The Connectivity category covers the Wifi, Cellular, GPS and Bluetooth icons.
            if (testList.get(j).getParentCategory().equals("Connectivity")) {
                switch (testList.get(j).getChildName()) {
                    case "Wifi":
                        if (testList.get(j).getStatus() == 1) {
                            wifiReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            wifiReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            wifiReport.setImageResource(0);
                        }
                        break;
                    case "Cellular":
                        if (testList.get(j).getStatus() == 1) {
                            cellularReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            cellularReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            cellularReport.setImageResource(0);
                        }
                        break;
                    case "GPS":
                        if (testList.get(j).getStatus() == 1) {
                            gpsReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            gpsReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            gpsReport.setImageResource(0);
                        }
                        break;
                    case "Bluetooth":
                        if (testList.get(j).getStatus() == 1) {
                            bluetoothReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            bluetoothReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            bluetoothReport.setImageResource(0);
                        }
                        break;
                }
            }
            // The Hardware category covers the light sensor, proximity, vibration, charger,
            // hardware button and fingerprint icons; the child name Light sensor is matched with a
            // lowercase s.
            if (testList.get(j).getParentCategory().equals("Hardware")) {
                switch (testList.get(j).getChildName()) {
                    case "Light sensor":
                        if (testList.get(j).getStatus() == 1) {
                            lightSensorReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            lightSensorReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            lightSensorReport.setImageResource(0);
                        }
                        break;
                    case "Proximity":
                        if (testList.get(j).getStatus() == 1) {
                            proximityReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            proximityReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            proximityReport.setImageResource(0);
                        }
                        break;
                    case "Vibration":
                        if (testList.get(j).getStatus() == 1) {
                            vibrationReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            vibrationReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            vibrationReport.setImageResource(0);
                        }
                        break;
                    case "Charger":
                        if (testList.get(j).getStatus() == 1) {
                            ChargeReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            ChargeReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            ChargeReport.setImageResource(0);
                        }
                        break;
                    case "Hardware Button":
                        if (testList.get(j).getStatus() == 1) {
                            hardwareReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            hardwareReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            hardwareReport.setImageResource(0);
                        }
                        break;
                    case "Fingerprint":
                        if (testList.get(j).getStatus() == 1) {
                            fingerPrintReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            fingerPrintReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            fingerPrintReport.setImageResource(0);
                        }
                        break;
                }
            }
            // The Motion category covers the accelerometer, compass and gyroscope icons.
            if (testList.get(j).getParentCategory().equals("Motion")) {
                switch (testList.get(j).getChildName()) {
                    case "Accelerometer":
                        if (testList.get(j).getStatus() == 1) {
                            accelerometerReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            accelerometerReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            accelerometerReport.setImageResource(0);
                        }
                        break;
                    case "Compass":
                        if (testList.get(j).getStatus() == 1) {
                            compassReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            compassReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            compassReport.setImageResource(0);
                        }
                        break;
                    case "Gyroscope":
                        if (testList.get(j).getStatus() == 1) {
                            gyroscopeReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            gyroscopeReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            gyroscopeReport.setImageResource(0);
                        }
                        break;
                }
            }
            // The Sound category covers the speaker, earpiece, microphone and headphone icons.
            if (testList.get(j).getParentCategory().equals("Sound")) {
                switch (testList.get(j).getChildName()) {
                    case "Speaker":
                        if (testList.get(j).getStatus() == 1) {
                            speakerReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            speakerReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            speakerReport.setImageResource(0);
                        }
                        break;
                    case "Earpiece":
                        if (testList.get(j).getStatus() == 1) {
                            earpieceReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            earpieceReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            earpieceReport.setImageResource(0);
                        }
                        break;
                    case "Microphone":
                        if (testList.get(j).getStatus() == 1) {
                            microphoneReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            microphoneReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            microphoneReport.setImageResource(0);
                        }
                        break;
                    case "Headphone":
                        if (testList.get(j).getStatus() == 1) {
                            headphoneReport.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(j).getStatus() == 2) {
                            headphoneReport.setImageResource(R.drawable.ic_cancel);
                        } else {
                            headphoneReport.setImageResource(0);
                        }
                        break;
                }
            }
        }
        // Prints complete to standard output once every row has been handled.
        System.out.println("complete");
    }
}
