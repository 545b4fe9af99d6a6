/*
 * Start disables itself and shows a waiting text, then a plain thread runs measure, which
 * downloads the whole response once, and posts its text back to the UI thread, where the button is
 * enabled again. The three view fields are filled in onCreate and touched only on the UI thread.
 * measure always returns a line of text, either a speed or the failure message, so the UI step is
 * the same for both.
 */
package com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Download speed: Start downloads AppClass.SPEED_TEST_URL on a worker thread and shows the speed in
 * Mbps.
 */
public class SpeedTest extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    Button btnStart;
    TextView txtSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (new ThemeMode(this).getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        txtSpeed = findViewById(R.id.txtSpeed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnStart:
                startClick();
                break;
        }
    }

    public void startClick() {
        btnStart.setEnabled(false);
        txtSpeed.setText("Testing...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = measure();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtSpeed.setText(result);
                        btnStart.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private String measure() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppClass.SPEED_TEST_URL).openConnection();
            // Connecting and every single read each give up after 10 seconds, which ends in the
            // failure text.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The clock starts before getInputStream, so the time of sending the request and
            // waiting for the headers counts too.
            long start = System.nanoTime();
            long bytes = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes += read;
                }
            }
            // At least one nanosecond is used so the division never meets zero.
            double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
            // Bits per second over a million: 5,000,000 bytes in 2 s give 5,000,000 × 8 / 2 / 1e6
            // = 20.00 Mbps; Locale.US keeps the decimal point a dot.
            return String.format(Locale.US, "%.2f Mbps", bytes * 8 / seconds / 1e6);
        } catch (Exception e) {
            return "Speed test failed: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
