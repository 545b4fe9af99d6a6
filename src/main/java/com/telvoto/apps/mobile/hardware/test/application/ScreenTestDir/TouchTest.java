/*
 * Hosts the touch-coverage test as a full-screen grid of 12 × 16 cells and handles leaving it with
 * the back button.
 */
package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;

public class TouchTest extends AppCompatActivity {
    PixelGridView pixelGrid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pixelGrid = new PixelGridView(this);
        // Both counts must be set before the grid has cells; the cell sizes are computed again
        // once the view is laid out.
        pixelGrid.setNumColumns(12);
        pixelGrid.setNumRows(16);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FullScreenAll();
        setContentView(pixelGrid);

    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress()
    {
        // Leaving before every cell is filled stores status 2 for "Touch". The timer is cancelled
        // in either case, so it cannot record a failure after the screen closes.
        if(!pixelGrid.onComplete()){

            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
            databaseAccess.open();
            databaseAccess.updateTest(2,"Touch", Global.getCurrentDate());
            databaseAccess.close();
        }

        pixelGrid.CancelCountDown();
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        // The caller receives RESULT_FIRST_USER with a LOAD extra.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
    public void FullScreenAll() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }



}
