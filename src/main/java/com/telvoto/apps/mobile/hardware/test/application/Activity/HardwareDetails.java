/*
 * Shows a summary of device hardware: screen size in inches, resolution, density, OS version, RAM
 * and the megapixels of the back and front cameras. All of it is computed once in onCreate from
 * display metrics, camera parameters and the activity manager. A Lottie animation loops on screen,
 * and a headline text depends on the Android version. The screen size depends on
 * setRealDeviceSizeInPixels filling the pixel fields before getScreenInches divides them by the
 * display's dpi. Each resume reruns the ad consent check and, when allowed, swaps the banner in
 * the ad layout for a fresh one.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HardwareDetails extends AppCompatActivity implements View.OnClickListener {

    TextView txtHardware;
    ImageView btnBack;
    LottieAnimationView lottieAnimationView;

    /**
     * Value texts filled once in onCreate; tvFront and tvBack keep their layout text when a camera
     * read fails.
     */
    TextView tvProcessor,tvOs,tvRam,tvFront,tvBack,tvDensity,tvResolution,tvSize;

    /**
     * Physical screen size in pixels, written by setRealDeviceSizeInPixels and read by
     * getScreenInches; both stay 0 until the former runs.
     */
    double mWidthPixels, mHeightPixels;


    //AdMob
    AdRequest banner_adRequest;
    Activity google_banner_activity = null;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checking whether a dark theme is used or not
        if (new ThemeMode(this).getNightModeState()){
            //Setting dark Theme
            this.setTheme(R.style.darkTheme);

        } else {
            //Setting default Theme
            this.setTheme(R.style.AppTheme);
        }
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_details);

        txtHardware = findViewById(R.id.txtHardware);

        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        tvProcessor = findViewById(R.id.processorGhz);
        tvOs = findViewById(R.id.osVersion);
        tvRam = findViewById(R.id.ramGb);
        tvFront = findViewById(R.id.frontCameraPx);
        tvBack = findViewById(R.id.mainCameraPx);
        tvDensity = findViewById(R.id.densityPpi);
        tvResolution = findViewById(R.id.resolutionPx);
        tvSize = findViewById(R.id.sizeIn);

        // for getting size in inches
        getScreenInches();
        // for getting screen resolution
        tvResolution.setText(getDeviceSize());
        // getting megapixels; a camera that is missing, busy or not permitted leaves its text as it is
        try {
            // Both cameras are read inside this one try, so if the back camera throws, the front
            // camera is never tried.
            getMegaPixels();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // getting os version
        tvOs.setText(Build.VERSION.RELEASE);
        // getting screen density
        tvDensity.setText(String.valueOf(getResources().getDisplayMetrics().densityDpi)+" dpi");
        // getting RAM
        // The MiB count goes back to bytes for getStorageSize: 3800 MB of RAM gives "3.7 GB" and
        // 900 MB gives "900 MB".
        tvRam.setText(getStorageSize(totalRamMemorySize() * 1048576L));

        // if os is old means Old but Gold
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // API 23 and below get this headline and 24 and up get the other one, so the two
            // checks between them cover every version.
            txtHardware.setText("Old but Gold");
        }

        //if os is new
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtHardware.setText("Young and Faster");
        }

        // for animating view
        lottieAnimationView = findViewById(R.id.animation_view);
        // Images the animation refers to are looked up under the images/ assets folder; the
        // animation loops at double speed.
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("hardware.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.setSpeed(2f);
        lottieAnimationView.playAnimation();
    }

// getting device size ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public String getDeviceSize(){
        //getting device resolution in pixels (widthPixels and heightPixels)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the app's usable display area, which can leave out system bars, so
        // this can be smaller than the physical size found by setRealDeviceSizeInPixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return width+" X "+height;
    }

    //MEGA PIXELS ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void getMegaPixels() {
        //BACK CAM
        Camera cam = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); //0 for back cam ,1 for front
        // Camera.open gives exclusive access, so each camera is released once its picture sizes
        // have been read.
        Camera.Parameters params = cam.getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();

        ArrayList<Integer> widths = new ArrayList<Integer>();
        ArrayList<Integer> heights = new ArrayList<Integer>();
        // The largest picture, by pixel count, of each camera.
        long maxPixels = 0;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            widths.add(size.width);
            heights.add(size.height);
            // Widths and heights are gathered separately, so their maxima may come from different
            // sizes and are only logged. The area is computed as a long so width times height
            // cannot overflow int before the comparison.
            maxPixels = Math.max(maxPixels, (long) size.width * size.height);
            System.out.println("BACK PictureSize Supported Size: " + size.width + "height : " + size.height);
        }
        // A camera that reports no picture sizes leaves its text unchanged.
        if (widths.size()!=0 && heights.size()!=0) {
            System.out.println("Back max W :" + Collections.max(widths));
            System.out.println("Back max H :" + Collections.max(heights));
            System.out.println("Back Megapixel :" + Math.round(maxPixels / 1000000.0));
            // Megapixels of the largest picture, rounded: 4000 x 3000 gives "12 MP".
            tvBack.setText(Math.round(maxPixels / 1000000.0) + " MP");
        }
        cam.release();
        widths.clear();
        heights.clear();
        // Resetting the maximum and clearing the lists keeps the back camera's values out of the
        // front camera's result.
        maxPixels = 0;


        //FRONT CAM
        Camera cam1 = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT); //0 for back cam ,1 for front

        Camera.Parameters params1 = cam1.getParameters();
        List<Camera.Size> sizes1 = params1.getSupportedPictureSizes();

        for (int i = 0; i < sizes1.size(); i++) {
            Camera.Size size = sizes1.get(i);
            widths.add(size.width);
            heights.add(size.height);
            maxPixels = Math.max(maxPixels, (long) size.width * size.height);
            System.out.println("FRONT PictureSize Supported Size: " + size.width + "height : " + size.height);
        }
        if (widths.size()!=0 && heights.size()!=0) {
            System.out.println("FRONT max W :" + Collections.max(widths));
            System.out.println("FRONT max H :" + Collections.max(heights));
            System.out.println("FRONT Megapixel :" + Math.round(maxPixels / 1000000.0));
            // Same rounding as the back camera: 2560 x 1920 is 4,915,200 pixels, shown as 5 MP.
            tvFront.setText(Math.round(maxPixels / 1000000.0) + " MP");
        }
        cam1.release();

    }




    // for getting screen size in inches ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void getScreenInches(){
        DisplayMetrics dm = new DisplayMetrics();

        // This has to run before the division below; otherwise the pixel fields are still 0 on
        // first use and the size reads 0.0.
        setRealDeviceSizeInPixels();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches from width and height in inches: 1080 x 2340 pixels at 400 dpi on
        // both axes gives 2.7 and 5.85, so sqrt(7.29 + 34.22) is about 6.44, shown as 6.4 Inches.
        double x = Math.pow(mWidthPixels/dm.xdpi, 2);
        double y = Math.pow(mHeightPixels/dm.ydpi, 2);
        double size = Math.sqrt(x + y);
        // String.format uses the default locale, so the decimal separator may be a comma.
        tvSize.setText(String.format("%.1f",size)+" Inches");
        Log.d("debug", "Screen inches : " + size);
    }

    // for getting screen size for calculating inches ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setRealDeviceSizeInPixels() {

        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        // since SDK_INT = 1;
        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 14 to 16 the raw-size methods are called by reflection, and any failure keeps
            // the metrics values.
            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(mDisplay);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(mDisplay);
            } catch (Exception ignored) {
            }
        }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 getRealSize, reached through reflection, gives the full display
            // including system bars; a failure again keeps the earlier values.
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(mDisplay, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }




    }

    // for getting Ram Size ---------------------------------------------------------------------------------------------------------------------------------------------------------------

    private long totalRamMemorySize() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Total memory in whole MiB, truncated: 3,980,000,000 bytes gives 3795.
        return mi.totalMem / 1048576L;
    }

    /**
     * Picks the unit from the whole number of powers of 1024 in bytes, then formats with at most
     * one decimal and thousands grouping: 1536 gives 1.5 KB, 1023 gives 1,023 B. Zero or negative
     * input returns a plain 0 with no unit.
     */
    public static String getStorageSize(long bytes){
        if (bytes<=0) return "0";
        final String[] units = new String[]{"B","KB","MB","GB","TB"};
        int digitGroup = (int)(Math.log10(bytes)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes/Math.pow(1024,digitGroup)) + " " + units[digitGroup];
    }


    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; it finishes without setting a result.
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
        }
    }

    //on resume
    @Override
    protected void onResume() {
        // Ad setup reruns on every resume; any exception is shown in a long toast and printed.
        super.onResume();

        try {

            // FastSave is initialised before AdMobConsent reads stored flags, and the activity
            // reference is set before it can be passed to the consent process.
            FastSave.init(this);
            google_banner_activity = this;

            AdMobConsent();


        } catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    //admob consent

    // Displaying Ads On EEA Activity ==========================================================================================
    private void AdMobConsent(){
        // Offline does nothing here and leaves any earlier banner in place. Online, EEA users need
        // the stored consent flag and all others load at once; both flags default to false.
        if (AppHelper.isOnline(this)){
            //checking EEA Users
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false);
            if (EEA_USER) {
                //checking whether consent was set
                boolean IS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if (IS_CONSENT_SET){
                    LoadAd();
                } else{
                    //consent dialogue ask again
                    AppHelper.DoConsentProcess(this,google_banner_activity);
                }
            } else {
                //non EEA users
                LoadAd();

            }
        }
    }
    //admob banner
    private void LoadAd() {
        //admob banner
        try {
            Bundle extras = new Bundle();
            // The npa=1 extras go on the request only when the non-personalised flag is stored as
            // true.
            extras.putString("npa", "1");

            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if (SHOW_NON_PERSONALIZE_ADS){
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Create an ad.
            AdView adView = new AdView(this);
            // Each LoadAd call creates a new smart banner view, which starts loading before it is
            // attached.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);

            // Start loading the ad in the background.
            adView.loadAd(banner_adRequest);

            // Add the AdView to the view hierarchy.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            //FRAME
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            // The banner fills the layout's width and wraps its height.
            rel_ad_layout.addView(adView, layoutParams);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //End of Adding AdMob Banner------------------------------------------------------------------------------------------------

}
