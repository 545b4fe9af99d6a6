/*
 * Shows four connectivity tests (Wi-Fi, cellular, GPS, Bluetooth), each with a status icon, and
 * opens a separate test activity when its card is tapped. bindImages fills the icons from the
 * database rows of the Connectivity category. It runs once in onCreate and again whenever a child
 * test activity returns with request code 1, so the icons are reread after each test. Back, by
 * button or system key, finishes with a cancel result that still carries a LOAD extra. On every
 * resume the ad setup runs: offline hides the ad placeholder, otherwise consent flags stored with
 * FastSave decide whether ads load or the consent process starts.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.BluetoothTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.CellularTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.GPSTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.WifiTest;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Status icons for the four tests, written only by bindImages, plus the back button.
     */
    ImageView btnBack, wifiStatus,cellularStatus,gpsStatus,bluetoothStatus;
    CardView btnWifi,btnCellular,btnGPS,btnBluetooth;



    //AdMob
    AdRequest banner_adRequest;
    /**
     * Holds this activity once onResume has run; AdMobConsent passes it to the consent process, so
     * it has to be set before AdMobConsent is called, which is the order onResume uses.
     */
    Activity google_banner_activity = null;
    FrameLayout frameLayout;

    //Native
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;
    NativeAds natAds = new NativeAds();


    /**
     * Replaced wholesale by each bindImages call with the rows read for Global.getCurrentDate();
     * the screen relies on nothing it holds between calls.
     */
    List<HardwareTestModel> testList = new ArrayList<>();

    /**
     * The theme is chosen before super.onCreate and setContentView so the inflated layout uses the
     * dark or default style. Views are looked up before bindImages runs, since it writes straight
     * into the four status ImageViews.
     */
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

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectivity_test);

        wifiStatus = findViewById(R.id.wifiStatus);
        cellularStatus = findViewById(R.id.cellularStatus);
        gpsStatus = findViewById(R.id.gpsStatus);
        bluetoothStatus = findViewById(R.id.bluetoothStatus);

        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnWifi = findViewById(R.id.btnWifi);
        btnWifi.setOnClickListener(this);

        btnCellular = findViewById(R.id.btnCellular);
        btnCellular.setOnClickListener(this);

        btnBluetooth = findViewById(R.id.btnBlueTooth);
        btnBluetooth.setOnClickListener(this);

        btnGPS = findViewById(R.id.btnGPS);
        btnGPS.setOnClickListener(this);


        bindImages();

    }

    @Override
    public void onClick(View v) {
        // All five clickable views share this listener and are told apart by id; any other id does
        // nothing.
        switch (v.getId()){

            case R.id.btnBack:
                btnBackClick();
                break;
            case R.id.btnWifi:
                btnWifiClick();
                break;
            case R.id.btnCellular:
                btnCellularClick();
                break;
            case R.id.btnBlueTooth:
                btnBluetoothClick();
                break;
            case R.id.btnGPS:
                btnGPSClick();
                break;
        }
    }

    // getting result from child activity ---------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every test card launches its child with request code 1, so returning from any of them
        // rereads the statuses. resultCode and data are not looked at, so a cancelled child still
        // triggers the refresh.
        if (requestCode == 1){
            // bind images
            bindImages();
        }
    }
    // End of getting result from child activity ---------------------------------------------------


    // Button back click -----------------------------------------------------------------------------------------------
    public void btnBackClick(){
        backPress();
    }
    // End of Button back click ---------------------------------------------------------------------------------------

    // Button Wifi  click -----------------------------------------------------------------------------------------------
    public void btnWifiClick(){
        // moving to another activity so its position bind in another activity
        startActivityForResult(new Intent(getApplicationContext(),WifiTest.class),1);
    }
    // End of Button Wifi click ---------------------------------------------------------------------------------------

    // Button Cellular  click -----------------------------------------------------------------------------------------------
    public void btnCellularClick(){
        // moving to another activity so its position bind in another activity
        startActivityForResult(new Intent(getApplicationContext(), CellularTest.class),1);
    }
    // End of Button Cellular click ---------------------------------------------------------------------------------------

    // Button Bluetooth  click -----------------------------------------------------------------------------------------------
    public void btnBluetoothClick(){
        // moving to another activity so its position bind in another activity
        startActivityForResult(new Intent(getApplicationContext(), BluetoothTest.class),1);
    }
    // End of Button Bluetooth click ---------------------------------------------------------------------------------------

    // Button GPS  click -----------------------------------------------------------------------------------------------
    public void btnGPSClick(){
        // moving to another activity so its position bind in another activity
        startActivityForResult(new Intent(getApplicationContext(), GPSTest.class),1);
    }
    // End of Button GPS click ---------------------------------------------------------------------------------------

    // Binding Icon images--------------------------------------------------------------------------------------------------------------------
    public void bindImages(){

        // getting data from database for images
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        // The database is opened just for this read and closed right after, so the list has to be
        // fetched between these two calls.
        databaseAccess.open();
        testList = databaseAccess.getTestList(Global.getCurrentDate());
        databaseAccess.close();

        // Each row of the Connectivity category updates at most one icon. If several rows carry
        // the same child name, the last one in the list decides the icon, and a test with no row
        // keeps whatever icon the layout gives it.
        for (int i=0; i<testList.size();i++){
            // specify a case for binding images
            if (testList.get(i).getParentCategory().equals("Connectivity")) {
                // -1 marks a child name other than the four known ones; it matches no case in the
                // second switch and changes nothing. Matching is exact and case sensitive, because
                // a String switch compares with equals.
                int caseVal = -1;
                switch (testList.get(i).getChildName()) {
                    case "Wifi":
                        caseVal = 0;
                        break;

                    case "Cellular":
                        caseVal = 1;
                        break;

                    case "GPS":
                        caseVal = 2;
                        break;

                    case "Bluetooth":
                        caseVal = 3;
                        break;
                }

                // binding images
                switch (caseVal) {

                    // Status 1 shows a check mark, 2 a cross, and any other value, such as 0 or 3,
                    // a clock; for example a Wifi row with status 2 sets wifiStatus to ic_cancel.
                    case 0:
                        if (testList.get(i).getStatus() == 1) {
                            wifiStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            wifiStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            wifiStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case 1:
                        if (testList.get(i).getStatus() == 1) {
                            cellularStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            cellularStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            cellularStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case 2:
                        if (testList.get(i).getStatus() == 1) {
                            gpsStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            gpsStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            gpsStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case 3:
                        if (testList.get(i).getStatus() == 1) {
                            bluetoothStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            bluetoothStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            bluetoothStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                }
            }
        }

    }
    //End of binding Icon images--------------------------------------------------------------------------------------------------
    // OnBackPressed -----------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Routes the system back key through backPress so both ways out give the caller the same
        // result code and extra.
        backPress();
    }

    // BackPress--------------------------------------------------------------------------------------------------------

    public void backPress(){

        //Activity On back pressed code
        Intent intent = new Intent();
        intent.putExtra("LOAD","load");
        // The caller sees a cancel code that still carries the extra.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    // Adding AdMob Ads---------------------------------------------------------------------------------------------------
    //on resume
    @Override
    protected void onResume() {
        // Ad setup runs on every resume rather than once, so a restored connection or a consent
        // change is picked up the next time the screen returns. Any exception is shown as a long
        // toast and printed instead of ending the activity.
        super.onResume();

        try {

            // FastSave has to be initialised before AdMobConsent reads its stored flags through
            // getInstance.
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
        // With no connection the ad placeholder is hidden and no request is made.
        if (!AppHelper.isOnline(this)){
            frameLayout=findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);

        } else {
            //checking EEA Users
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false);
            // Users flagged as EEA need the stored consent flag before any load; all others load
            // directly. Both flags default to false, so a user never flagged is treated as
            // non-EEA.
            if (EEA_USER) {
                //checking whether consent was set
                boolean IS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if (IS_CONSENT_SET){
                    LoadAd();
                    NativeLoad();
                } else{
                    //consent dialogue ask again
                    AppHelper.DoConsentProcess(this,google_banner_activity);
                }
            } else {
                //non EEA users
                LoadAd();
                NativeLoad();
            }
        }
    }
    //admob banner request
    private void LoadAd() {
        try {
            // The npa=1 extras go on the request only when the stored non-personalised flag is
            // true; otherwise a plain request is built. The request is kept in banner_adRequest,
            // and failures are only printed.
            Bundle extras = new Bundle();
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

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //End of Adding AdMob Ads------------------------------------------------------------------------------------------------
    //Native Load
    public void NativeLoad() {
        // NativeAds is set up with initializeAd first; then a fresh ad view is inflated from
        // ad_unified on each call and handed, with the placeholder frame, to refreshAd.
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified,null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id,nativeAd,frameLayout,adView);
    }

}
