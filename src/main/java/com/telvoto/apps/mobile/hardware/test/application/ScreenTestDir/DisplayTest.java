/*
 * Builds on ScreenCheck: the constructor names this check and PitchZoom as the next one, onCreate
 * shows a tappable full-screen view, and ask hands the user's answer to record, which stores it
 * and shows the result dialog. Unlike the touch checks it starts no countdown, so it has no time
 * limit.
 */
package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Display check: fills the screen with one solid colour after another as the user taps; after the
 * last colour the user answers whether every colour showed evenly (pass) or not (fail).
 */
public class DisplayTest extends ScreenCheck {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
    /**
     * Index of the colour on screen; it keeps counting past the array, which is how the question
     * is asked only once.
     */
    private int shown = 0;
    View screen;

    public DisplayTest() {
        super("Display", "display", "Pinch Zoom", PitchZoom.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new View(this);
        screen.setBackgroundColor(COLORS[0]);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown++;
                // With five colours, taps one to four show colours 1 to 4, the fifth tap makes
                // shown 5 and opens the question, and later taps match neither branch.
                if (shown < COLORS.length) {
                    screen.setBackgroundColor(COLORS[shown]);
                } else if (shown == COLORS.length) {
                    ask();
                }
            }
        });
        fullScreen();
        setContentView(screen);
    }

    private void ask() {
        new AlertDialog.Builder(this)
                .setMessage("Did every colour fill the whole screen evenly?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        record(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        record(false);
                    }
                })
                .show();
    }
}
