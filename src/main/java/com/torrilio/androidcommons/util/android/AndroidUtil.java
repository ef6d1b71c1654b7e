package com.torrilio.androidcommons.util.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.torrilio.androidcommons.R;

import es.dmoral.toasty.Toasty;

public class AndroidUtil {

    private static final String TAG = AndroidUtil.class.getName();

    /**
     * Request codes passed to startActivityForResult. The parent activity's onActivityResult gets
     * them back and uses them to tell which picker produced the result.
     */
    private static int TAKE_PICTURE = 15;
    private static int PICK_PICTURE = 16;
    private static int PICK_OR_TAKE_PICTURE = 17;

    private AppCompatActivity activity;

    /**
     * @param activity The parent activity.
     */
    public AndroidUtil(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Web Play Store page for this app's package. It is the fallback in rateUsInGooglePlay and the
     * text sent by shareApp.
     */
    private Uri getAppUri() {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getApplicationInfo().packageName);
    }

    /**
     * Checks if the internet is connected by checking if the active network is connected.<p>
     *
     * @param context The context of the calling activity.
     * @return True if the active network is connected, false otherwise.
     */
    public static boolean isInternetConnected(Context context) {
        Log.d(TAG, "Beginning isInternetConnected");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * @return True if Google Play installed, false otherwise.
     */
    public boolean isGooglePlayInstalled() {
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed;
        try {
            PackageInfo info = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(packageManager);
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Checks if the internet is connected by checking if mobile data is connected.<p>
     *
     * @param context The context of the calling activity.
     * @return True if mobile data is connected, false otherwise.
     */
    public boolean isMobileConnected(Context context) {
        Log.d(TAG, "Beginning isMobileConnected");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo plan = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (plan != null) {
                return plan.isConnected();
            }
        }
        return false;
    }

    /**
     * @param intent The intent to try.
     * @return True if the start was successful, false otherwise.
     */
    public boolean isSuccessfulStartActivity(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if the internet is connected by checking if wifi is connected.<p>
     *
     * @param context The context of the calling activity.
     * @return True if wifi is connected, false otherwise.
     */
    public boolean isWiFiConnected(Context context) {
        Log.d(TAG, "Beginning isWiFiConnected");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                return wifi.isConnected();
            }
        }
        return false;
    }

    /**
     * In summary, the try block will alter the intent to open the Facebook page in the Facebook app.
     * <p>
     * If unable to open the Facebook page that way, the next step will be to open the page URL
     * directly. If that intent is unsuccessful, then a toast will display telling the
     * user the Facebook page can't open.
     */
    public void openFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String facebookTorrilioPageUrl = activity.getString(R.string.torrilio_facebook_url);

        try {
            PackageInfo facebookPackageInfo = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            int versionCode = facebookPackageInfo.versionCode;
            // The app version code picks the link form: at or above this value the facewebmodal
            // form is used, below it the page form.
            if (versionCode >= 3002850) {
                String url = "fb://facewebmodal/f?href=" + facebookTorrilioPageUrl;
                intent.setData(Uri.parse(url));
            } else {
                String url = "fb://page/" + facebookTorrilioPageUrl;
                intent.setData(Uri.parse(url));
            }
        } catch (PackageManager.NameNotFoundException e2) {
            // if we get here, the Facebook app isn't installed, so do nothing here
        }

        // If the Facebook app was not found, no data has been set yet. The first attempt then runs
        // on the bare ACTION_VIEW intent, and only an ActivityNotFoundException leads to the plain
        // page URL.
        if (!isSuccessfulStartActivity(intent)) {
            intent.setData(Uri.parse(facebookTorrilioPageUrl));
            if (!isSuccessfulStartActivity(intent)) {
                String toastMessage = activity.getString(R.string.toast_error_torrilio_facebook_url);
                Toasty.error(activity, toastMessage, Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * @param title What the picker should say.
     */
    public void pickPicture(String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, title);
        activity.startActivityForResult(chooserIntent, PICK_PICTURE);
    }

    public void rateUsInGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getApplicationInfo().packageName));
        if (!isSuccessfulStartActivity(intent)) {

            intent.setData(getAppUri());
            if (!isSuccessfulStartActivity(intent)) {
                String toastMessage = activity.getString(R.string.toast_error_play_store);
                Toasty.error(activity, toastMessage, Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * If Google Play is installed, the developer's apps come up in the Google Play app.
     * If the Google Play app is not installed, the apps come up in the Google Play browser version.
     */
    public void seeOtherAppsInGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Note: developer?id is case sensitive.
        // Developer's ID shown in Google Play. Click on a developer and look at the URL to figure out what's the ID case.
        intent.setData(Uri.parse("market://developer?id=" + activity.getString(R.string.play_store_dev_id_torrilio)));
        // Same two-step fallback as rateUsInGooglePlay, using the developer ID from resources in
        // both URLs.
        if (!isSuccessfulStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.play_store_dev_id_torrilio)));
            if (!isSuccessfulStartActivity(intent)) {
                String toastMessage = activity.getString(R.string.toast_error_play_store);
                Toasty.error(activity, toastMessage, Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Send an email to the support address.
     */
    public void sendEmail(String subject) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_greeting));
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:" + activity.getString(R.string.email_torrilio)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(Intent.createChooser(intent, "Email"));
        } catch (android.content.ActivityNotFoundException l_e) {
            Toasty.error(activity, activity.getString(R.string.toast_error_email_client), Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Call this function when the "Share app" menu option is selected.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.action_share_app_subject) + " " + activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getAppUri().toString());
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share_app_action_name)));
    }

    /**
     * Shows the pick and take picture apps.<p>
     *
     * @param title What the picker should say.
     */
    public void showAppsAbleTakePickPhoto(String title) {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = Intent.createChooser(getIntent, title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        activity.startActivityForResult(chooserIntent, PICK_OR_TAKE_PICTURE);
    }

    /**
     * Allows user to take picture.
     *
     * @param title What the picker should say.
     */
    public void takePicture(String title) {
        Intent chooserIntent;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        chooserIntent = Intent.createChooser(captureIntent, title);
        activity.startActivityForResult(chooserIntent, TAKE_PICTURE);
    }
}
