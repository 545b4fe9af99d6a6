/*
 * Receives fingerprint scan callbacks for a test screen and turns them into a result. startAuth
 * stores the manager and crypto object so that a retry can start a fresh scan with them. Each
 * outcome writes a message into the hosting activity's errorText view, and a match or a non-match
 * also records status 1 or 2 for "Fingerprint" and shows a result dialog. The context must be an
 * Activity, since the view lookup, setResult and finish all cast it.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{
	private Context context;
	/** Cancels the scan; FingerprintTest cancels it when its screen is destroyed. */
	CancellationSignal cancellationSignal;
	private FingerprintManager manager;
	private FingerprintManager.CryptoObject cryptoObject;
	/** The result dialog on screen, which the next result replaces. */
	private Dialog resultDialog;

	public FingerprintHandler(Context mContext)
	{
		context = mContext;
	}

	/**
	 * Without USE_FINGERPRINT this returns silently and no scan starts. The CancellationSignal is
	 * kept, so the scan can be cancelled from outside.
	 */
	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject)
	{
		this.manager = manager;
		this.cryptoObject = cryptoObject;
		cancellationSignal = new CancellationSignal();

		// The signal is created before this check, so cancellationSignal is never null after
		// startAuth, even when no scan starts.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		// The flags are 0 and the handler is null, so callbacks arrive on the main looper, where
		// the dialogs and view updates below can run.
		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString)
	{
		// An error only updates the text: there is no database write and no dialog.
		this.update("Fingerprint Authentication error\n" + errString, false);
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
	{
		// Hints, such as a finger moved too fast, are shown as text only and leave the scan
		// running.
		this.update("Fingerprint Authentication help\n" + helpString, false);
	}

	/**
	 * This fires for every unrecognised finger while scanning continues. Each one writes a failure
	 * and opens a dialog in place of the one before.
	 */
	@Override
	public void onAuthenticationFailed()
	{
		this.update("Fingerprint Authentication failed.", false);
		DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
		databaseAccess.open();
		databaseAccess.updateTest(2, "Fingerprint", Global.getCurrentDate());
		databaseAccess.close();
		onFailed();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
	{
		this.update("Fingerprint Authentication succeeded.", true);
		DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
		databaseAccess.open();
		databaseAccess.updateTest(1, "Fingerprint", Global.getCurrentDate());
		databaseAccess.close();
		onSuccess();
	}



	public void update(String message, boolean success)
	{
		TextView paraLabel = ((Activity)context).findViewById(R.id.errorText);
		paraLabel.setText(message);


		// Only a success recolours the label; other messages keep whatever colour it already has,
		// including the colour from an earlier success.
		if(success)
		{
			paraLabel.setTextColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
		}
	}

	public void onSuccess()
	{
		final Dialog dialog=new Dialog(context);
		// Dismissing the earlier result first keeps only one dialog open when results arrive in
		// quick succession.
		if (resultDialog != null) resultDialog.dismiss();
		resultDialog = dialog;
		dialog.setContentView(R.layout.suucess);
		dialog.setCancelable(false);
		dialog.show();
		Button btnTryAgain=dialog.findViewById(R.id.btnTryAgain);
		final Button nextTest=dialog.findViewById(R.id.nextTest);
		// The next-test button is relabelled Back and the next-test line is blanked, because this
		// test returns to the caller instead of moving on.
		nextTest.setText("Back");
		TextView successMsg=dialog.findViewById(R.id.successMsg);
		successMsg.setText("The finger print passed the test");
		TextView nextTestText=dialog.findViewById(R.id.nextTestText);
		nextTestText.setText("");

		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// A scan ends with its success, so trying again starts a new one.
				startAuth(manager, cryptoObject);
			}
		});
		nextTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
				backPress();

			}
		});
	}
	public void onFailed(){
		final Dialog dialog=new Dialog(context);
		if (resultDialog != null) resultDialog.dismiss();
		resultDialog = dialog;
		dialog.setContentView(R.layout.failed);
		dialog.setCancelable(false);
		dialog.show();
		Button btnTryAgain=dialog.findViewById(R.id.btnTryAgain);
		final Button nextTest=dialog.findViewById(R.id.nextTest);
		nextTest.setText("Back");
		TextView successMsg=dialog.findViewById(R.id.successMsg);
		successMsg.setText("The finger print failed the test");
		TextView nextTestText=dialog.findViewById(R.id.nextTestText);
		nextTestText.setText("");

		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No restart is needed here, because a failed match leaves the scan running and
				// the next finger is still read.
				dialog.dismiss();
			}
		});
		nextTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// backPress finishes the activity with RESULT_FIRST_USER.
				dialog.dismiss();
				backPress();

			}
		});

	}




	/**
	 * Returns RESULT_FIRST_USER with LOAD="load", the same reply ChargerTest gives.
	 */
	public void backPress() {

		Intent intent = new Intent();
		intent.putExtra("LOAD", "load");
		((Activity) context).setResult(Activity.RESULT_FIRST_USER, intent);
		((Activity) context).finish();

	}



}
