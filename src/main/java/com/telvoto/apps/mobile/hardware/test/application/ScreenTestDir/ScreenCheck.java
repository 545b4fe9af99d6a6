/*
 * Subclasses pass their row name, label and next screen to the constructor, build their view in
 * onCreate, optionally call fullScreen and startCountDown, and call record with the outcome.
 * record keeps the first outcome in passed, stops the timer, writes the status and shows the
 * dialog; later calls do nothing. The timer, the dialog buttons and the back key end in record, a
 * restart or backPress, and onDestroy cancels the timer so it cannot fire after the screen is
 * gone.
 */
package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * What the screen checks after TouchTest share: the result is stored once for today's row, the
 * suucess or failed dialog offers Try again (the check afresh) and the next check, and Back before
 * a pass stores a failure and returns RESULT_FIRST_USER with the "LOAD" extra, as TouchTest does.
 */
public abstract class ScreenCheck extends AppCompatActivity {
    private final String childName, label, nextName;
    private final Class<?> next;
    /**
     * null until a result is recorded, then true for a pass and false for a failure.
     */
    private Boolean passed;
    private CountDownTimer countDownTimer;

    /** next is null for the last check of the group, whose dialog button reads "Back". */
    ScreenCheck(String childName, String label, String nextName, Class<?> next) {
        this.childName = childName;
        this.label = label;
        this.nextName = nextName;
        this.next = next;
    }

    /** Full screen without bars, as TouchTest. */
    void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** Fails the check when TouchTest's 31 s run out before a result. */
    void startCountDown() {
        // 31000 ms in steps of 1000 ms; the ticks do nothing and only the end matters.
        countDownTimer = new CountDownTimer(31000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                record(false);
            }
        }.start();
    }

    void record(boolean pass) {
        if (passed != null) {
            return;
        }
        // Set first so any later call, from the timer or another gesture, returns at the check
        // above.
        passed = pass;
        cancelCountDown();
        store(pass ? 1 : 2);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(pass ? R.layout.suucess : R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        ((TextView) dialog.findViewById(R.id.successMsg)).setText("The " + label + (pass ? " passed the test" : " failed the test"));
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText(next == null ? "" : "the next test is: " + nextName);
        if (next == null) {
            nextTest.setText("Back");
        }
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Try again finishes this instance and starts the same intent, so the new screen
                // begins with passed null; the stored status stays until the new attempt records.
                finish();
                startActivity(getIntent());
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (next == null) {
                    backPress();
                } else {
                    startActivity(new Intent(getApplicationContext(), next));
                    finish();
                }
            }
        });
    }

    private void store(int status) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.updateTest(status, childName, Global.getCurrentDate());
        databaseAccess.close();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress() {
        // A pass keeps its stored 1; no result yet or a failure stores 2, so leaving early counts
        // as failing.
        if (passed == null || !passed) {
            store(2);
        }
        // The timer is stopped before finishing so it cannot record after the user left.
        cancelCountDown();
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        cancelCountDown();
        super.onDestroy();
    }
}
