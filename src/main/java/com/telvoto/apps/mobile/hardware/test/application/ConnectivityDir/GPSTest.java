/*
 * Runs the GPS check of a device hardware test and moves on to the Bluetooth test. The check
 * counts as passed when either the GPS or the network location provider is switched on. onResume
 * connects a Play services client, and onConnected and each later fused-location update call
 * speakClick, as does a tap on the floating button. With no provider on, speakClick shows a dialog
 * that leads to location settings. Otherwise it writes the GPS result to the database and opens a
 * success dialog. onPause removes the updates and disconnects, and onResume sets up
 * consent-dependent ads as well.
 */
package com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.List;
import java.util.Locale;

/**
 * The Play services client, the fused-location updates and both buttons all call back into this
 * one activity instance.
 */
public class GPSTest extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        View.OnClickListener {

    ImageView btnBack;
    FloatingActionButton speak;
    Animation animShake;
    TextView txtAddress;

    /**
     * Built in onCreate, connected in every onResume and disconnected in onPause, so each return
     * to the screen reconnects and runs the check again.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * High accuracy, an update every 10 * 1000 = 10000 ms, and none faster than 1 * 1000 = 1000
     * ms. It is registered only when no last location is cached.
     */
    private LocationRequest mLocationRequest;
    /**
     * Latest coordinates, written by onConnected or onLocationChanged; they are used only to look
     * up the shown address.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Request code handed to startResolutionForResult, so the resolution's result can be matched
     * to this request.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    TextView locationStatus;
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    NativeAds natAds = new NativeAds();
    Activity google_banner_activity = null;
    /**
     * The last success dialog shown, kept so onSuccess can tell whether it is still on screen.
     */
    Dialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        if (new ThemeMode(GPSTest.this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpstest);

        locationStatus = findViewById(R.id.headSetStatus);
        txtAddress = findViewById(R.id.txtAddress);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);
        // Only built here; the connection starts in onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(GPSTest.this)
                .addOnConnectionFailedListener(GPSTest.this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Show the feature tour only on the first visit
        if (sharedPreferences.getBoolean("isFirstGPS", true)) {
            featureDiscovery();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is cleared on every creation, after it is read, so the tour runs only while the
        // stored value is still the default true.
        editor.putBoolean("isFirstGPS", false).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.speak:
                speakClick(GPSTest.this);
                break;
        }
    }

    /**
     * Reads both providers from LocationManager and updates the status text. When neither is on,
     * it shows a dialog that leads to settings. Otherwise it stores the pass and shows the success
     * dialog.
     */
    public void speakClick(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each probe has its own try block. A probe that throws leaves its flag false, counting
        // that provider as off, and does not stop the other probe.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Only both off counts as disabled: GPS off but network on still passes.
        if (!gps_enabled && !network_enabled) {
            locationStatus.setText("Location is disable");
            locationStatus.setTextColor(getResources().getColor(R.color.red));
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage("it seems your GPS may be turned off. Please make sure it's on before continuing");
            dialog.setPositiveButton("go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Opening settings pauses this activity. On return, onResume reconnects, and
                    // onConnected runs this check again.
                    GPSTest.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dialog.setNegativeButton("OK", null);
            dialog.show();
        } else {
            // Stopping the shake marks that the check has passed; the Try again buttons start it
            // again.
            speak.clearAnimation();
            locationStatus.setText("Location is enable");
            locationStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The database is opened and closed around the one write, which stores the GPS result
            // with the current date.
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(GPSTest.this);
            databaseAccess.open();
            databaseAccess.updateTest(1, "GPS", Global.getCurrentDate());
            databaseAccess.close();
            onSuccess();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(this.getClass().getSimpleName(), "onPause()");
        // Only a connected client has updates to remove. After a failed or pending connection the
        // client is left as it is.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The location calls below are made without a runtime permission check in this method.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation may return null when no fix is cached. In that case, updates are
        // requested so onLocationChanged can supply coordinates later.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The provider check runs in both branches, so it never waits for a position fix.
            speakClick(GPSTest.this);
        } else {
            currentLatitude = mCurrentLocation.getLatitude();
            currentLongitude = mCurrentLocation.getLongitude();
            getAddress(currentLatitude, currentLongitude);
            speakClick(GPSTest.this);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only a toast is shown; no reconnect is started here.
        Toast.makeText(GPSTest.this, "Suspended", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(GPSTest.this, "Location failed", Toast.LENGTH_LONG).show();
        // With a resolution, Play services shows its own screen for it. Without one, only the
        // error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                Toast.makeText(GPSTest.this, "Location failed", Toast.LENGTH_LONG).show();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        getAddress(currentLatitude, currentLongitude);
        // Every update repeats the provider check and the database write. When a provider is on,
        // it also opens the success dialog again, if it is not still showing.
        speakClick(GPSTest.this);
    }

    /**
     * Takes the first address line of the first result, at most one being asked for. Any exception
     * leaves txtAddress unchanged: an empty result list makes get(0) throw, and a geocoder I/O
     * failure throws as well.
     */
    public void getAddress(double lati, double longi) {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lati, longi, 1);

            String address = addresses.get(0).getAddressLine(0);
            System.out.println(address);
            txtAddress.setText(address);

        } catch (Exception e) {

        }
    }

    /**
     * Opens the non-cancelable pass dialog. Try again closes it and restarts the shake; Next test
     * opens BluetoothTest.
     */
    public void onSuccess() {
        // A later fix or reconnect opens no second dialog over one still on screen.
        if (successDialog != null && successDialog.isShowing()) {
            return;
        }
        final Dialog dialog = new Dialog(GPSTest.this);
        // It is stored before show, so a check that runs while this dialog is up finds it showing
        // and returns early.
        successDialog = dialog;
        dialog.setContentView(R.layout.suucess);
        // Back and outside taps do not close it, so only its two buttons leave this state.
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView txtMsg = dialog.findViewById(R.id.successMsg);
        txtMsg.setText("The GPS passed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Bluetooth");

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The database record and status text stay as they are; only the shake hint
                // restarts.
                speak.startAnimation(animShake);

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent ini = new Intent(GPSTest.this.getApplicationContext(), BluetoothTest.class);

                startActivity(ini);
                // Finishing takes this screen off the back stack, so going back from the Bluetooth
                // test does not return here.
                finish();
            }
        });
    }

    /**
     * Uses the same view ids as onSuccess, inflated from the failed layout. This dialog is not
     * kept in successDialog, so the guard in onSuccess does not see it.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(GPSTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView txtMsg = dialog.findViewById(R.id.successMsg);
        txtMsg.setText("The GPS failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Bluetooth");

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.startAnimation(animShake);

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent ini = new Intent(GPSTest.this.getApplicationContext(), BluetoothTest.class);
                startActivity(ini);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOAD", "load");
        // The caller sees RESULT_FIRST_USER with LOAD set, both from the back key and from this
        // method.
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Points at the floating button with a tap-target overlay. It cannot be cancelled by tapping
     * outside, and the listener keeps the library's default handling of a tap on the target.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                // `this` is an Activity
                TapTarget.forView(findViewById(R.id.speak), "GPS Test", "click to this action test your GPS and make sure data or wifi and location will be enable.")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.white)            // Color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gps))
                        .targetRadius(50),                  // Specify the target radius (in dp)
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
        // Pairs with the disconnect in onPause. When the connection completes, onConnected runs
        // the provider check again.
        mGoogleApiClient.connect();
        // Any exception in the ad setup is shown as a long toast and printed, and the screen stays
        // open.
        try {
            FastSave.init(this);
            google_banner_activity = this;

            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    /**
     * Offline: the ad placeholder is hidden. Online, outside the EEA flag: ads load at once.
     * Online with the EEA flag: ads load only when consent has already been recorded, and the
     * consent process runs otherwise.
     */
    private void AdMobConsent() {
        if (AppHelper.isOnline(this)) {
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false)) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {

                    LoadAd();
                    NativeLoad();

                } else {
                    AppHelper.DoConsentProcess(GPSTest.this, google_banner_activity);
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

    /**
     * Builds and stores the banner request. The "npa" extra set to "1" is attached only when the
     * stored non-personalised flag is true; otherwise a plain request is built.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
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
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // The ad layout is inflated with no parent, and refreshAd receives it together with the
        // placeholder frame.
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}
