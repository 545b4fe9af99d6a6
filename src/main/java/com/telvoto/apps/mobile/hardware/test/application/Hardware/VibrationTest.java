/*
 * Runs the vibration check. A tap on the shaking button vibrates the phone a random 1 to 5 times,
 * and the user types the count they felt. A match records a pass under "Vibration" and a mismatch
 * records a fail, and either result opens a dialog that offers a retry or moves on to
 * HardwareButtonTest. The random count lives in randomVibration between the tap and the check, so
 * the check button only makes sense after speakClick has run, which is also what reveals
 * checkLayout. Each resume reloads a banner ad, gated by connectivity and a stored consent state
 * read through FastSave.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.Random;

public class VibrationTest extends AppCompatActivity implements View.OnClickListener {
    LinearLayout checkLayout;
    TextInputEditText edNumber;
    Button btnSpeakTest;
    Animation animShake;
    FloatingActionButton speak;
    String testNumber;
    /**
     * Count of pulses chosen by the latest tap, from 1 to 5; it stays 0 until the first tap and is
     * compared as decimal text against the typed answer.
     */
    int randomVibration;
    ImageView btnBack;
    TextInputLayout number_text_input;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    /**
     * Set to this activity on each resume and handed to the consent process as the activity to
     * show it on.
     */
    Activity google_banner_activity=null;
    /**
     * Thread of the latest tap, kept so the next tap can interrupt it.
     */
    Thread pulseThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is picked before super.onCreate and setContentView because Android applies a
        // theme only to views inflated after it is set.
        ThemeMode themeMode = new ThemeMode(VibrationTest.this);
        if (themeMode.getNightModeState() == true) {
            setTheme(R.style.darkTheme);

        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration_test);
        checkLayout = findViewById(R.id.checkLayout);
        // The answer area stays hidden until the vibrate button is tapped.
        checkLayout.setVisibility(View.GONE);
        number_text_input = findViewById(R.id.number_text_input);
        edNumber = findViewById(R.id.edNumber);
        btnSpeakTest = findViewById(R.id.btnSpeakTest);
        btnSpeakTest.setOnClickListener(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        //animation
        animShake = AnimationUtils.loadAnimation(VibrationTest.this, R.anim.shake);
        // The shake plays as a hint until the first tap clears it in speakClick.
        speak.startAnimation(animShake);

        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the error on every keystroke removes the "Enter Number" message as soon
                // as the user starts typing.
                number_text_input.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        SharedPreferences settings = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // The key defaults to true, so the guided tour shows on the first visit; the flag is
        // written false straight after, so later visits skip it.
        if (settings.getBoolean("isFirstVibration", true))
            featureDiscovery();

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstVibration", false).apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speak:
                speakClick();
                break;

            case R.id.btnSpeakTest:
                btnSpeakTestClick();
                break;

            case R.id.btnBack:
                finish();
                break;

        }
    }

    public void speakClick() {
        speak.clearAnimation();
        Random rand = new Random();
        // nextInt(5) gives 0 to 4, so the count is 1 to 5.
        randomVibration = rand.nextInt(5) + 1;
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            // The pulses run on their own thread, so the sleeps do not block the UI thread. The
            // thread plays the count of this tap, and a later tap stops it.
            final int pulses = randomVibration;
            if (pulseThread != null) {
                pulseThread.interrupt();
            }
            Thread thread = new Thread() {
                public void run() {
                    // Each pulse is a 500 ms buzz and then a 1000 ms sleep, so pulses start a
                    // second apart with a half-second gap; for a count of 3 the thread runs about
                    // 3 seconds and the user feels three separate buzzes.
                    for (int i = 0; i < pulses; i++) {
                        // VibrationEffect exists from API 26 (O); older devices use the
                        // millisecond overload with the same 500 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(500);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Returning here ends the loop once the thread is interrupted, so a
                            // superseded count does not keep buzzing alongside the new one.
                            return;
                        }

                    }
                }
            };
            pulseThread = thread;
            thread.start();
        }
        // The answer area is shown even when the device reports no vibrator, in which case the
        // count was drawn but never played.
        checkLayout.setVisibility(View.VISIBLE);
    }

    public void btnSpeakTestClick() {
        boolean isValid = checkValidate();
        if (isValid) {
            // The typed text must equal the decimal form exactly: with a count of 3, "3" passes
            // while "03" or "3 " fails.
            if (edNumber.getText().toString().equals(String.valueOf(randomVibration))) {
                // Status 1 is stored on a match and 2 on a mismatch, each with the current date;
                // the database is opened and closed around the single write.
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(VibrationTest.this);
                databaseAccess.open();
                databaseAccess.updateTest(1, "Vibration", Global.getCurrentDate());
                databaseAccess.close();

                onSuccess();
            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(VibrationTest.this);
                databaseAccess.open();
                databaseAccess.updateTest(2, "Vibration", Global.getCurrentDate());
                databaseAccess.close();

                onFailed();
            }

        }
    }

    public boolean checkValidate() {
        // Only empty text is rejected here; any other entry goes on to the comparison.
        if (edNumber.getText().toString().equals("") && edNumber.getText().length() == 0) {
            number_text_input.setError("Enter Number");
            return false;
        }
        return true;
    }

    public void onSuccess() {
        final Dialog dialog = new Dialog(VibrationTest.this);
        dialog.setContentView(R.layout.suucess);
        // Not cancelable, so the user must pick retry or next test to leave the dialog.
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The vibration passed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Hardware Button Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Retry hides the answer area and clears the field, so the user must tap the
                // button again, which draws a new count.
                speak.clearAnimation();
                checkLayout.setVisibility(View.GONE);
                edNumber.setText("");
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Moving on starts HardwareButtonTest and finishes this screen, so back does not
                // return here.
                Intent intent = new Intent(getApplicationContext(), HardwareButtonTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onFailed() {
        final Dialog dialog = new Dialog(VibrationTest.this);
        // Uses the failed layout and message; its retry and next buttons behave exactly as in
        // onSuccess.
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The vibration failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Hardware Button Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.clearAnimation();
                checkLayout.setVisibility(View.GONE);
                edNumber.setText("");
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), HardwareButtonTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through backPress so the caller receives the LOAD result.
        backPress();
    }

    /**
     * The system back key returns RESULT_FIRST_USER with a "LOAD" extra to the caller. The back icon
     * in onClick finishes without setting this result.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    public void featureDiscovery() {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(findViewById(R.id.speak), "Vibration Test", "click to this action phone vibrate number of time and this number of count enter given below input.")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_vibrate))                     // Specify a custom drawable to draw as the target
                        .targetRadius(50),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FastSave must be initialised before AdMobConsent reads its flags; any exception here is
        // shown as a long toast instead of ending the screen.
        try {
            FastSave.init(VibrationTest.this);
            google_banner_activity=VibrationTest.this;

            AdMobConsent();

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    private void AdMobConsent() {

        // Nothing loads offline. An EEA user gets the banner only once consent is stored, and
        // without it the consent process runs instead; other users load directly.
        if (AppHelper.isOnline(VibrationTest.this)){
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false)){
                boolean isConsentSet= FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if(isConsentSet){
                    LoadAd();
                }else{
                    AppHelper.DoConsentProcess(VibrationTest.this,google_banner_activity);
                }
            }else{
                LoadAd();
            }
        }
    }

    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            // The "npa" extra asks AdMob for non-personalised ads and is attached only when the
            // stored flag says so.
            extras.putString("npa", "1");

            Boolean showNonPersonalizeAd= FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if (showNonPersonalizeAd){
                banner_adRequest =
                        new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
            }else{
                banner_adRequest =
                        new AdRequest.Builder()
                                .build();
            }
            AdView adview = new AdView(this);
            adview.setAdSize(AdSize.SMART_BANNER);
            adview.setAdUnitId(AppClass.admob_banner_ad_unit);
            adview.loadAd(banner_adRequest);
            // The banner fills the container's width and wraps its height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout=findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adview,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
