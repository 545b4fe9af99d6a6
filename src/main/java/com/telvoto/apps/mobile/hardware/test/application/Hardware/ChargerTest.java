/*
 * Runs a charger check: a broadcast receiver keeps a status label and a battery health word up to
 * date, and a tap on the test button waits three seconds and then grades the test by that label's
 * text. The result is written to the database under "Charger", and a dialog that cannot be
 * cancelled offers a retry or the vibration test. The receiver is registered in onResume and
 * unregistered in onPause, and onResume also starts ad consent handling and native ad loading.
 * Leaving by back cancels any pending check and returns RESULT_FIRST_USER to the caller.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

public class ChargerTest extends AppCompatActivity implements View.OnClickListener {
	TextView chargeStatus;
	FloatingActionButton speak;
	/**
	 * Becomes true once a check is posted and is never set back to false in this class, so after
	 * the first tap backPress always clears the handler's queue.
	 */
	boolean isRunning = false;
	ImageView btnBack;
	Handler handler;
	Runnable runnable;
	/**
	 * Stays null until the first broadcast carrying a plug value arrives, which the sticky battery
	 * broadcast normally delivers as soon as the receiver is registered.
	 */
	String batteryHealth;
	TextView txtBatteryHealth;

	private PowerConnectionReceiver powerConnectionReceiver;

	FrameLayout frameLayout;
	UnifiedNativeAdView adView;
	private UnifiedNativeAd nativeAd;
	NativeAds natAds = new NativeAds();
	/**
	 * Set to this activity in onResume and handed to the consent process.
	 */
	Activity google_banner_activity = null;
	/**
	 * Built by LoadAd, with the non-personalised extra only when that setting is on.
	 */
	AdRequest banner_adRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		if (new ThemeMode(this).getNightModeState()) {
			this.setTheme(R.style.darkTheme);
		} else {
			this.setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_charger_test);


		// This label is also the test's input, because the delayed runnable compares its text with
		// the receiver's "charging" string.
		chargeStatus = findViewById(R.id.headSetStatus);

		txtBatteryHealth = findViewById(R.id.txtBatteryHealth);


		speak = findViewById(R.id.speak);
		speak.setOnClickListener(this);

		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// Initialize our receiver
		powerConnectionReceiver = new PowerConnectionReceiver();

		// A missing key counts as true, so the tutorial highlight shows on the first launch; the
		// flag is then written false on every onCreate, so it shows only once.
		boolean isFirstCharge = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean("isFirstCharge", true);
		if (isFirstCharge) {
			featureDiscovery();
		}

		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
				.putBoolean("isFirstCharge", false).apply();


	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener and are told apart by view id.
		switch (view.getId()) {

			case R.id.btnBack:
				backPress();
				break;

			case R.id.speak:
				speakClick();
				break;
		}

	}


	public void speakClick() {
		txtBatteryHealth.setVisibility(View.GONE);
		// The loading icon stays until the delayed runnable swaps it for the battery or warning
		// icon.
		speak.setImageResource(R.drawable.loading);

		// Each tap replaces the runnable but keeps one handler, so backPress cancels the delayed
		// checks of every tap.
		if (handler == null) {
			handler = new Handler();
		}


		runnable = new Runnable() {
			public void run() {
				isRunning = true;

				// Grading rests on an exact string match, so the text set in onReceive must stay
				// identical to this literal; e.g. after ACTION_POWER_DISCONNECTED the label reads
				// "The device is not charging" and the failure branch runs.
				if (chargeStatus.getText().toString().equals("The device is charging")) {

					speak.setImageResource(R.drawable.ic_battery);
					Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
					txtBatteryHealth.setVisibility(View.VISIBLE);
					txtBatteryHealth.setText("Battery health is " + batteryHealth);
					// The success branch records status 1 for "Charger" with the current date and
					// the failure branch records status 2; the connection is opened and closed
					// around each single write.
					DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ChargerTest.this);
					databaseAccess.open();
					databaseAccess.updateTest(1, "Charger", Global.getCurrentDate());
					databaseAccess.close();
					onSuccess();

				} else {
					speak.setImageResource(R.drawable.ic_warning);
					Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
					txtBatteryHealth.setVisibility(View.VISIBLE);
					txtBatteryHealth.setText("Battery health is " + batteryHealth);
					DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ChargerTest.this);
					databaseAccess.open();
					databaseAccess.updateTest(2, "Charger", Global.getCurrentDate());
					databaseAccess.close();
					onFailed();

				}
			}
		};

		// Mark as pending so leaving the screen cancels the delayed check
		isRunning = true;
		// The label's state at the end of the 3000 ms wait decides the result, so plugging in
		// during the wait still counts as charging.
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * An inner class, so it can write straight to the activity's label and health field; it only
	 * receives broadcasts between onResume and onPause.
	 */
	public class PowerConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {


			final String action = intent.getAction();
			// The connect and disconnect broadcasts only set the label; they never update the
			// health word.
			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {

				chargeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
				chargeStatus.setText("The device is charging");

			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				chargeStatus.setTextColor(getResources().getColor(R.color.red));
				chargeStatus.setText("The device is not charging");


			} else if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != -1) {
				int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

				// Reached for ACTION_BATTERY_CHANGED, which carries EXTRA_PLUGGED: USB, AC and
				// wireless all count as charging, while 0 (running on battery) or any other value
				// counts as not charging.
				if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
					chargeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
					chargeStatus.setText("The device is charging");

				} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {

					chargeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
					chargeStatus.setText("The device is charging");
				} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {

					chargeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
					chargeStatus.setText("The device is charging");
				} else {
					chargeStatus.setTextColor(getResources().getColor(R.color.red));
					chargeStatus.setText("The device is not charging");
				}

				// Each of the seven health constants maps to a word; an unmatched value, or the -1
				// default, leaves the previous word in place.
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
						-1);

				if (health == BatteryManager.BATTERY_HEALTH_COLD) {
					batteryHealth = "Cold";
				}
				if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
					batteryHealth = "Dead";
				}
				if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
					batteryHealth = "Good";

				}
				if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
					batteryHealth = "OverHeat";

				}
				if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
					batteryHealth = "Over voltage";

				}
				if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
					batteryHealth = "Unknown";

				}
				if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
					batteryHealth = "Unspecified Failure";

				}


			}

		}
	}

	/**
	 * This must mirror the registration in onResume, because unregistering a receiver that is not
	 * registered throws an IllegalArgumentException.
	 */
	@Override
	public void onPause() {
		// Unregister our receiver
		this.unregisterReceiver(this.powerConnectionReceiver);
		super.onPause();
	}

	/**
	 * Runs from the delayed runnable on the main thread; the dialog cannot be cancelled, so the
	 * user must pick retry or next.
	 */
	public void onSuccess() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.suucess);
		dialog.setCancelable(false);
		dialog.show();
		Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
		Button nextTest = dialog.findViewById(R.id.nextTest);
		TextView successMsg = dialog.findViewById(R.id.successMsg);
		successMsg.setText("The charging passed the test");
		TextView nextTestText = dialog.findViewById(R.id.nextTestText);
		nextTestText.setText("Next test is: Vibration Test");

		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only closes the dialog; a new check needs another tap on the test button.
				dialog.dismiss();
			}
		});
		nextTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moves on to the vibration test and finishes this screen, so it is removed from
				// the back stack.
				Intent intent = new Intent(getApplicationContext(), VibrationTest.class);
				startActivity(intent);
				finish();

			}
		});
	}

	/**
	 * Follows the same flow as onSuccess but uses the failed layout and message; the next-test
	 * path is identical.
	 */
	public void onFailed() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.failed);
		dialog.setCancelable(false);
		dialog.show();
		Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
		Button nextTest = dialog.findViewById(R.id.nextTest);
		TextView successMsg = dialog.findViewById(R.id.successMsg);
		successMsg.setText("The charging failed the test");
		TextView nextTestText = dialog.findViewById(R.id.nextTestText);
		nextTestText.setText("Next test is: Vibration Test");

		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		nextTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), VibrationTest.class);
				startActivity(intent);
				finish();
			}
		});
	}


	@Override
	public void onBackPressed() {
		backPress();
	}

	/**
	 * The pending check is cancelled first so it cannot show a dialog or write to the database
	 * after finish. The caller receives RESULT_FIRST_USER with LOAD="load".
	 */
	public void backPress() {
		// The guard keeps handler from being touched before any tap has created it.
		if (isRunning) {
			handler.removeCallbacksAndMessages(null);

		}
		Intent intent = new Intent();
		intent.putExtra("LOAD","load");
		setResult(RESULT_FIRST_USER,intent);
		finish();
	}

	/**
	 * Highlights the test button with an overlay that cannot be cancelled; it is called only on
	 * the first launch.
	 */
	public void featureDiscovery() {
		TapTargetView.showFor(this,
				TapTarget.forView(findViewById(R.id.speak), "Charge Test", "click to this action test your device charging or not and wait until the test complete.")

						// All options below are optional
						.outerCircleColor(R.color.colorPrimary)
						.outerCircleAlpha(0.96f)                 // Specify the alpha amount for the outer circle
						.targetCircleColor(R.color.white)   // Specify a color for the target circle
						.titleTextSize(20)                  // Specify the size (in sp) of the title text
						.titleTextColor(R.color.white)      // Specify the color of the title text
						.descriptionTextSize(14)            // Specify the size (in sp) of the description text
						.descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
						.textColor(R.color.white)            // Specify a color for both the title and description text
						.textTypeface(Typeface.SANS_SERIF)
						.dimColor(R.color.white)            // Dim behind the view with the given color
						.drawShadow(true)                   // Whether to draw a drop shadow or not
						.cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
						.tintTarget(true)                   // Whether to tint the target view's color
						.transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
						.icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_battery)).targetRadius(50),

				new TapTargetView.Listener() {

					@Override
					public void onTargetClick(TapTargetView view) {

						// Only the library's default handling runs on a target tap.
						super.onTargetClick(view);

					}
				});
	}
	@Override
	protected void onResume() {
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the label is filled in before any plug event.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(this.powerConnectionReceiver, intentFilter);

		super.onResume();
		try {
			// Ad setup failures are caught and shown in a toast instead of stopping the screen;
			// the receiver is already registered by this point.
			FastSave.init(this);
			google_banner_activity = this;
			AdMobConsent();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
			System.out.println(e.toString());

		}
	}
	private void AdMobConsent() {

		// Offline, the ad placeholder is hidden and nothing loads. Online, an EEA user with no
		// recorded consent goes through the consent process instead, and everyone else gets both
		// the banner request and the native ad.
		if (AppHelper.isOnline(this)) {

			final boolean isEUUser = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);

			if (isEUUser) {
				final boolean ads_consent_set = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
				if (ads_consent_set) {
					LoadAd();
					NativeLoad();
				} else {
					AppHelper.DoConsentProcess(this, google_banner_activity);
				}
			} else {
				LoadAd();
				NativeLoad();
			}

		} else {
			frameLayout = findViewById(R.id.fl_adplaceholder);
			frameLayout.setVisibility(View.GONE);
		}
	}
	private void LoadAd() {

		try {


			Bundle extras = new Bundle();
			// The npa extra is built every time but attached only when the non-personalised
			// setting is true; the default of false builds a plain request.
			extras.putString("npa", "1");
			// check here if non personalise ads setting was set then load only non personalised Ads
			Boolean NON_PERSONALISE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
			if (NON_PERSONALISE_ADS) {
				banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			} else {
				banner_adRequest = new AdRequest.Builder().build();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void NativeLoad() {
		natAds.initializeAd(this);
		frameLayout = findViewById(R.id.fl_adplaceholder);
		// Inflated without a parent; NativeAds receives it together with the placeholder that the
		// native ad is shown in.
		adView = (UnifiedNativeAdView) getLayoutInflater()
				.inflate(R.layout.ad_unified, null);
		natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);

	}
}
