package com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir;

import android.annotation.TargetApi;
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
import android.telephony.TelephonyManager;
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
import com.telvoto.apps.mobile.hardware.test.application.receivers.NetworkChangeReceiver;

import java.io.IOException;
import java.util.concurrent.Callable;

public class CellularTest extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    static TextView networkStatus;
    static boolean isConnected;
    FloatingActionButton speak;
    ProgressDialog progressDialog;
    Animation animShake;
    private BroadcastReceiver mNetworkReceiver;
    TextView txtProviderName;
    //Ads
    NativeAds natAds = new NativeAds();
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    FrameLayout frameLayout;
    Activity google_banner_activity = null;
    AdRequest banner_adRequest;
    // Holds the delayed check and its answer, which onDestroy removes.
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // will not use it.
        boolean isDarkModeOn = new ThemeMode(this).getNightModeState();
        if (isDarkModeOn)
            setTheme(R.style.darkTheme);
        else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_test);
        networkStatus = findViewById(R.id.headSetStatus);
        txtProviderName = findViewById(R.id.txtProviderName);
        progressDialog = new ProgressDialog(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);
        // Registered here and released in onDestroy through unregisterNetworkChanges.
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The intro overlay shows only while the flag is still at its default of true. The flag is
        // then written as false on every launch, so the overlay appears once.
        boolean isFirstRun = prefs.getBoolean("isFirstCellular", true);
        if (isFirstRun)
        {
            featureDiscovery();
        }
        prefs.edit().putBoolean("isFirstCellular", false).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speak:
                speakClick();
                break;
            case R.id.btnBack:
                backPress();
                break;
        }
    }

    /**
     * Requires a connected network and a non-Wi-Fi active connection. isConnected is static and is
     * set only by changeNetwork, so it stays false until a network callback has arrived.
     */
    public void speakClick() {
        if (isConnected)
            if(checkMobileDataConnected(CellularTest.this)==0)
                Toast.makeText(this, "Please turn off your" +" wifi and start mobile data !", Toast.LENGTH_LONG).show();
            else if(checkMobileDataConnected(CellularTest.this)==1){
                speak.clearAnimation();
                progressDialog.show();
                progressDialog.setMessage("Checking...");
                // The Runnable runs on this thread's looper about 3000 ms later, while the
                // progress dialog stays on screen. The ping waits off the main thread; back on it,
                // the test result is stored first, then the matching dialog is shown, unless the
                // screen has been left by then. A ping that can't run counts as failed.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AppHelper.pingThen(CellularTest.this, handler, new Callable<Boolean>() {
                            public Boolean call() throws Exception {
                                return isInternetAvailable();
                            }
                        }, new AppHelper.PingAnswer() {
                            public void answer(boolean reached) {
                                try {
                                    if (reached) {
                                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(CellularTest.this);
                                        databaseAccess.open();
                                        // The success path stores status 1 and the failure path below
                                        // stores status 2, both under the "Cellular" key with the current
                                        // date.
                                        databaseAccess.updateTest(1, "Cellular", Global.getCurrentDate());
                                        databaseAccess.close(); onSuccess();
                                        getProviderDetail();
                                    } else {
                                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(CellularTest.this);
                                        databaseAccess.open();
                                        databaseAccess.updateTest(2, "Cellular", Global.getCurrentDate());
                                        databaseAccess.close();
                                        onFailed();
                                    }
                                } finally {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                }, 3000);
            }else{
                Toast.makeText(this, "wifi mode !", Toast.LENGTH_LONG).show();
            }
        else {
            Toast.makeText(this, "Please turn on mobile data !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static because the network receiver calls it without an instance. It writes to the views of
     * the instance whose onCreate ran most recently. Calling it before any onCreate has run throws
     * a NullPointerException, because networkStatus is unassigned.
     */
    public static void changeNetwork(boolean networkAvailable) {
        if (networkAvailable) {
            networkStatus.setText("Network is connected");
            networkStatus.setTextColor(Color.parseColor("#0755FF"));
            isConnected = true;
        } else {
            networkStatus.setText("Network is not connected");
            networkStatus.setTextColor(Color.parseColor("#FC0202"));
            isConnected = false;
        }
    }

    /**
     * Returns 0 when the active network is Wi-Fi, 1 for any other active type (mobile, ethernet
     * and so on), and -1 when there is no active network.
     */
    public static int checkMobileDataConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            } else
                return 1;
        } else
            return -1;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is caught so onDestroy can finish.
        try {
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

    /**
     * The ping process exits with status 0 only if its single echo request gets a reply. Any other
     * exit status counts as no internet. waitFor blocks the calling thread until ping exits; the
     * process is destroyed after, which closes its streams.
     */
    public boolean isInternetAvailable() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    public void getProviderDetail() {
        TelephonyManager manager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        //Getting the operator's name
        String operatorName=manager.getNetworkOperatorName();
        // An empty operator name, for example with no SIM or no registered network, leaves the
        // label's visibility as it was.
        if(!operatorName.equals("")){
            txtProviderName.setVisibility(View.VISIBLE);

            txtProviderName.setText(operatorName);
        }

    }

    /**
     * The dialog is not cancelable, so the user has to choose either try again or move on. Try
     * again restarts the shake animation that speakClick cleared.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        successMsg.setText("The cellular passed the test");
        nextTestText.setText("Next test is: GPS Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is called so that back from the GPS test does not return here.
                dialog.dismiss();
                Intent nextTest = new Intent(getApplicationContext(), GPSTest.class);
                startActivity(nextTest);
                finish();
            }
        });
    }

    /**
     * Mirrors onSuccess but uses the failed layout. That layout reuses the successMsg id for its
     * message text.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView failedMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        failedMsg.setText("The cellular failed the test");
        nextTestText.setText("Next test is: GPS Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent nextTest = new Intent(getApplicationContext(), GPSTest.class);
                startActivity(nextTest);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Sends RESULT_FIRST_USER with the extra LOAD=load to the activity that started this one, for both
     * the back button and the system back key.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    public void featureDiscovery() {
        // The overlay is not cancelable, so the user has to tap the target to dismiss it.
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(findViewById(R.id.speak), "Cellular Test", "click to this action test your Cellular and Be sure your sim card is inserted properly to begin and turn on mobile data")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // Specify a color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_cellular)).targetRadius(50),                  // Specify a custom drawable to draw as the target
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    //  #################### Google Ads ####################################
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // initialize FastSave
            FastSave.init(this);

            //Assigning reference of this activity so that we can refer this activity in any other class.
            google_banner_activity = this;

            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }
    /**
     * Ads load only when the device is online. For users flagged as EEA, they also need the stored
     * consent flag first, and otherwise the consent flow runs. When offline, the placeholder is
     * hidden so it takes no space.
     */
    private void AdMobConsent() {
        boolean is_online = AppHelper.isOnline(this);
        if (is_online) {
            boolean is_EEA_user = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (is_EEA_user) {
                // load ads only once consent has been set, otherwise ask for it
                boolean is_consent_set = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (is_consent_set) {
                    LoadAd();
                    NativeLoad();
                } else {
                    // call function Consent Process
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
            }
        } else {
            // hide ad placeholder
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The npa=1 network extra is attached only when the non-personalized flag is stored as true.
     * Otherwise a plain request is built.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean is_non_personalize_ads = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (is_non_personalize_ads) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The inflated ad view and the placeholder frame are passed to refreshAd, which fills the
     * placeholder.
     */
    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this,AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
    // ==============================================================
}
