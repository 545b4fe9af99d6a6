/*
 * Picks the light or dark theme from the saved night-mode flag, inflates the page, wires the back
 * arrow to close the screen and loads the policy address into the WebView with its default
 * settings.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Shows the privacy policy page, AppClass.PRIVACY_URL, in a WebView.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the views are
        // inflated with the chosen styles.
        if (new ThemeMode(PrivacyPolicyActivity.this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(AppClass.PRIVACY_URL);
    }
}
