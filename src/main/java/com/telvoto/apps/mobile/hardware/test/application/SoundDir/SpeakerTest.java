/*
 * Runs a loudspeaker check in an Android screen. It raises the music stream to full volume and
 * uses text-to-speech to read out a random three-digit number one digit at a time. The user types
 * what they heard, and the screen stores a pass (1) or fail (2) for "Speaker" through
 * DatabaseAccess before offering a retry or the earpiece test. A headset-plug receiver, registered
 * in onResume and removed in onPause, writes a status text that speakClick reads to refuse
 * playback while a headset is in. onResume also shows a banner ad after a consent check, and
 * onDestroy puts the volume back and releases the speech engine.
 */
package com.telvoto.apps.mobile.hardware.test.application.SoundDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

import java.util.Locale;
import java.util.Random;

/**
 * Screen controller; it is its own click listener for the speak, check and back buttons and routes
 * them through onClick.
 */
public class SpeakerTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate; its language is set later, in the asynchronous onInit callback, not at
     * construction.
     */
    private TextToSpeech textToSpeechEnglish;
    /**
     * Music volume read in onCreate just before it is forced to maximum; onDestroy writes it back.
     */
    int previousMusicVolume;

    FloatingActionButton speak;
    Animation animShake;
    Button btnSpeakTest;
    ImageView btnBack;
    /**
     * The number last spoken, as a string such as "472"; set only by speakClick and compared
     * verbatim with the typed answer.
     */
    String testNumber;
    TextInputLayout number_text_input;
    TextInputEditText edNumber;
    /**
     * Answer area; hidden at start, shown once a number has been spoken, and hidden again by
     * either dialog's try-again button.
     */
    LinearLayout checkLayout;
    private static final String TAG = "HeadPhone";
    /**
     * Registered in every onResume and unregistered in every onPause, so each registration has a
     * matching removal.
     */
    private MusicIntentReceiver myReceiver;
    /**
     * Shared state between the receiver, which writes it, and speakClick, which reads its exact
     * text to decide whether playback may start.
     */
    TextView headSetStatus;

    //Admob Integration
    AdRequest banner_adRequest;
    /**
     * Container that holds at most the one banner added by LoadAd.
     */
    RelativeLayout rel_ad_layout;
    /**
     * Set to this activity in onResume and passed to the consent process.
     */
    Activity google_banner_activity=null;
    //./Admob Integration

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout uses the chosen light or dark style.
        ThemeMode mode = new ThemeMode(this);
        boolean isNightMode = mode.getNightModeState();
        if (isNightMode) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_test);

        myReceiver = new MusicIntentReceiver();
        headSetStatus = findViewById(R.id.headSetStatus);

        checkLayout = findViewById(R.id.checkLayout);
        checkLayout.setVisibility(View.GONE);

        number_text_input = findViewById(R.id.number_text_input);
        edNumber = findViewById(R.id.edNumber);
        btnSpeakTest = findViewById(R.id.btnSpeakTest);
        btnSpeakTest.setOnClickListener(this);

        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // The shake draws the eye to the speak button until a number is played; speakClick clears
        // it and both try-again buttons restart it.
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);

        // onInit arrives later on its own; an unsupported or missing US English voice is only
        // logged, while a failed engine start is shown as a toast.
        textToSpeechEnglish = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeechEnglish.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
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

        // Typing anything clears the "Enter Number" error that checkValidate puts on the input
        // layout.
        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                number_text_input.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The current level is saved before the stream is set to its maximum; flag 0 changes it
        // without showing the system volume UI.
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int amStreamMusicMaxVol = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        previousMusicVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);

        // The guide appears only while "isFirstTranslate" is missing or true; the flag is written
        // false straight after, so it shows once per install.
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        if (preferences.getBoolean("isFirstTranslate", true)) {
            featureDiscovery();
        }
        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
        editor.putBoolean("isFirstTranslate", false).apply();
    }


    @Override
    public void onPause() {
        // Undoes the registration made in onResume; the order mirrors onResume, which registers
        // before calling super.
        unregisterReceiver(myReceiver);
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // Any other clicked view id falls through the switch with no effect.
        switch (v.getId()) {
            case R.id.speak:
                speakClick();
                break;
            case R.id.btnSpeakTest:
                btnSpeakTestClick();
                break;
            case R.id.btnBack:
                backPress();
                break;
        }
    }

    public void speakClick() {

        // Matches only the exact text the receiver sets for a plugged headset (state 1); an empty
        // status lets the test run.
        if (headSetStatus.getText().toString().equals("First Headset is Unplugged")) {
            Toast.makeText(getApplicationContext(), "Please headset unplugged", Toast.LENGTH_LONG).show();
        } else {
            speak.clearAnimation();
            Random rand = new Random();
            // three-digit number from 101 to 999
            testNumber  = String.valueOf(rand.nextInt((999 - 101) + 1) + 101);
            // The digits are joined with commas, so 472 becomes "4,7,2" and the engine reads each
            // digit separately instead of a whole number.
            String s1 = testNumber.substring(0, 1);
            String s2 = testNumber.substring(1, 2);
            String s3 = testNumber.substring(2, 3);
            s1 = s1 + "," + s2 + "," + s3;

            textToSpeechEnglish.setPitch(1.00f);
            // QUEUE_FLUSH drops anything still queued, so a repeated tap plays only the newest
            // number.
            textToSpeechEnglish.speak(s1, TextToSpeech.QUEUE_FLUSH, null);
            checkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The comparison is exact string equality: "472" passes, while "0472" or "472 " fails. Each
     * outcome opens the database, writes status 1 or 2 with today's date, closes it, then shows
     * its dialog.
     */
    public void btnSpeakTestClick() {
        if (checkValidate()) {
            if (edNumber.getText().toString().equals(testNumber)) {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(1, "Speaker", Global.getCurrentDate());
                databaseAccess.close();
                onSuccess();

            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(2, "Speaker", Global.getCurrentDate());
                databaseAccess.close();
                onFailed();
            }
        }
    }

    public boolean checkValidate() {
        // Only a truly empty field fails; a field holding just spaces counts as filled and goes on
        // to the comparison.
        if (edNumber.getText().toString().equals("") && edNumber.getText().length() == 0) {
            number_text_input.setError("Enter Number");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose one of its two buttons. Try-again
     * returns the screen to its pre-speak state but keeps testNumber until the next number is
     * spoken; next-test opens EarpieceTest and finishes this screen so back does not return here.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        successMsg.setText("The speaker passed the test");
        nextTestText.setText("Next test is: Earpiece");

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
                Intent intent = new Intent(getApplicationContext(), EarpieceTest.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Mirrors onSuccess with the failure layout and message; a failed test also moves on to the
     * earpiece test when next is chosen.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        successMsg.setText("The speaker failed the test");
        nextTestText.setText("Next test is: Earpiece");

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
                Intent intent = new Intent(getApplicationContext(), EarpieceTest.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Volume is restored only here, not in onPause, so it stays at maximum while this screen is
     * merely in the background.
     */
    @Override
    protected void onDestroy() {
        // The music volume goes back to what it was before this screen raised it.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolume, 0);
        // The speech engine is released with the screen.
        textToSpeechEnglish.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Both the back arrow and the system back key end here; the caller receives RESULT_FIRST_USER
     * with the "LOAD" extra, and no test result is written.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }


    /**
     * The guide points at the speak button; because it is not cancelable, only a tap on the target
     * dismisses it, and the listener adds nothing to the default behaviour.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.speak),
                "Speaker Test",
                "click this action and listen 3 number and enter given below input box and complete test.")
                .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.colorPrimary)// Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.white)            // Dim behind the view with the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_speaker))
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
        // The receiver is registered again on each resume to pair with the unregister in onPause.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver, filter);
        super.onResume();

        // FastSave must be initialised before AdMobConsent, which reads from FastSave.getInstance;
        // any exception is shown in a toast and printed instead of crashing the screen.
        try {
            //Admob Integration
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
            //./Admob Integration

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    //Admob Integration
    private void AdMobConsent()
    {
        // Nothing loads while offline. Non-EEA users get an ad at once; EEA users get one only
        // when consent is already stored, and otherwise the consent process starts.
        if (AppHelper.isOnline(this)) {
            Boolean is_eea_user = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if(is_eea_user) {
                Boolean is_ads_consent_set = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if(is_ads_consent_set){
                    //Normal Process Start
                    LoadAd();
                }
                else{
                    //Consent Process Start
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            }
            else
            {
                LoadAd();
            }
        }
    }

    private void LoadAd()
    {
        try {
            // Show Google Ads
            Bundle extras = new Bundle();
            // The bundle with "npa" set to "1" is attached only when the stored non-personalised
            // flag is true; otherwise a plain request is built.
            extras.putString("npa", "1");
            Boolean show_non_personalize_ads = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if(show_non_personalize_ads){
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else{
                banner_adRequest = new AdRequest.Builder().build();
            }

            // A new banner is built on every resume, which is why the container's earlier child is
            // cleared below.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //./Admob Integration

    private class MusicIntentReceiver extends BroadcastReceiver {
        /**
         * Reads the "state" extra, defaulting to -1 when absent. State 1 writes the red plugged-in
         * message that blocks speakClick; 0, -1 and any other value clear the text, which lets the
         * test run again. The text colour is not changed back when the text is cleared.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter in onResume admits only ACTION_HEADSET_PLUG, and this check repeats that
            // condition.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headSetStatus.setText("");
                        Log.d(TAG, "I have no idea what the headset state is");
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        headSetStatus.setText("First Headset is Unplugged");
                        headSetStatus.setTextColor(getResources().getColor(R.color.red));
                        break;
                    default:
                        headSetStatus.setText("");
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }
}
