/*
 * Tests the earpiece by speaking a random three-digit number on the voice-call stream at full call
 * volume; the user then types what they heard. A match stores status 1 for "Earpiece" and a
 * mismatch stores status 2. Each result opens a dialog that offers a retry on this screen or a
 * move to MicrophoneTest. onDestroy restores the call volume saved in onCreate and shuts down the
 * speech engine. Each resume loads a banner ad, subject to the saved consent flags. A tooltip on
 * the speak button appears on the first visit.
 */
package com.telvoto.apps.mobile.hardware.test.application.SoundDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class EarpieceTest extends AppCompatActivity implements View.OnClickListener {


    TextInputLayout number_text_input;
    TextInputEditText edNumber;
    private TextToSpeech textToSpeechEnglish;
    int previousCallVolume;
    ImageView btnBack;

    /**
     * The number last spoken. It is null until speak is tapped, so a check before then always
     * takes the failure path.
     */
    String testNumber;
    Button btnSpeakTest;
    LinearLayout checkLayout;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    Activity google_banner_activity = null;
    FloatingActionButton speak;
    Animation animShake;

    /**
     * Reused across taps; it carries the stream parameter passed to speak.
     */
    HashMap<String, String> speechParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        if(new ThemeMode(EarpieceTest.this).getNightModeState()){
            setTheme(R.style.darkTheme);

        }else
        {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earpiece_test);



        speechParams = new HashMap<String, String>();
        checkLayout = findViewById(R.id.checkLayout);
        // The answer area stays hidden until a number has been spoken.
        checkLayout.setVisibility(View.GONE);
        number_text_input = findViewById(R.id.number_text_input);
        edNumber = findViewById(R.id.edNumber);
        btnSpeakTest = findViewById(R.id.btnSpeakTest);
        btnSpeakTest.setOnClickListener(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        animShake = AnimationUtils.loadAnimation(EarpieceTest.this, R.anim.shake);
        // speakClick stops the shake, and a retry starts it again.
        speak.startAnimation(animShake);
        //TextToSpeech engine setup for English.
        textToSpeechEnglish = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Initialisation finishes asynchronously in this callback. An unsupported US
                // English voice is only logged; only a failed initialisation is shown to the user.
                if (status == TextToSpeech.SUCCESS) {

                    int langResult = textToSpeechEnglish.setLanguage(Locale.US);

                    if (langResult == TextToSpeech.LANG_MISSING_DATA
                            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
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
        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the "Enter Number" error set by checkValidate.
                number_text_input.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Voice-call volume is raised to its maximum for the whole screen, and the previous level
        // is kept for onDestroy.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        previousCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxCallVolume, 0);



        //Show tooltip
        SharedPreferences sharedpreferences =getSharedPreferences("PREFERENCE",MODE_PRIVATE);

        // isFirstEar defaults to true, so the tooltip shows on the first visit. The flag is then
        // set to false whether or not the tooltip was shown.
        boolean isFirst = sharedpreferences.getBoolean("isFirstEar", true);
        if(isFirst)
            featureDiscovery();


        SharedPreferences preferences =getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        preferences.edit().putBoolean("isFirstEar", false).apply();

    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons and dispatches on the view id.
        switch (v.getId()){
            case R.id.btnBack:
                backPress();
                break;
            case R.id.btnSpeakTest:
                btnSpeakTestClick();
                break;
            case R.id.speak:
                speakClick();
                break;
        }
    }

    public void speakClick(){
        speak.clearAnimation();
        Random r = new Random();
        // nextInt(899) gives 0–898, so the number is 101–999 and always has the three digits that
        // the substring calls below need.
        int number = r.nextInt(899) + 101;
        testNumber=String.valueOf(number);


        // The commas make the engine read the digits one at a time: 472 becomes "4,7,2".
        final String speakString=testNumber.substring(0, 1) + "," + testNumber.substring(1, 2) + "," + testNumber.substring(2, 3);

        // Speech starts one second after the tap. QUEUE_FLUSH drops any speech still playing, and
        // the answer area appears once the speech is queued.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        textToSpeechEnglish.setPitch(1.0f);
                        // KEY_PARAM_STREAM sends the speech to the voice-call stream whose volume
                        // onCreate raised.
                        speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                                String.valueOf(AudioManager.STREAM_VOICE_CALL));
                        textToSpeechEnglish.speak(speakString, TextToSpeech.QUEUE_FLUSH, speechParams);

                        checkLayout.setVisibility(View.VISIBLE);
                    }
                },
                1000);

    }
    public void btnSpeakTestClick(){

        // An empty entry only shows the field error, and nothing is stored.
        if(checkValidate()) {
            // The match is an exact string comparison: 472 must be typed as 472, and any extra
            // spaces or characters fail.
            if (edNumber.getText().toString().equals(testNumber)) {

                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(1,"Earpiece", Global.getCurrentDate());
                databaseAccess.close();
                onSuccess();
            } else {

                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(2,"Earpiece", Global.getCurrentDate());
                databaseAccess.close();
                onFailed();
            }
        }
    }

    public boolean checkValidate() {
        // Both conditions hold exactly when the field is empty.
        if (edNumber.getText().toString().equals("") && edNumber.getText().length() == 0) {
            number_text_input.setError("Enter Number");
            return false;
        }
        return true;
    }

    public void onSuccess(){

        // The dialog can't be cancelled, so the user must choose between retrying and moving on.
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        final Button btnTryAgain= dialog.findViewById(R.id.btnTryAgain);
        final Button nextTest= dialog.findViewById(R.id.nextTest);
        final TextView successMsg= dialog.findViewById(R.id.successMsg);
        final TextView nextTestText= dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The earpiece passed the test");
        nextTestText.setText("Next test is: Microphone");

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets this screen in place: the shake restarts, the answer area hides and
                // the field clears. A new number is drawn on the next tap of speak.
                dialog.dismiss();
                speak.startAnimation(animShake);
                checkLayout.setVisibility(View.GONE);
                edNumber.setText("");
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Opens MicrophoneTest and closes this screen; this screen's onDestroy then
                // restores the call volume.
                Intent intent=new Intent(getApplicationContext(),MicrophoneTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onFailed(){
        // Mirrors onSuccess with the failed layout and text; its buttons behave the same way.
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        final Button btnTryAgain= dialog.findViewById(R.id.btnTryAgain);
        final Button nextTest= dialog.findViewById(R.id.nextTest);
        final TextView successMsg= dialog.findViewById(R.id.successMsg);
        final TextView nextTestText= dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The earpiece failed the test");
        nextTestText.setText("Next test is: Microphone");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
                checkLayout.setVisibility(View.GONE);
                edNumber.setText("");
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(getApplicationContext(),MicrophoneTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The call volume goes back to what it was before this screen raised it.
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_VOICE_CALL, previousCallVolume, 0);
        // The speech engine is released with the screen.
        textToSpeechEnglish.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Returns RESULT_FIRST_USER with the LOAD extra, without recording any status for this test.
     */
    public void backPress(){
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    //Show tooltip
    public void featureDiscovery(){
        // The tooltip cannot be dismissed by tapping outside it, and the listener keeps the
        // default handling for a tap on the target.
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.speak),"Earpiece Test", "click to this action Listen to the 3 numbers you hear through the receiver and enter them on the following screen")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ear))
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
        // Runs on every resume, so consent and ads are checked each time the screen comes back.
        // Any exception is shown in a long toast and printed.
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
        // Nothing loads while offline. EEA users get an ad only after consent has been recorded;
        // otherwise the consent process starts. Other users get an ad directly.
        if (AppHelper.isOnline(this)) {
            boolean IS_EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,
                    false);
            if (IS_EEA_USER) {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,
                        false);
                if (ADS_CONSENT_SET) {
                    LoadAd();
                } else {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else {
                LoadAd();
            }
        }
    }


    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The npa extra is attached only when the non-personalized flag is saved; otherwise a
            // plain request is built.
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,
                    false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }
            // A new smart-banner view is created on each load and placed in the ad_banner_layout
            // container.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
