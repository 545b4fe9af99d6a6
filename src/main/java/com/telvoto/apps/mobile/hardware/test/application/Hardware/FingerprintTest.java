/*
 * onCreate checks for the service, the hardware and enrolled fingers, and only then creates a
 * FingerprintHandler and starts its listening; otherwise it just shows a message. The handler is
 * kept in a field so onDestroy can reach its cancellationSignal. Leaving by the back arrow or the
 * system back key goes through backPress, which returns RESULT_FIRST_USER with the "LOAD" extra.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Fingerprint check, the last of the hardware checks: FingerprintHandler listens for a finger and
 * stores the result under "Fingerprint".
 */
public class FingerprintTest extends AppCompatActivity implements View.OnClickListener {
    TextView errorText;
    ImageView btnBack;
    FingerprintHandler fingerprintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (new ThemeMode(FingerprintTest.this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_test);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        errorText = findViewById(R.id.errorText);

        // FingerprintManager exists only from API 23, so older devices go straight to the message
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                errorText.setText("Place your finger on the fingerprint sensor");
                fingerprintHandler = new FingerprintHandler(this);
                fingerprintHandler.startAuth(manager, null);
                // Returning here keeps the prompt from being overwritten by the no-sensor message.
                return;
            }
        }
        errorText.setText("This device has no usable fingerprint sensor");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            backPress();
        }
    }

    @Override
    protected void onDestroy() {
        // The scan ends with the screen.
        if (fingerprintHandler != null && fingerprintHandler.cancellationSignal != null) {
            // The signal is only cancelled when a handler was created and holds one; without a
            // usable sensor there is no handler.
            fingerprintHandler.cancellationSignal.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * The "LOAD" extra with RESULT_FIRST_USER is what this check hands back to the screen that
     * opened it; no result is stored here.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
}
