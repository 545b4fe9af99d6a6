/*
 * One round starts in startTimeout, which clears both key flags and the isOpen marker and posts a
 * 10-second timer; onKeyDown sets the flags and, once both are true, cancels that timer. Whichever
 * of the timer and the second key comes first calls record, and isOpen set to 1 stops the other
 * from recording too. record writes the status for today's row and shows a dialog whose Try again
 * starts a new round and whose next button moves on. backPress drops the pending timer so nothing
 * is recorded after leaving.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Hardware button check: passes once volume up and volume down have both been pressed, fails when
 * 10 seconds pass first. The result is stored under "Hardware Button"; the next check is
 * ProximityTest.
 */
public class HardwareButtonTest extends AppCompatActivity implements View.OnClickListener {
    TextView txtVolumeKeys;
    ImageView btnBack;
    Handler handler;
    Runnable timeoutRunnable;
    /**
     * Each flag stays true once its key was pressed in this round; pressing the same key again
     * changes nothing.
     */
    boolean volumeUp, volumeDown;
    /**
     * 0 while the round is open, 1 once a result was recorded.
     */
    int isOpen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeMode themeMode = new ThemeMode(HardwareButtonTest.this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_button_test);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txtVolumeKeys = findViewById(R.id.txtVolumeKeys);
        handler = new Handler();
        startTimeout();
    }

    private void startTimeout() {
        volumeUp = false;
        volumeDown = false;
        isOpen = 0;
        txtVolumeKeys.setText("Press volume up and volume down");
        // The new runnable is kept in timeoutRunnable so removeCallbacks cancels the latest
        // round's timer, also after Try again.
        handler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (isOpen == 0) {
                    isOpen = 1;
                    record(2);
                }
            }
        }, 10000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeUp = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeDown = true;
        } else {
            // Other keys keep their usual handling, and the status text below is not updated for
            // them.
            return super.onKeyDown(keyCode, event);
        }
        txtVolumeKeys.setText("Volume up: " + (volumeUp ? "pressed" : "waiting") + "\nVolume down: " + (volumeDown ? "pressed" : "waiting"));
        // For example up at 3 s and down at 6 s: at 6 s both flags are true and isOpen is 0, so
        // the timer is removed and a pass is recorded; had 10 s passed first, the failure would
        // already be stored and isOpen would block this.
        if (volumeUp && volumeDown && isOpen == 0) {
            isOpen = 1;
            handler.removeCallbacks(timeoutRunnable);
            record(1);
        }
        return true;
    }

    private void record(int status) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(HardwareButtonTest.this);
        databaseAccess.open();
        // Status 1 passes and 2 fails, written to the "Hardware Button" row for today's date.
        databaseAccess.updateTest(status, "Hardware Button", Global.getCurrentDate());
        databaseAccess.close();

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(status == 1 ? R.layout.suucess : R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button again = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText(status == 1 ? "The hardware buttons passed the test" : "The hardware buttons failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("next test is: Proximity Test");
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startTimeout();
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), ProximityTest.class));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            backPress();
        }
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress() {
        handler.removeCallbacks(timeoutRunnable);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, resultIntent);
        finish();
    }
}
