package com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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
import com.telvoto.apps.mobile.hardware.test.application.receivers.WifiChangeReciver;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Screen for the Wi-Fi hardware test. It records a pass or fail for "Wifi" in the database and
 * then offers the Cellular test.
 */
public class WifiTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last value from changeNetwork outlives this activity instance. It is false
     * until changeNetwork(true) runs.
     */
    static boolean isConnected;
    static TextView networkStatus;
    FloatingActionButton speak;
    Animation animShake;
    ProgressDialog progressDialog;
    ImageView btnBack;
    private BroadcastReceiver mNetworkReceiver;

    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    AdRequest banner_adRequest;
    Activity google_banner_activity = null;
    // Holds the delayed check and its answer, which onDestroy removes.
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // night mode or light mode
        ThemeMode themeMode = new ThemeMode(WifiTest.this);
        boolean nightModeOn = themeMode.getNightModeState();
       if( nightModeOn==true) {
            // The theme must be set before super.onCreate and setContentView, or the views inflate
            // with the default theme.
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_test);

        networkStatus = findViewById(R.id.headSetStatus);

        progressDialog = new ProgressDialog(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        /*
            Create shake animation
         */
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);

        /*
            setup newtwork listener
         */
        mNetworkReceiver = new WifiChangeReciver();
        registerNetworkBroadcastForNougat();

        /*
          Tap Target View
         */

        // Preference for Maintaining the state of App
        final SharedPreferences preferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // A missing key counts as a first visit.
        boolean firstInstall = preferences.getBoolean("isFirstWifi", true);

        if(firstInstall)
        {
            featureDiscovery();
        }
        // mark  first time has runned.
        SharedPreferences.Editor editor = preferences.edit();
        // Written after every launch, so the feature tour shows at most once unless the
        // preferences are cleared. apply saves asynchronously.
        editor.putBoolean("isFirstWifi", false);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                backPress();
                break;
            case R.id.speak:
                speakClick();
                break;
        }
    }

    public void speakClick(){
        /*
            check for wifi is connected.
         */
        if(isConnected) {

            /*
                check for wifi is connected and mobile data is turned off or turned on.
             */
            if(checkMobileDataConnected(WifiTest.this) == 0){
                Toast.makeText(this, "Please turn off your mobile data and start wifi!", Toast.LENGTH_LONG).show();
            }else if(checkMobileDataConnected(WifiTest.this) == 1){
                // Reached when the active network is not mobile. The shake stops while the check
                // runs, and the result dialogs restart it.
                speak.clearAnimation();

                progressDialog.show();
                progressDialog.setMessage("Checking...");
                // The Runnable goes to the Handler of the thread that calls speakClick, so it runs
                // there after 3000 ms. The "Checking..." dialog stays up for at least those 3
                // seconds before the ping starts. The ping waits off the main thread; its answer is
                // stored and shown back on it, unless the screen has been left by then. A ping that
                // can't run counts as failed.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AppHelper.pingThen(WifiTest.this, handler, new Callable<Boolean>() {
                            public Boolean call() throws Exception {
                                return isInternetAvailable();
                            }
                        }, new AppHelper.PingAnswer() {
                            public void answer(boolean reached) {
                                try {
                                    if (reached) {
                                        // update the status
                                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(WifiTest.this);
                                        databaseAccess.open();
                                        // Status 1 records a pass for "Wifi" with the current date. The
                                        // other branch writes 2 for a fail.
                                        databaseAccess.updateTest(1, "Wifi", Global.getCurrentDate());
                                        databaseAccess.close();

                                        onSuccess();
                                    } else {
                                        // update the status
                                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(WifiTest.this);
                                        databaseAccess.open();
                                        databaseAccess.updateTest(2, "Wifi", Global.getCurrentDate());
                                        databaseAccess.close();

                                        onFailed();
                                    }
                                }
                                finally {
                                        // Runs whether the ping passed or failed, so the progress
                                        // dialog never stays open. The result dialog is already shown by
                                        // then.
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }, 3000);
            }
            else{
                // Reached only for -1, when isConnected is still true but no network is active.
                Toast.makeText(this, "wifi mode !", Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(this, "Please turn on wifi !", Toast.LENGTH_LONG).show();
        }
    }


    /*
           To track the Network changes
         */
    public static  void changeNetwork(boolean wifi){
        // networkStatus is assigned in onCreate, so this must not run before an instance has been
        // created.
        if(wifi){
            networkStatus.setText("Network is connected");
            networkStatus.setTextColor(Color.parseColor("#0755FF"));
            isConnected = true;
        }else {
            networkStatus.setText("Network is not connected");
            networkStatus.setTextColor(Color.parseColor("#FC0202"));
            isConnected = false;
        }
    }

    /*
            Check the mobile data connection state, 0 means turned on, 1 means turned off, -1 means connection lost
         */
    public static int checkMobileDataConnected(Context context) {
        // Without an active network the result stays -1. Any active type other than TYPE_MOBILE,
        // such as Wi-Fi, gives 1.
        int stateValue = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                stateValue = 0;
            else
                stateValue = 1;

        }
        return stateValue;
    }

    /*
            network tracking if version is more than android Nougat
         */
    private void registerNetworkBroadcastForNougat() {
        // On API 24 and above the first block runs, on API 23 the second. Below 23 nothing is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        try {
            // Below API 23 the receiver was never registered, and unregistering it throws
            // IllegalArgumentException, which is caught here.
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterNetworkChanges();
    }

    /*
            ping the Google server to check the network availability
         */
    public boolean isInternetAvailable() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";

        // waitFor blocks until the ping process exits. Only exit code 0 counts as reachable, so
        // any other code means no Internet. The process is destroyed after, which closes its
        // streams.
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    /*
          If the wifi module pass the test on this method will be called
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        // Not cancelable, so the user has to choose Try again or Next.
        dialog.setCancelable(false);
        dialog.show();
        Button tryButton = dialog.findViewById(R.id.btnTryAgain);
        Button nextButton = dialog.findViewById(R.id.nextTest);

        // set the text message.
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The wifi passed the test");
        TextView nextTest = dialog.findViewById(R.id.nextTestText);
        nextTest.setText("Next test is: Cellular Test");

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Restarts the shake that speakClick cleared before the check.
                speak.startAnimation(animShake);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), CellularTest.class);
                startActivity(intent);
                // Finishing means Back from CellularTest does not return to this screen.
                finish();
            }
        });
    }

    /*
            If the wifi module is not working, this method will be called.
         */
    public void onFailed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button tryButton = dialog.findViewById(R.id.btnTryAgain);
        Button nextButton = dialog.findViewById(R.id.nextTest);

        // set the text message.
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The wifi failed the test");
        TextView nextTest = dialog.findViewById(R.id.nextTestText);
        nextTest.setText("Next test is: Cellular Test");

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), CellularTest.class);
                startActivity(intent);
                // Same flow as the success dialog, so a failed test still moves on to the Cellular
                // test.
                finish();
            }
        });
    }

    /*
        On back button pressed.
     */
    @Override
    public void onBackPressed() {
        backPress();
    }

    /*
      On Cancel done
   */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        // Every exit through back or the back icon reports RESULT_OK with extra LOAD = "load".
        setResult(RESULT_OK, intent);
        finish();
    }

    /*
          Feature Discovery
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.speak), "Wifi Test", "click to this action test your wifi and make sure wifi enable and data will be disable")
                        // All options below are optional
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // If set, will dim behind the view with 30% opacity of the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_wifi)) // Specify a custom drawable to draw as the target
                        .targetRadius(50),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                    }
                });
    }

    // Load Google Ads if enabled
    protected void onResume() {
        super.onResume();

        try {

            // Runs on every resume, before any FastSave.getInstance call.
            FastSave.init(this);
            /********************* check for Ads Settings **********************************/
            google_banner_activity = this;


            AdMobConsent();

        } catch (Exception e) {
            // Any exception from ad setup is shown to the user as a toast rather than crashing the
            // activity.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());

        }
    }
    /* AdMob Ads */

    private void AdMobConsent() {
        if (AppHelper.isOnline(this) == true) {

            /********************************** AdMob Ads Consent *****************************************/
            boolean bln_eea_user = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            // For EEA users, ads load only once consent has been recorded. Until then the consent
            // process runs on every resume.
            if (bln_eea_user) // EEA USER
            {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (ADS_CONSENT_SET) // ADS CONSENT SET BY USER
                {
                    LoadAd();
                    NativeLoad();

                } else // ADS CONSENT NOT SET YET, ASK FOR IT
                {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else //NON EEA USERS, GO AHEAD WITH ADS LOAD
            {
                LoadAd();
                NativeLoad();
            }

        } else {
            // Offline, the ad placeholder is hidden so it takes no space.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);

        }
/************************************************************************/

    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" = "1" extra goes on the request only when SHOW_NON_PERSONALIZE_ADS is
            // true.
            extras.putString("npa", "1");

            boolean non_personalised_ads = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);

            if (non_personalised_ads) // SHOW NON PERSONALIZE ADS
            {

                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else // SHOW PERSONALIZE ADS
            {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void  NativeLoad() {
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // Inflated with no parent. The view is handed to natAds with the placeholder frame.
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}
