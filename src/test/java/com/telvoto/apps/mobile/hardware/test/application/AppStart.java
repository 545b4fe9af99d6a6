/*
 * Drives the app's launch under Robolectric and records what appears. start resolves the launcher
 * activity, opens it, moves the main looper past the splash delay, then opens the activity the
 * splash asked for. open builds each activity through its full setup. show lays out and draws the
 * window at display size, prints its visible texts and writes the PNG.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in Robolectric, its host here, as the README gives it (left out of the test run):
 * the Application named in the manifest, then the activity that the MAIN/LAUNCHER intent resolves
 * to; after the splash's 8 s the screen that it starts. Each screen's visible texts are printed and
 * its picture written to target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the application's own package makes resolveActivity return this
        // app's launcher activity, not another launcher in the environment.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().resolveActivity(launcher, 0);
        Activity splash = open(main.activityInfo.name, launcher);
        show(splash);
        // Robolectric's main looper runs paused, so the splash's delayed start only fires once its
        // clock is moved on. With a step shorter than the splash delay, nothing is started and
        // next is null.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // Robolectric only records the splash's startActivity call. The intent is therefore read
        // from the shadow and its target is built by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(open(next.getComponent().getClassName(), next));
    }

    private static Activity open(String className, Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity. setup runs
        // create, start, resume and makes the window visible before get returns it.
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Measuring and laying out the decor view at the exact display size gives every view its
        // size before drawing, so the picture covers the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));

        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(root);
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png);
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree. Texts are
        // printed depth-first in child order, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
