/*
 * Runs the headphone check: a random three-digit number is spoken through text-to-speech, and the
 * user types back what they heard. MusicIntentReceiver writes the plug state into headSetStatus,
 * and speakClick reads that label text to decide whether to speak. speakClick stores the number in
 * testNumber and reveals checkLayout. btnSpeakTestClick then compares the typed text with
 * testNumber, records a pass or a fail through DatabaseAccess, and opens the matching dialog.
 * Every exit goes through backPress. The receiver is registered in onResume and unregistered in
 * onPause, and a banner ad is reloaded on every resume.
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
 * Screen for the headphone test; it handles its own button clicks through the View.OnClickListener
 * switch in onClick.
 */
public class HeadPhoneTest extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "HeadPhone";

    ImageView btnBack;
    TextInputEditText edNumber;
    TextInputLayout number_text_input;
    Button btnSpeakTest;
    /**
     * Number last spoken, such as "423"; it stays null until speakClick has spoken once, and each
     * later speakClick replaces it.
     */
    String testNumber;
    /**
     * One shake animation shared by the speak button at start and by the dialog "Try again"
     * handlers; speakClick stops it.
     */
    Animation animShake;
    /**
     * Answer area, kept hidden until a number has been spoken so there is something to type back.
     */
    LinearLayout checkLayout;
    FloatingActionButton speak;
    private TextToSpeech textToSpeechEnglish;
    /**
     * Besides showing the plug state, its text acts as the flag speakClick checks, so the label
     * strings here and in the receiver must stay identical.
     */
    TextView headSetStatus;
    /**
     * Created once per screen, but registered and unregistered on every resume/pause cycle.
     */
    private MusicIntentReceiver myReceiver;

    /**
     * Activity passed to the consent process; it is set on each resume before AdMobConsent runs.
     */
    Activity google_banner_activity = null;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView, so the inflated views pick
        // it up.
        ThemeMode themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_phone_test);

        // Only constructed here; onResume registers it for headset plug broadcasts.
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

        // The shake keeps running as a prompt to tap until speakClick calls clearAnimation.
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);

        // Initialization finishes later in onInit. A missing or unsupported US English voice is
        // only logged, so speakClick still calls speak on the engine afterwards.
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
                    // The user is told only when the engine itself fails to start; language
                    // problems produce no toast.
                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the "Enter Number" error that checkValidate set, so the error
                // disappears as soon as the user starts typing.
                number_text_input.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Show the feature discovery hint only on the first visit
        SharedPreferences sp = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The flag defaults to true, so the hint shows on the first creation of this screen only;
        // the write below sets it to false every time.
        if (sp.getBoolean("isFirstHeadphone", true)) {
            featureDiscovery();
        }
        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
        editor.putBoolean("isFirstHeadphone", false).apply();
    }

    @Override
    public void onClick(View v) {
        // Each of the three clickable views routes to its own handler; other ids fall through and
        // do nothing.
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
        // Speaking is blocked only when the label reads exactly the unplugged text. Any other
        // text, including the layout's initial text before any broadcast arrives, lets the test
        // run.
        if (!headSetStatus.getText().toString().equals("Headset is unplugged")) {
            speak.clearAnimation();
            Random random = new Random();
            // nextInt(899) yields 0 to 898, so the result is 101 to 999 and always three digits.
            // For example, 322 becomes "423".
            testNumber = String.valueOf(random.nextInt(899) + 101);
            // The digits are joined with commas, so "423" is sent as "4,2,3" and each digit is
            // read on its own rather than as one number.
            String text = testNumber.substring(0, 1) + "," + testNumber.substring(1, 2) + "," + testNumber.substring(2, 3);
            textToSpeechEnglish.setPitch(1);
            // QUEUE_FLUSH drops anything still being spoken, so tapping again replaces the old
            // number instead of queueing a second one.
            textToSpeechEnglish.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), "Headset is unplugged", Toast.LENGTH_LONG).show();
        }
    }

    public void btnSpeakTestClick() {
        if (checkValidate()) {
            // This is an exact string match: "423" passes, while "0423" or " 423" fail and are
            // recorded as a failure.
            if (edNumber.getText().toString().equals(testNumber)) {
                // The database is opened and closed around each single update. The pass branch
                // writes 1 and the fail branch writes 2 for the "Headphone" entry, together with
                // the current date.
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(1, "Headphone", Global.getCurrentDate());
                databaseAccess.close();
                onSuccess();
            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(2, "Headphone", Global.getCurrentDate());
                databaseAccess.close();
                onFailed();
            }
        }
    }

    public boolean checkValidate() {
        // Empty input stops the check here with an error, so nothing is written to the database.
        if (edNumber.getText().toString().equals("") && edNumber.getText().length() == 0) {
            number_text_input.setError("Enter Number");
            return false;
        }
        return true;
    }

    /**
     * Reacts to headset plug broadcasts by rewriting headSetStatus; it touches the activity's
     * views, so it lives only while registered between onResume and onPause.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 for unplugged and 1 for plugged; -1 is used when the
                // extra is absent and lands in the default branch, which leaves the label
                // unchanged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        headSetStatus.setText("Headset is unplugged");
                        headSetStatus.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        headSetStatus.setText("Headset is plugged");
                        headSetStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                        break;
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering here balances the registerReceiver call in onResume, so each pause/resume
        // pair registers the receiver exactly once.
        unregisterReceiver(myReceiver);
        super.onPause();
    }

    /**
     * Shows a non-cancelable pass dialog whose second button is relabelled "Back" and returns to
     * the caller through backPress.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(HeadPhoneTest.this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        btnNextTest.setText("Back");
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The headphone passed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("");

        // After a pass, "Try again" keeps the answer area visible and leaves testNumber unchanged
        // until speak is tapped again.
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
                backPress();
            }
        });
    }

    /**
     * Shows the non-cancelable fail dialog; its "Back" button also ends in backPress.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(HeadPhoneTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        btnNextTest.setText("Back");
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The headphone failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("");

        // After a failure, the screen returns to its start state: the prompt animation restarts,
        // the answer area is hidden and the typed number is cleared.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.startAnimation(animShake);
                checkLayout.setVisibility(View.GONE);
                edNumber.setText("");
            }
        });

        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                backPress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The speech engine is released with the screen.
        textToSpeechEnglish.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * The back key and both dialog "Back" buttons all end here, so the caller always receives
     * RESULT_FIRST_USER with the "LOAD" extra.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    public void featureDiscovery() {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(findViewById(R.id.speak), "Headphone Test", "click to this action Listen to the 3 numbers you hear through the headphones and enter them when prompted.")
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
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_music_headphones))       // Specify a custom drawable to draw as the target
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
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering here delivers the current plug
        // state at once and headSetStatus is refreshed on every resume.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver, filter);
        super.onResume();
        // Any exception from ad setup is shown as a toast and printed, so it never stops the test
        // screen itself.
        try {
            FastSave.init(this);
            google_banner_activity = HeadPhoneTest.this;
            AdMobConsent();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    /**
     * Nothing loads while offline. Users flagged as EEA get an ad only once consent has been
     * stored; otherwise the consent process runs in its place. Everyone else gets the ad directly.
     */
    private void AdMobConsent() {
        if (AppHelper.isOnline(this)) {
            boolean IS_USERS_FROM_EEA = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (IS_USERS_FROM_EEA) {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (ADS_CONSENT_SET) {
                    LoadAd();
                } else {
                    AppHelper.DoConsentProcess(HeadPhoneTest.this, google_banner_activity);
                }
            } else {
                LoadAd();
            }
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" extra asks AdMob for non-personalized ads; it is attached only when the
            // stored preference says so.
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(this);
            // A new AdView is built on every resume; the existing code below destroys any earlier
            // banner before adding this one.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, adParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
