/*
 * Shows live battery figures on one screen and sizes a battery animation to the charge level.
 * onCreate picks the theme before super.onCreate, binds the views, starts the animation, registers
 * one receiver for battery-change and power plug events, and reads the capacity once by
 * reflection. Each broadcast makes the receiver re-read the latest sticky battery intent and
 * rewrite percentage, health, voltage, temperature, technology and the animation range. onResume
 * initialises FastSave and, when online, either loads a banner or hands over to the consent
 * process; onDestroy unregisters the receiver.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

public class BatteryInfoDisplay extends AppCompatActivity implements View.OnClickListener {

    TextView tvTemp,tvVoltage,tvCapacity,tvTechnology,txtPercentage,txtBatteryHealth;
    ImageView btnBack;
    LottieAnimationView lottieAnimationView;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    Activity google_banner_activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // take the night or day style.
        if(new ThemeMode(this).getNightModeState()){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info_display);
        tvTemp = findViewById(R.id.tvTemp);
        tvVoltage = findViewById(R.id.tvVoltage);
        tvCapacity = findViewById(R.id.tvCapacity);
        tvTechnology = findViewById(R.id.tvTechnology);
        txtPercentage = findViewById(R.id.txtPercentage);
        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        lottieAnimationView = findViewById(R.id.animation_view);
        // The assets folder and animation file are set before playAnimation, and looping is off so
        // the animation stops at the end of the range that setBatteryLevel sets.
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("battery.json");
        lottieAnimationView.loop(false);
        lottieAnimationView.playAnimation();
        System.out.println(lottieAnimationView.getScale());
        // The two prints log the scale before and after it is forced to 3.
        lottieAnimationView.setScale(3);
        System.out.println(lottieAnimationView.getScale());
        txtBatteryHealth= findViewById(R.id.txtHealth);

        // The same receiver instance takes all three actions; ACTION_BATTERY_CHANGED is sticky, so
        // this registration delivers the current state at once and the views fill without waiting
        // for a change.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(mBatInfoReceiver,new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(mBatInfoReceiver,new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        // Capacity is read only here, not on each broadcast.
        getBatteryCapacity();
    }

    /**
     * Ignores the delivered intent and context, so every event, plug or unplug included, just
     * triggers a fresh full read.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            getBatteryPercentage(BatteryInfoDisplay.this);
        }
    };

    public void getBatteryPercentage(Context context){
        // Registering with a null receiver only returns the last sticky battery-change intent, so
        // the values read come from it whatever event arrived.
        Intent iBattery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = iBattery.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0);
        int temp = iBattery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0); // Current battery temperature in tenths of a degree Centigrade

        // Example: a raw temperature of 315 gives 31.5 °C; voltage arrives in millivolts, so 4200
        // gives 4.2 V.
        float cel = (float) temp/10;
        float voltagem=(float) (voltage*0.001);
        String technology= iBattery.getStringExtra( BatteryManager.EXTRA_TECHNOLOGY );

        // Stays -1 when the extra is absent, which prints "-1%" and matches no range in
        // setBatteryLevel.
        int level = -1;
        if(iBattery!=null) {
             level = iBattery.getIntExtra( BatteryManager.EXTRA_LEVEL,-1);
        }

        txtPercentage.setText(level +"%");
        setBatteryLevel(level);
        // Any other value leaves the earlier text in place.
        int status = iBattery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        if(status==BatteryManager.BATTERY_HEALTH_COLD){
            txtBatteryHealth.setText("Battery Health is Cold");
        }
        if(status==BatteryManager.BATTERY_HEALTH_DEAD){
            txtBatteryHealth.setText("Battery Health is Dead");
        }
        if(status==BatteryManager.BATTERY_HEALTH_GOOD){
            txtBatteryHealth.setText("Battery Health is Good");
        }
        if(status==BatteryManager.BATTERY_HEALTH_OVERHEAT){
            txtBatteryHealth.setText("Battery Health is Over Heat");
        }
        if(status==BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
            txtBatteryHealth.setText("Battery Health is Over Voltage");
        }
        if(status==BatteryManager.BATTERY_HEALTH_UNKNOWN){
            txtBatteryHealth.setText("Battery Health is Unknown");
        }
        if(status==BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
            txtBatteryHealth.setText("Battery Health is unspecified");
        }

        tvVoltage.setText(String.valueOf(voltagem) + " V");
        tvTemp.setText(cel + " °C");
        tvTechnology.setText(technology);
    }

    /**
     * Reads the design capacity through the platform's internal PowerProfile class by reflection,
     * calling its getAveragePower with the "battery.capacity" key and printing the double with "
     * mAh".
     */
    public void getBatteryCapacity() {
        Object powerProfile = null;

        try {
            // If this constructor call fails, powerProfile stays null, the invoke below then
            // throws, the second catch logs it and tvCapacity keeps its layout text.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            double batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
            tvCapacity.setText(batteryCapacity + " mAh");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate stops with the screen.
        unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    /**
     * Maps the percentage to an upper progress bound so the animation played from 0 stops there;
     * the ranges do not overlap, so at most one branch runs. Example: level 55 falls in 51 to 60
     * and sets 0 to 0.62. Level 0 or -1 matches none and leaves the previous range in place.
     */
    public void setBatteryLevel(int level){
        if(level >=1 && level<=10){
            lottieAnimationView.setMinAndMaxProgress(0F,0.49F);
        }
        if(level >=11 && level<=20){
            lottieAnimationView.setMinAndMaxProgress(0F,0.51F);
        }
        if(level >=21 && level<=30){
            lottieAnimationView.setMinAndMaxProgress(0F,0.54F);
        }
        if(level >=31 && level<=40){
            lottieAnimationView.setMinAndMaxProgress(0F,0.57F);
        }
        if(level >=41 && level<=50){
            lottieAnimationView.setMinAndMaxProgress(0F,0.6F);
        }
        if(level >=51 && level<=60){
            lottieAnimationView.setMinAndMaxProgress(0F,0.62F);
        }
        if(level >=61 && level<=70){
            lottieAnimationView.setMinAndMaxProgress(0F,0.64F);
        }
        if(level >=71 && level<=80){
            lottieAnimationView.setMinAndMaxProgress(0F,0.67F);
        }
        if(level >=81 && level<=90){
            lottieAnimationView.setMinAndMaxProgress(0F,0.7F);
        }
        if(level >=91 && level<=95){
            lottieAnimationView.setMinAndMaxProgress(0.0F,0.75F);
        }
        if(level >=96 && level<=100){
            lottieAnimationView.setMinAndMaxProgress(0F,0.77F);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // FastSave is initialised here before AdMobConsent reads its keys; any exception on
            // the way is shown as a long toast instead of ending the screen.
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    /**
     * Offline does nothing. Otherwise a user flagged EEA without recorded consent is handed to
     * AppHelper.DoConsentProcess with this activity, while a flagged user with consent recorded,
     * or any unflagged user, gets a banner. Both keys read as false when never saved.
     */
    private void AdMobConsent()
    {
        if (AppHelper.isOnline(BatteryInfoDisplay.this)) {
            boolean eea_status = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false);
            if(eea_status)
            {
                boolean consent_set = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if(consent_set)
                {
                    LoadAd();
                }
                else
                {
                    AppHelper.DoConsentProcess(BatteryInfoDisplay.this, google_banner_activity);
                }
            }else {
                LoadAd();
            }
        }
    }

    private void LoadAd()
    {
        try {
            Bundle extras = new Bundle();
            // "npa" set to "1" is the AdMob network extra asking for non-personalized ads; the
            // bundle is attached only when the stored preference is true.
            extras.putString("npa", "1");
            boolean show_non_personalize_ads_status = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if(show_non_personalize_ads_status)
            {
                banner_adRequest= new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else {
                banner_adRequest= new AdRequest.Builder().build();
            }
            // A new smart banner view is built on each resume, using the unit id that the
            // application class split out of the native string.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
