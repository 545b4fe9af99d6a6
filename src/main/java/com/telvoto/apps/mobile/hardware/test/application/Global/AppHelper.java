/*
 * Gathers static helpers for network checks, toasts and ad consent. pingThen runs a Callable on a
 * new thread and posts its result through a Handler, while isOnline reads ConnectivityManager and
 * caches the answer in is_online. DoConsentProcess asks the Consent SDK for the user's status and,
 * for users in the EEA or at an unknown location, stores a known choice in FastSave under the
 * AppClass keys. If the status is unknown, it opens ShowAdMobConsentDialog, whose buttons store
 * the same three flags and set the SDK status, open the privacy page, or end the app through
 * ExitApp.
 */
package com.telvoto.apps.mobile.hardware.test.application.Global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.concurrent.Callable;

public class AppHelper {

    protected static final int BUY_REQUEST_CODE = 10001;

    /**
     * Last result of isOnline, shared by all callers; false until isOnline first runs.
     */
    public static boolean is_online;

    /** Takes the answer of a ping on the main thread. */
    public interface PingAnswer {
        void answer(boolean reached);
    }

    /**
     * Runs ping on its own thread, so the main thread does not wait for it, and hands its answer to
     * handler, unless activity has been left by then. A ping that can't run counts as not reached.
     */
    public static void pingThen(final Activity activity, final Handler handler, final Callable<Boolean> ping,
                                final PingAnswer then) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts false so that a ping that throws is reported as not reached.
                boolean reached = false;
                try {
                    reached = ping.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean answer = reached;
                // The handler's looper decides which thread runs then.answer, so it must be a
                // main-thread Handler for the answer to reach the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the answer once the activity is finishing or destroyed, so the
                        // callback never works on a dead screen; isDestroyed needs API 17.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            then.answer(answer);
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null netInfo means there is no active network, which falls through to false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            // Queries the active network again and needs it both available and connected, so a
            // network that is still connecting gives false.
            is_online = cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
            return is_online;
        }
        is_online = false;
        return is_online;
    }

    public static void ShowSuccessToast(Context context, String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void DoConsentProcess(final Context mContext, final Activity mActivity){

        ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // True for the EEA or an unknown location; anywhere else nothing is stored and no
                // dialog is shown.
                boolean isEU = ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown();
                if(isEU){
                    // A known choice is written to the SDK and to FastSave: ads are not removed,
                    // the non-personalized flag matches the choice, and consent is marked as set.
                    if(consentStatus == ConsentStatus.PERSONALIZED){
                        //user allows personalized ads
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);

                        FastSave.getInstance().saveBoolean(AppClass.REMOVE_ADS_KEY, false);
                        FastSave.getInstance().saveBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
                        FastSave.getInstance().saveBoolean(AppClass.ADS_CONSENT_SET_KEY, true);


                    }
                    else if(consentStatus == ConsentStatus.NON_PERSONALIZED){
                        //user allows non-personalized ads
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        FastSave.getInstance().saveBoolean(AppClass.REMOVE_ADS_KEY, false);
                        FastSave.getInstance().saveBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, true);
                        FastSave.getInstance().saveBoolean(AppClass.ADS_CONSENT_SET_KEY, true);

                    }
                    else if(consentStatus == ConsentStatus.UNKNOWN){
                        // No choice yet, so the dialog is shown with isCancelable false and the
                        // user must press one of its buttons.
                        ShowAdMobConsentDialog(mContext,mActivity,false);
                    }
                }
            }

            // When the update fails, nothing is stored and no dialog is shown.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {
            }
        });
    }

    public static void ShowAdMobConsentDialog(final Context mContext,final Activity mActivity, boolean isCancelable){
        final Dialog eu_consent_dialog = new Dialog(mContext,R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        // When false, back presses and outside touches do not close the dialog, leaving only its
        // buttons.
        eu_consent_dialog.setCancelable(isCancelable);

        final TextView eudialog_txt_appname,eudialog_txt_care,eudialog_txt_askcontinue,eudialog_txt_desc;
        final TextView eudialog_lbl_irrelevant,eudialog_lbl_continue,eudialog_lbl_learnmore,eudialog_lbl_exit;
        final RelativeLayout eudialog_rel_continue,eudialog_rel_irrelevant,eudialog_rel_exit;

        // Views come from R.layout.consent; an id missing from that layout would return null and
        // make the setText calls below throw.
        eudialog_txt_appname = eu_consent_dialog.findViewById(R.id.eudialog_txt_appname);
        eudialog_txt_care = eu_consent_dialog.findViewById(R.id.eudialog_txt_care);
        eudialog_txt_askcontinue = eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue);
        eudialog_txt_desc = eu_consent_dialog.findViewById(R.id.eudialog_txt_desc);
        eudialog_lbl_learnmore = eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore);
        eudialog_lbl_continue = eu_consent_dialog.findViewById(R.id.eudialog_lbl_continue);
        eudialog_lbl_irrelevant = eu_consent_dialog.findViewById(R.id.eudialog_lbl_irrelevant);
        eudialog_lbl_exit = eu_consent_dialog.findViewById(R.id.eudialog_lbl_exit);

        eudialog_rel_continue = eu_consent_dialog.findViewById(R.id.eudialog_rel_continue);
        eudialog_rel_irrelevant = eu_consent_dialog.findViewById(R.id.eudialog_rel_irrelevant);
        eudialog_rel_exit = eu_consent_dialog.findViewById(R.id.eudialog_rel_exit);

        String appName = mContext.getResources().getString(R.string.app_name);
        String content = "You can change your choice anytime for "+appName+" in the app settings.Our partners collect data and use a unique identifier on your device to show you ads.";

        eudialog_txt_appname.setText(appName);
        eudialog_txt_care.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        eudialog_txt_askcontinue.setText("Can we continue to use yor data to tailor ads for you?");
        eudialog_txt_desc.setText(content);
        eudialog_lbl_learnmore.setText("Privacy & Policy\nHow App & our partners uses your data!");

        // Continue stores the same flags as a PERSONALIZED status in DoConsentProcess and sets
        // that status in the SDK.
        eudialog_rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before the toast and before the choice is saved.
                eu_consent_dialog.cancel();

                ShowSuccessToast(mContext, "Thank you");
                FastSave.getInstance().saveBoolean(AppClass.REMOVE_ADS_KEY, false);
                FastSave.getInstance().saveBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
                FastSave.getInstance().saveBoolean(AppClass.ADS_CONSENT_SET_KEY, true);
                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
            }
        });

        // This button stores the non-personalized choice, with the same flags as a
        // NON_PERSONALIZED status in DoConsentProcess.
        eudialog_rel_irrelevant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eu_consent_dialog.cancel();

                ShowSuccessToast(mContext, "Thank you");
                FastSave.getInstance().saveBoolean(AppClass.REMOVE_ADS_KEY, false);
                FastSave.getInstance().saveBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, true);
                FastSave.getInstance().saveBoolean(AppClass.ADS_CONSENT_SET_KEY, true);
                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
        });

        // Exit saves no choice, so consent stays unknown and the dialog can appear again on a
        // later DoConsentProcess call.
        eudialog_rel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                eu_consent_dialog.cancel();
                ExitApp(mActivity);
            }
        });

        // Opens PRIVACY_URL with any app that handles ACTION_VIEW and leaves the dialog open.
        eudialog_lbl_learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppClass.PRIVACY_URL));
                mContext.startActivity(browserIntent);
            }
        });

        eu_consent_dialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void ExitApp(Activity mActivity){
        int pid = android.os.Process.myPid();
        mActivity.finishAndRemoveTask();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }
}
