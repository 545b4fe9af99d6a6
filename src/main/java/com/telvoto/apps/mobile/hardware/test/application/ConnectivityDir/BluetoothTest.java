/*
 * Checks Bluetooth readiness and records a pass. onCreate shows the adapter's current state in a
 * label and registers a receiver for ACTION_STATE_CHANGED that refreshes the label on every on or
 * off transition; onDestroy unregisters it. The label's text also serves as the state the button
 * reads. Only when it says "Bluetooth is enable" does a tap show a progress dialog for 3 seconds,
 * then call updateTest with 1 for "Bluetooth" and open a pass dialog whose buttons retry or go
 * back through backPress. Every onResume re-runs the ad consent check.
 */
package com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

@SuppressLint("SetTextI18n")
public class BluetoothTest extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    TextView bluetoothStatus;
    ProgressDialog progressDialog;
    FloatingActionButton speak;
    Animation animShake;
    /**
     * handler and r stay null until the first accepted tap creates them in speakClick; onDestroy
     * reads them to drop a check that is still pending, which is why it tests handler for null.
     */
    Handler handler;
    Runnable r;
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    UnifiedNativeAdView adView;
    NativeAds natAds = new NativeAds();
    Activity google_banner_activity = null;
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeMode themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_test);
        bluetoothStatus = findViewById(R.id.headSetStatus);
        // One progress dialog is created here and reused for every tap.
        progressDialog = new ProgressDialog(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);
        // bluetoothStatus is assigned above, so the receiver's callback always has a label to
        // update. The registration is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
        // Sets the label from the adapter's state at start; later changes arrive through the
        // receiver.
        checkBluetoothAvailability();
        boolean isFirstBluetooth = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstBluetooth", true);
        if (isFirstBluetooth) {
            featureDiscovery();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstBluetooth", false).apply();
    }

    /**
     * Three outcomes. No adapter: the "not available" text keeps the label's default color.
     * Adapter present but off: "Bluetooth is disable" in red. On: "Bluetooth is enable" in the
     * primary color. speakClick compares against that last exact string.
     */
    public void checkBluetoothAvailability() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothStatus.setText("Bluetooth not available this device");
        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothStatus.setText("Bluetooth is disable");
            bluetoothStatus.setTextColor(getResources().getColor(R.color.red));
        } else {
            bluetoothStatus.setText("Bluetooth is enable");
            bluetoothStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    // Create a BroadcastReceiver for ACTION_STATE_CHANGED.
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The filter holds only this one action, so this check always passes for registered
            // broadcasts.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra reads as ERROR, which matches no case below and leaves the
                // label unchanged.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Every case re-reads the adapter instead of trusting the extra. isEnabled is true
                // only once Bluetooth is fully on, so turning it on goes TURNING_ON, label still
                // "disable" in red, then STATE_ON, label "enable". Turning it off shows "disable"
                // from TURNING_OFF onward.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A check still waiting is dropped with the screen.
        if (handler != null) {
            handler.removeCallbacks(r);
        }
        // Pairs with registerReceiver in onCreate; the receiver stays registered for the whole
        // life of the screen.
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                this.backPress();
                break;
            case R.id.speak:
                this.speakClick();
                break;
        }
    }

    public void speakClick() {
        // Availability is judged from the label text, not the adapter, so the wording here must
        // stay identical to checkBluetoothAvailability. Disabled or missing Bluetooth gets a toast
        // and no test runs.
        if (bluetoothStatus.getText().toString().equals("Bluetooth is enable")) {
            speak.clearAnimation();
            progressDialog.setMessage("Loading ..");
            progressDialog.show();
            // The dialog cannot be dismissed during the wait, and while it covers the screen the
            // button cannot start a second check.
            progressDialog.setCancelable(false);
            handler = new Handler();
            r = new Runnable() {
                @Override
                public void run() {
                    // Dismisses the dialog only if it is still up before the pass is recorded and
                    // the result dialog opens.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(BluetoothTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1, "Bluetooth", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                }
            };
            // Handler() created on the main thread posts to its looper, so the pass is recorded
            // and the dialog shown on the UI thread after 3000 ms.
            handler.postDelayed(r, 3000);
        } else {
            Toast.makeText(getApplicationContext(), "Bluetooth is not setup", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No test follows Bluetooth, so the next-test button is relabelled "Back" and the next-test
     * text is blanked. Back then returns through backPress with the LOAD result, while retry
     * dismisses the dialog and restarts the shake.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(BluetoothTest.this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        nextTest.setText("Back");
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The bluetooth passed the test");
        TextView msg = dialog.findViewById(R.id.nextTestText);
        msg.setText("");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backPress();
            }
        });
    }

    public void onFailed() {
        final Dialog dialog = new Dialog(BluetoothTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        nextTest.setText("Back");
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The bluetooth failed the test");
        TextView msg = dialog.findViewById(R.id.nextTestText);
        msg.setText("");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backPress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Returns RESULT_FIRST_USER with "LOAD" = "load" to the activity that started this one. The system
     * back key takes the same path.
     */
    public void backPress() {
        Intent i = new Intent();
        i.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, i);
        finish();
    }

    /**
     * The overlay is not cancelable, so only a tap on the highlighted button closes it, through
     * TapTargetView's default click handling kept by the listener.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.speak), "Bluetooth Test", "click to this action test your Bluetooth and turn on bluetooth")
                        .outerCircleColor(R.color.colorPrimary)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(14)
                        .descriptionTextColor(R.color.colorPrimary)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.white)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_bluetooth))
                        .targetRadius(50),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. FastSave must be initialised before AdMobConsent reads its flags,
        // and failures are toasted and printed instead of ending the activity.
        try {
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }
    private void AdMobConsent() {
        // Offline hides the native placeholder. EEA users without stored consent get the consent
        // process and no ads; all other online users get LoadAd and NativeLoad.
        if (AppHelper.isOnline(this)) {
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false)) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" = "1" extras are attached only when the non-personalised flag is set;
            // AdMob reads that value as a request for non-personalised ads.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {

                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {

                banner_adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void NativeLoad() {
        // Each call inflates a new native ad view with no parent and passes it, with the
        // placeholder, to refreshAd.
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}
