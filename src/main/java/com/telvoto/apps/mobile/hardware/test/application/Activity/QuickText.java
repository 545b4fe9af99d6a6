/*
 * Runs a fixed chain of hardware checks on one screen and records each result through updateTest
 * as pass (1) or fail (2), stamped with the current date. The order is speaker, earpiece,
 * microphone, headphone, accelerometer, compass, gyroscope, Wi-Fi, cellular, Bluetooth, location,
 * vibration and light. The order comes from the calls themselves: each step, once it finishes,
 * hides its own panel, shows the next one and calls the next check. The audio steps speak a random
 * three-digit number that the user types back, and the vibration step asks how many pulses were
 * felt. All of these compare the entry with soundNumber, which every new prompt overwrites. The
 * sensor steps pass when their listener has seen two events within a 3 s window. Wi-Fi and
 * cellular pass on a ping reply, and Bluetooth and location pass when they are enabled.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Serves as the click listener for every repeat and navigation button. It also takes the location
 * client's connection callbacks and its location updates, and both of those feed back into
 * checkGps.
 */
public class QuickText extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    TextView headphoneStatus, BluetoothStatus, gpsStatus, lightStatus, btnCellularSkip;
    EditText edSound, edHeadphone, edEar, edVibration;
    /**
     * Each RelativeLayout is the panel of one step. A step hides its own panel and makes the next
     * one visible as it ends.
     */
    RelativeLayout soundTest, earpieceTest, headphoneTest, microphoneTest, accTest, compassTest, gyroscopeTest, wifiTest, cellularTest, gpsTest, bluetoothTest, vibrationTest, lightTest;
    /**
     * A check image gets ic_checked on a pass and ic_triangle on a fail. Each *Repeat image reruns
     * the check of its own step through onClick.
     */
    ImageView checkLight, btnBack, soundRepeat, earRepeat, headphoneRepeat, microphoneRepeat, wifiRepeat, cellularRepeat, bluetoothRepeat, gpsRepeat, vibrationRepeat, checkAcc, checkSound, checkEarpiece, checkHeadphone, checkMicrophone, checkCompass, checkGyroscope, checkWifi, checkCellular, checkBluetooth, checkGPS, checkVibration;
    /**
     * A sensor's has* value turns 1 at its first event, and its is*Work flag turns true at the
     * second. Both start off, so a sensor that never reports fails its step.
     */
    boolean isAccWork = false, isCompassWork = false, isGyroscopeWork = false, isLightWork = false;
    int hasAcc = 0, hasCompass = 0, hasGyroscope = 0, hasLight = 0;
    ProgressBar wifiProgress;
    /**
     * Holds the expected answer for the current step. The audio steps set a three-digit string and
     * checkVibration sets one digit from 1 to 5. Each new prompt replaces it, so only the latest
     * number or pulse count is accepted.
     */
    String soundNumber;
    /**
     * Holds only the stream key that speakEar puts in. The speaker and headphone steps pass null
     * instead.
     */
    HashMap<String, String> speechParams;
    private TextToSpeech textToSpeechEnglish;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * These fields are static because the static changeNetwork writes them. isConnected stays
     * false until changeNetwork(true) runs, so until then both network steps only show a toast.
     */
    static boolean isConnected;
    static TextView wifiStatus;
    private MusicIntentReceiver myReceiver;
    LottieAnimationView lottieAnimationView, lottieCompassView, lottieGyroscopeView;

    private SensorManager accManager, compassManager, gyroscopeManager;
    private SensorEventListener accListener, compassListener, gyroscopeListener;
    // Holds every delayed step and each ping answer, which onDestroy removes.
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if (new ThemeMode(QuickText.this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_text);
        wifiProgress = findViewById(R.id.wifiProgress);
        speechParams = new HashMap<>();
        myReceiver = new MusicIntentReceiver();
        mNetworkReceiver = new checkWifiNetwork();
        registerNetworkBroadcastForNougat();
        wifiStatus = findViewById(R.id.wifiStatus);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnCellularSkip = findViewById(R.id.btnCellularSkip);
        btnCellularSkip.setOnClickListener(this);
        soundRepeat = findViewById(R.id.soundRepeat);
        soundRepeat.setOnClickListener(this);
        earRepeat = findViewById(R.id.earRepeat);
        earRepeat.setOnClickListener(this);
        headphoneRepeat = findViewById(R.id.headphoneRepeat);
        headphoneRepeat.setOnClickListener(this);
        microphoneRepeat = findViewById(R.id.microphoneRepeat);
        microphoneRepeat.setOnClickListener(this);
        wifiRepeat = findViewById(R.id.wifiRepeat);
        wifiRepeat.setOnClickListener(this);
        cellularRepeat = findViewById(R.id.cellularRepeat);
        cellularRepeat.setOnClickListener(this);
        bluetoothRepeat = findViewById(R.id.bluetoothRepeat);
        bluetoothRepeat.setOnClickListener(this);
        gpsRepeat = findViewById(R.id.gpsRepeat);
        gpsRepeat.setOnClickListener(this);
        vibrationRepeat = findViewById(R.id.vibrationRepeat);
        vibrationRepeat.setOnClickListener(this);
        headphoneStatus = findViewById(R.id.headphoneStatus);
        BluetoothStatus = findViewById(R.id.BluetoothStatus);
        gpsStatus = findViewById(R.id.gpsStatus);
        lightStatus = findViewById(R.id.lightStatus);
        edSound = findViewById(R.id.edSound);
        edHeadphone = findViewById(R.id.edHeadphone);
        edEar = findViewById(R.id.edEar);
        edVibration = findViewById(R.id.edVibration);
        soundTest = findViewById(R.id.soundTest);
        earpieceTest = findViewById(R.id.earpieceTest);
        headphoneTest = findViewById(R.id.headphoneTest);
        microphoneTest = findViewById(R.id.microphoneTest);
        accTest = findViewById(R.id.accTest);
        compassTest = findViewById(R.id.compassTest);
        gyroscopeTest = findViewById(R.id.gyroscopeTest);
        wifiTest = findViewById(R.id.wifiTest);
        cellularTest = findViewById(R.id.cellularTest);
        gpsTest = findViewById(R.id.gpsTest);
        bluetoothTest = findViewById(R.id.bluetoothTest);
        vibrationTest = findViewById(R.id.vibrationTest);
        lightTest = findViewById(R.id.lightTest);
        checkLight = findViewById(R.id.checkLight);
        checkVibration = findViewById(R.id.checkVibration);
        checkWifi = findViewById(R.id.checkWifi);
        checkCellular = findViewById(R.id.checkCellular);
        checkBluetooth = findViewById(R.id.checkBluetooth);
        checkGPS = findViewById(R.id.checkGPS);
        checkGyroscope = findViewById(R.id.checkGyroscope);
        checkCompass = findViewById(R.id.checkCompass);
        checkAcc = findViewById(R.id.checkAcc);
        checkSound = findViewById(R.id.checkSound);
        checkEarpiece = findViewById(R.id.checkEarpiece);
        checkHeadphone = findViewById(R.id.checkHeadphone);
        checkMicrophone = findViewById(R.id.checkMicrophone);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the media stream to its maximum so that the digits spoken on the default stream
        // are loud. A flags value of 0 shows no volume UI.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
        // The three loading animations share loading.json and loop. checkAcc, checkCompass and
        // checkGyroscope each hide one of them and show the next as their steps end.
        lottieAnimationView = findViewById(R.id.loading_view);
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

        lottieCompassView = findViewById(R.id.loading_view_compass);
        lottieCompassView.setImageAssetsFolder("images/");
        lottieCompassView.setAnimation("loading.json");
        lottieCompassView.loop(true);
        lottieCompassView.playAnimation();

        lottieGyroscopeView = findViewById(R.id.loading_view_gyroscope);
        lottieGyroscopeView.setImageAssetsFolder("images/");
        lottieGyroscopeView.setAnimation("loading.json");
        lottieGyroscopeView.loop(true);
        lottieGyroscopeView.playAnimation();

        // The engine starts asynchronously. Only a SUCCESS status leads to setting US English, and
        // a failed init only shows a toast.
        textToSpeechEnglish = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeechEnglish.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                } else {
                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on any edit that leaves exactly three characters. The entry is compared as text
        // with soundNumber, so "472" passes when 472 was spoken and any other three characters
        // fail. In both cases the result is recorded and the earpiece step begins with a new
        // number.
        edSound.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edSound.getText().length() == 3) {
                    if (edSound.getText().toString().equals(soundNumber)) {
                        checkSound.setImageResource(R.drawable.ic_checked);
                        updateTest(1, "Speaker");
                    } else {
                        checkSound.setImageResource(R.drawable.ic_triangle);
                        updateTest(2, "Speaker");
                    }
                    soundTest.setVisibility(View.GONE);
                    earpieceTest.setVisibility(View.VISIBLE);
                    soundRepeat.setVisibility(View.GONE);
                    earRepeat.setVisibility(View.VISIBLE);
                    speakEar();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        // Same rule as the speaker watcher. Ending the headphone step starts the sensor part of
        // the chain and shows the accelerometer's loading animation.
        edHeadphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edHeadphone.getText().length() == 3) {
                    if (edHeadphone.getText().toString().equals(soundNumber)) {
                        checkHeadphone.setImageResource(R.drawable.ic_checked);
                        updateTest(1, "Headphone");
                    } else {
                        checkHeadphone.setImageResource(R.drawable.ic_triangle);
                        updateTest(2, "Headphone");
                    }
                    headphoneTest.setVisibility(View.GONE);
                    accTest.setVisibility(View.VISIBLE);
                    headphoneRepeat.setVisibility(View.GONE);
                    lottieAnimationView.setVisibility(View.VISIBLE);
                    checkAcc();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        // Same rule as the speaker watcher. Ending the earpiece step opens the speech recognizer
        // at once for the microphone step.
        edEar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edEar.getText().length() == 3) {
                    if (edEar.getText().toString().equals(soundNumber)) {
                        checkEarpiece.setImageResource(R.drawable.ic_checked);
                        updateTest(1, "Earpiece");
                    } else {
                        checkEarpiece.setImageResource(R.drawable.ic_triangle);
                        updateTest(2, "Earpiece");
                    }
                    earpieceTest.setVisibility(View.GONE);
                    microphoneTest.setVisibility(View.VISIBLE);
                    earRepeat.setVisibility(View.GONE);
                    microphoneRepeat.setVisibility(View.VISIBLE);
                    microphoneSpeakClick();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        edVibration.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The vibration answer is a single character, because checkVibration stores a
                // pulse count from 1 to 5. For example, after 3 pulses "3" passes and "4" fails.
                // Either entry moves on to the light step.
                if (edVibration.getText().length() == 1) {
                    if (edVibration.getText().toString().equals(soundNumber)) {
                        checkVibration.setImageResource(R.drawable.ic_checked);
                        updateTest(1, "Vibration");
                    } else {
                        checkVibration.setImageResource(R.drawable.ic_triangle);
                        updateTest(2, "Vibration");
                    }

                    vibrationTest.setVisibility(View.GONE);
                    vibrationRepeat.setVisibility(View.GONE);
                    lightTest.setVisibility(View.VISIBLE);
                    checkLight();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });

        // Register for broadcasts on BluetoothAdapter state change
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for the activity's whole life. checkBluetoothAvailability fills
        // BluetoothStatus right away so that checkBluetooth has text to compare before any state
        // change arrives.
        registerReceiver(bluetoothStateReceiver, filter);
        checkBluetoothAvailability();
        // The first step starts 1.5 s after creation. The speech engine initializes
        // asynchronously, and this delay does not wait on onInit.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speakSound();
            }
        }, 1500);

        // Accelerometer testing...
        accManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accManager.registerListener(accListener, accManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Only the number of events counts; their values are never read. Tracing it: the first
        // event sets hasAcc from 0 to 1 and leaves isAccWork false, and the second sets isAccWork.
        // onResume registers this listener and onPause removes it.
        accListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (hasAcc != 0) {
                    isAccWork = true;
                }
                hasAcc = 1;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Compass testing...
        compassManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        compassManager.registerListener(compassListener, compassManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        // Same two-event rule as the accelerometer, applied to the orientation sensor type.
        compassListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (hasCompass != 0) {
                    isCompassWork = true;
                }
                hasCompass = 1;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Gyroscope testing...
        gyroscopeManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gyroscopeManager.registerListener(gyroscopeListener, gyroscopeManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        // Same two-event rule as the accelerometer, applied to the gyroscope.
        gyroscopeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (hasGyroscope != 0) {
                    isGyroscopeWork = true;
                }
                hasGyroscope = 1;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Get an instance of the SensorManager
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Find the light sensor
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // If the sensor is not null...
        if (null != lightSensor) {
            // Register the listener
            sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Builds the location client with this activity as both connection and failure callback.
        // onConnected and onLocationChanged both lead back to checkGps.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // Asks for high-accuracy fixes. onConnected uses this request only when no last known
        // location exists.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds
                .setFastestInterval(1 * 1000); // 1 seconds
    }

    @Override
    protected void onResume() {
        // The sensor listeners and the headset receiver are registered here and removed in
        // onPause, so they report only while the screen is in the foreground.
        super.onResume();
        // Accelerometer testing...
        accManager.registerListener(accListener, accManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // Compass testing...
        compassManager.registerListener(compassListener, compassManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);

        // Gyroscope testing...
        gyroscopeManager.registerListener(gyroscopeListener, gyroscopeManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);

        // Register our receiver for the ACTION_HEADSET_PLUG event
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Headset plug broadcasts from here on update headphoneStatus, which headphoneSpeakClick
        // reads.
        registerReceiver(myReceiver, filter);
    }

    @Override
    public void onPause() {
        // Undoes what onResume registered. This pairing must be kept, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(myReceiver);
        // Accelerometer testing...
        accManager.unregisterListener(accListener);

        // Compass testing...
        compassManager.unregisterListener(compassListener);

        // Gyroscope testing...
        gyroscopeManager.unregisterListener(gyroscopeListener);
        super.onPause();
        // Only a connected client has location updates to remove and a connection to end.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Back ends the screen, and btnCellularSkip jumps past the cellular step. Each repeat button
     * reruns the check of its step, so the user can fix a setting, such as turning Wi-Fi on, and
     * retry without restarting the chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnCellularSkip:
                setBtnCellularSkip();
                break;
            case R.id.soundRepeat:
                speakSound();
                break;
            case R.id.earRepeat:
                speakEar();
                break;
            case R.id.headphoneRepeat:
                headphoneSpeakClick();
                break;
            case R.id.microphoneRepeat:
                microphoneSpeakClick();
                break;
            case R.id.wifiRepeat:
                checkWifi();
                break;
            case R.id.cellularRepeat:
                checkCellular();
                break;
            case R.id.bluetoothRepeat:
                checkBluetooth();
                break;
            case R.id.gpsRepeat:
                checkGps(QuickText.this);
                break;
            case R.id.vibrationRepeat:
                checkVibration();
                break;
        }
    }

    /**
     * Moves from cellular to Bluetooth the same way a finished cellular check does, but writes no
     * Cellular result.
     */
    public void setBtnCellularSkip() {
        cellularTest.setVisibility(View.GONE);
        cellularRepeat.setVisibility(View.GONE);
        bluetoothRepeat.setVisibility(View.VISIBLE);
        bluetoothTest.setVisibility(View.VISIBLE);
        btnCellularSkip.setVisibility(View.GONE);
        checkBluetooth();
    }

    /**
     * Speaker step. nextInt(899) yields 0 to 898, so random spans 101 to 999 and always has three
     * digits, which the watcher's length check of 3 depends on. The number replaces soundNumber,
     * is shown as a toast and is spoken with QUEUE_FLUSH, which drops any speech still queued.
     */
    public void speakSound() {
        Random ran = new Random();
        int random = ran.nextInt(899) + 101;
        Toast.makeText(getApplicationContext(), random + "", Toast.LENGTH_LONG).show();
        soundNumber = String.valueOf(random);
        // The digits are joined with commas so the engine reads them one by one. For example, 472
        // becomes "4,7,2" rather than being read as a whole number.
        String speakString = soundNumber.substring(0, 1) + "," + soundNumber.substring(1, 2) + "," + soundNumber.substring(2, 3);
        textToSpeechEnglish.setPitch(1f);
        textToSpeechEnglish.speak(speakString, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void speakEar() {
        Random ran = new Random();
        int random = ran.nextInt(899) + 101;
        Toast.makeText(getApplicationContext(), random + "", Toast.LENGTH_LONG).show();
        soundNumber = String.valueOf(random);
        final String speakString = soundNumber.substring(0, 1) + "," + soundNumber.substring(1, 2) + "," + soundNumber.substring(2, 3);
        // Follows the same number rule as speakSound. After 1 s it speaks on the voice-call stream
        // through speechParams instead of the media stream. speakString is final so the Runnable
        // can capture it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textToSpeechEnglish.setPitch(1f);
                speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
                textToSpeechEnglish.speak(speakString, TextToSpeech.QUEUE_FLUSH, speechParams);
            }
        }, 1000);
    }

    public void microphoneSpeakClick() {
        // Request code 0 is the code that onActivityResult checks for.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        // resolveActivity returns null when no app handles speech recognition. In that case only a
        // toast appears and the microphone step stays open for its repeat button.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Speech Not Supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Speaks a new number unless headphoneStatus reads exactly "Headset is unplugged", the text
     * MusicIntentReceiver sets for state 0. Any other text, including whatever the view showed
     * before a plug broadcast arrived, lets it speak on the default stream.
     */
    public void headphoneSpeakClick() {
        if (!headphoneStatus.getText().toString().equals("Headset is unplugged")) {
            Random ran = new Random();
            int random = ran.nextInt(899) + 101;
            Toast.makeText(getApplicationContext(), random + "", Toast.LENGTH_LONG).show();
            soundNumber = String.valueOf(random);
            String speakString = soundNumber.substring(0, 1) + "," + soundNumber.substring(1, 2) + "," + soundNumber.substring(2, 3);
            textToSpeechEnglish.setPitch(1f);
            textToSpeechEnglish.speak(speakString, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Toast.makeText(getApplicationContext(), "Headset is unplugged", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Waits 3 s, then reads isAccWork, which needs two sensor events inside that window. The
     * result is recorded, the animation moves to the compass panel and checkCompass opens the next
     * 3 s window.
     */
    public void checkAcc() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAccWork) {
                    checkAcc.setImageResource(R.drawable.ic_checked);
                    updateTest(1, "Accelerometer");
                } else {
                    checkAcc.setImageResource(R.drawable.ic_triangle);
                    updateTest(2, "Accelerometer");
                }
                accTest.setVisibility(View.GONE);
                compassTest.setVisibility(View.VISIBLE);
                lottieAnimationView.setVisibility(View.GONE);
                lottieCompassView.setVisibility(View.VISIBLE);
                checkCompass();
            }
        }, 3000);
    }

    /**
     * Last sensor window before the network steps. After the gyroscope result is recorded it shows
     * the Wi-Fi repeat button and calls checkWifi at once.
     */
    public void checkGyroscope() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isGyroscopeWork) {
                    checkGyroscope.setImageResource(R.drawable.ic_checked);
                    updateTest(1, "Gyroscope");
                } else {
                    checkGyroscope.setImageResource(R.drawable.ic_triangle);
                    updateTest(2, "Gyroscope");
                }
                gyroscopeTest.setVisibility(View.GONE);
                wifiTest.setVisibility(View.VISIBLE);
                lottieGyroscopeView.setVisibility(View.GONE);
                wifiRepeat.setVisibility(View.VISIBLE);
                checkWifi();
            }
        }, 3000);
    }

    /**
     * Same 3 s pattern as the accelerometer. When it ends, the gyroscope panel and its animation
     * take over.
     */
    public void checkCompass() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCompassWork) {
                    checkCompass.setImageResource(R.drawable.ic_checked);
                    updateTest(1, "Compass");
                } else {
                    checkCompass.setImageResource(R.drawable.ic_triangle);
                    updateTest(2, "Compass");
                }
                compassTest.setVisibility(View.GONE);
                gyroscopeTest.setVisibility(View.VISIBLE);
                lottieCompassView.setVisibility(View.GONE);
                lottieGyroscopeView.setVisibility(View.VISIBLE);
                checkGyroscope();
            }
        }, 3000);
    }

    /**
     * Reads the "state" extra of the headset plug broadcast, where 0 means unplugged and 1 means
     * plugged. The -1 default for a missing extra, like any other value, leaves the text
     * unchanged.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headphoneStatus.setText("Headset is unplugged");
                        headphoneStatus.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 1:
                        headphoneStatus.setText("Headset is plugged");
                        headphoneStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Both branches register the same CONNECTIVITY_ACTION filter, covering API 23 and above. Below
     * that nothing is registered, and unregisterNetworkChanges absorbs the
     * IllegalArgumentException this later causes.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delayed steps and ping answers still pending, the light sensor and the speech engine
        // end with the screen.
        handler.removeCallbacksAndMessages(null);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(lightSensorListener);
        textToSpeechEnglish.shutdown();
        unregisterNetworkChanges();
        // bluetoothStateReceiver is always registered in onCreate, so it is unregistered here without
        // a guard.
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * A ping exit status of 0 means at least one reply came back. The call blocks the calling
     * thread until ping exits, so Wi-Fi and cellular call it through AppHelper.pingThen, off the
     * main thread. The process is destroyed after, which closes its streams.
     */
    public boolean isInternetAvailable() throws InterruptedException, IOException {
        // The command sends a single echo request. google.com also has to resolve through DNS, so
        // a failed name lookup gives a nonzero exit status as well.
        String command = "ping -c 1 google.com";
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    /**
     * Returns -1 when no network is active, 0 when the active one is mobile data, and 1 for any
     * other type such as Wi-Fi. For example, a phone on Wi-Fi returns 1.
     */
    public static int checkMobileDataConnected(Context context) {
        int netWorkType = -1;
        //to check type of network connected is wifi or mobile data
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkType = 0;
            } else {
                netWorkType = 1;
            }
        }
        return netWorkType;
    }

    /**
     * Being static, it needs no activity instance. It writes the status text of the last created
     * screen and the flag that checkWifi and checkCellular read first.
     */
    public static void changeNetwork(boolean status) {
        if (status) {
            wifiStatus.setText("Network is connected");
            wifiStatus.setTextColor(Color.parseColor("#0755FF"));
            isConnected = true;
        } else {
            wifiStatus.setText("Network is not connected");
            wifiStatus.setTextColor(Color.parseColor("#FC0202"));
            isConnected = false;
        }
    }

    /**
     * Passing this step needs a connection whose active type is 1. A mobile connection only gets a
     * toast asking the user to switch, and the step stays open for its repeat button.
     */
    public void checkWifi() {
        if (isConnected) {
            if (checkMobileDataConnected(this) == 0) {
                Toast.makeText(this, "Please turn off your mobile data and start wifi!", Toast.LENGTH_LONG).show();
            } else if (checkMobileDataConnected(this) == 1) {
                // The progress bar stays visible through the 3 s delay and the ping, and the
                // answer handler hides it again.
                wifiProgress.setVisibility(View.VISIBLE);
                wifiRepeat.setVisibility(View.GONE);

                // Hiding the repeat button during the 3 s delay prevents a second check from being
                // queued while one is pending. The ping waits off the main thread; its answer is
                // shown back on it, unless the screen has been left by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.pingThen(QuickText.this, handler, new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return isInternetAvailable();
                            }
                        }, new AppHelper.PingAnswer() {
                            @Override
                            public void answer(boolean reached) {
                                if (reached) {
                                    checkWifi.setImageResource(R.drawable.ic_checked);
                                    updateTest(1, "Wifi");
                                } else {
                                    checkWifi.setImageResource(R.drawable.ic_triangle);
                                    updateTest(2, "Wifi");
                                }
                                wifiTest.setVisibility(View.GONE);
                                cellularTest.setVisibility(View.VISIBLE);
                                wifiProgress.setVisibility(View.GONE);
                                wifiRepeat.setVisibility(View.GONE);
                                cellularRepeat.setVisibility(View.VISIBLE);
                                btnCellularSkip.setVisibility(View.VISIBLE);
                                checkCellular();
                            }
                        });
                    }
                }, 3000);
            } else {
                // Reached when isConnected is true but no network is active (type -1). Nothing is
                // recorded.
                Toast.makeText(this, "wifi mode !", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please turn on wifi !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors checkWifi, except that the active network must be mobile (type 0). When a ping
     * answer arrives, the chain moves on to Bluetooth and Cellular is recorded.
     */
    public void checkCellular() {

        if (isConnected) {
            if (checkMobileDataConnected(this) == 1) {
                Toast.makeText(this, "Please turn off your wifi and start mobile data !", Toast.LENGTH_LONG).show();
            } else if (checkMobileDataConnected(this) == 0) {
                // As for Wi-Fi, the repeat button stays hidden while a check is pending.
                cellularRepeat.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.pingThen(QuickText.this, handler, new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return isInternetAvailable();
                            }
                        }, new AppHelper.PingAnswer() {
                            @Override
                            public void answer(boolean reached) {
                                if (reached) {
                                    checkCellular.setImageResource(R.drawable.ic_checked);
                                    updateTest(1, "Cellular");
                                } else {
                                    checkCellular.setImageResource(R.drawable.ic_triangle);
                                    updateTest(2, "Cellular");
                                }
                                cellularTest.setVisibility(View.GONE);
                                cellularRepeat.setVisibility(View.GONE);
                                bluetoothRepeat.setVisibility(View.VISIBLE);
                                bluetoothTest.setVisibility(View.VISIBLE);
                                checkBluetooth();
                            }
                        });
                    }
                }, 3000);
            } else {
                Toast.makeText(this, "wifi mode !", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please turn on mobile data !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the four on, off and transition states refreshes the status text. Other values,
     * including the ERROR default for a missing extra, are ignored.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        checkBluetoothAvailability();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        checkBluetoothAvailability();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        checkBluetoothAvailability();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        checkBluetoothAvailability();
                        break;
                }
            }
        }
    };

    /**
     * Sets the exact text that checkBluetooth compares. A null default adapter means the device
     * has no Bluetooth; otherwise isEnabled chooses between the enable and disable texts. The
     * not-available branch leaves the text colour unchanged.
     */
    public void checkBluetoothAvailability() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            BluetoothStatus.setText("Bluetooth not available this device");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                BluetoothStatus.setText("Bluetooth is disable");
                BluetoothStatus.setTextColor(getResources().getColor(R.color.red));
            } else {
                BluetoothStatus.setText("Bluetooth is enable");
                BluetoothStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Three outcomes follow from the status text. Enabled passes after 3 s and moves on to
     * location. Not available fails at once and also moves on. Disabled only shows a toast, so the
     * user can turn Bluetooth on, let bluetoothStateReceiver update the text, and press repeat.
     */
    public void checkBluetooth() {
        if (BluetoothStatus.getText().toString().equals("Bluetooth is enable")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBluetooth.setImageResource(R.drawable.ic_checked);
                    bluetoothRepeat.setVisibility(View.GONE);
                    bluetoothTest.setVisibility(View.GONE);
                    gpsTest.setVisibility(View.VISIBLE);
                    gpsRepeat.setVisibility(View.VISIBLE);
                    updateTest(1, "Bluetooth");
                    checkGps(QuickText.this);
                }
            }, 3000);
        } else if (BluetoothStatus.getText().toString().equals("Bluetooth not available this device")) {
            Toast.makeText(getApplicationContext(), "Bluetooth not available this device", Toast.LENGTH_LONG).show();
            checkBluetooth.setImageResource(R.drawable.ic_triangle);
            bluetoothRepeat.setVisibility(View.GONE);
            bluetoothTest.setVisibility(View.GONE);
            gpsTest.setVisibility(View.VISIBLE);
            gpsRepeat.setVisibility(View.VISIBLE);
            updateTest(2, "Bluetooth");
            checkGps(QuickText.this);
        } else {
            Toast.makeText(getApplicationContext(), "Bluetooth is not setup", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any call with a provider enabled records GPS as passed and starts checkVibration. Calls from
     * onConnected or onLocationChanged therefore rerun the vibration prompt as well.
     */
    public void checkGps(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // If isProviderEnabled throws, the exception is swallowed and that provider counts as off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Only both providers being off fails the check. Even then nothing is recorded: a dialog
        // offers the location settings, and the step waits for its repeat button. One provider on,
        // for example network only, is enough to pass.
        if (!gps_enabled && !network_enabled) {
            gpsStatus.setText("Location is disable");
            gpsStatus.setTextColor(getResources().getColor(R.color.red));
            // Location services are not enabled
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage("it seems your GPS may be turned off. Please make sure it's on before continuing");
            dialog.setPositiveButton("go to settings", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dialog.setNegativeButton("OK", null);
            dialog.show();
        } else {

            gpsStatus.setText("Location is enable");
            gpsStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            checkGPS.setImageResource(R.drawable.ic_checked);
            updateTest(1, "GPS");
            gpsRepeat.setVisibility(View.GONE);
            gpsTest.setVisibility(View.GONE);
            vibrationRepeat.setVisibility(View.VISIBLE);
            vibrationTest.setVisibility(View.VISIBLE);
            checkVibration();
        }
    }

    ///Google API for GPS
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * With a last known location it goes straight to checkGps. Without one it asks for updates,
     * and each update also reaches checkGps through onLocationChanged.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            checkGps(QuickText.this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Suspended", Toast.LENGTH_LONG).show();
    }

    /**
     * With a resolution, Play services shows its own screen under request code 9000. Without one,
     * only the error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Location failed", Toast.LENGTH_LONG).show();
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                Toast.makeText(this, "Location failed", Toast.LENGTH_LONG).show();

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Every fix reruns checkGps, so each update can record GPS again and restart vibration.
     */
    @Override
    public void onLocationChanged(Location location) {
        checkGps(QuickText.this);
    }

    /**
     * Picks 1 to 5 pulses and stores the count in soundNumber as the answer that edVibration
     * checks. Without a vibrator the answer is still set, but nothing pulses.
     */
    public void checkVibration() {
        Random ran = new Random();
        final int random = ran.nextInt(5) + 1;
        soundNumber = String.valueOf(random);
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) { // Vibrator availability checking
            // The pulses run on a separate thread because the loop sleeps between them. Each pulse
            // lasts 500 ms and starts 1 s after the last one, so 3 pulses start at 0, 1 and 2 s.
            // API 26 and above use VibrationEffect; older versions use the millisecond overload.
            Thread thread = new Thread() {
                public void run() {
                    for (int i = 0; i < random; i++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

                        } else {
                            vibrator.vibrate(500);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();

        }
    }

    /**
     * Final step of the chain. After its 3 s window it records the light result and hides the
     * panel without starting another step.
     */
    public void checkLight() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLightWork) {
                    checkLight.setImageResource(R.drawable.ic_checked);
                    updateTest(1, "Light sensor");
                } else {
                    checkLight.setImageResource(R.drawable.ic_triangle);
                    updateTest(2, "Light sensor");
                }
                lightTest.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * It is registered in onCreate only when the device has a light sensor. Without the sensor,
     * isLightWork stays false and the light step fails.
     */
    final SensorEventListener lightSensorListener
            = new SensorEventListener() {
        // Shows values[0] as the reading and applies the same two-event rule as the other sensors.
        // The type check ignores events from any other sensor.
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
                lightStatus.setText("LIGHT: " + sensorEvent.values[0]);
                if (hasLight != 0) {
                    isLightWork = true;
                }
                hasLight = 1;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Acts only on the recognizer result, which needs request code 0, RESULT_OK and non-null data.
     * A cancelled recognition changes nothing, so the microphone step stays open for its repeat
     * button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Toast.makeText(getApplicationContext(), result.get(0), Toast.LENGTH_LONG).show();
            // Only the top candidate is checked, and contains is case-sensitive. So "say hello"
            // passes while "Hello" does not, and either outcome moves on to the headphone step.
            if (result.get(0).contains("hello")) {
                checkMicrophone.setImageResource(R.drawable.ic_checked);
                updateTest(1, "Microphone");
            } else {
                checkMicrophone.setImageResource(R.drawable.ic_triangle);
                updateTest(2, "Microphone");
            }
            microphoneTest.setVisibility(View.GONE);
            microphoneRepeat.setVisibility(View.GONE);
            headphoneTest.setVisibility(View.VISIBLE);
            headphoneRepeat.setVisibility(View.VISIBLE);
            headphoneSpeakClick();
        }
    }

    /**
     * status is 1 for a pass and 2 for a fail in every call in this screen, and test names the
     * row. The database is opened and closed around each single write.
     */
    public void updateTest(int status, String test) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(QuickText.this);
        databaseAccess.open();
        databaseAccess.updateTest(status, test, Global.getCurrentDate());
        databaseAccess.close();
    }

    /**
     * Both the system back key and btnBack end up here. The screen finishes with RESULT_CANCELED
     * and a "LOAD" extra of "load" for the calling activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
