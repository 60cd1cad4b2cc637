package com.zenlenex.feconnect.bt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Permission, connectivity and keyboard helpers shared by the screens.
 */
public class Utils {

    public static boolean checkPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The first request, or one the user may still answer, shows the system dialog and ends in
     * onRequestPermissionsResult. After a refusal the dialog no longer shows, so the user is sent
     * to the app's settings screen, which ends in onActivityResult with the same request code.
     */
    public static void requestPermission(Activity activity, String permission, boolean firstTime, int requestCode) {
        // firstTime always asks. After one refusal without "don't ask again", the rationale check
        // is true and the dialog can still show.
        if (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // The settings screen's result code says nothing about the permission, so the caller
            // has to check the permission again in onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * True when the phone has a connected network; says nothing about whether a server answers.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of view, which only works while view is attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        // Focus comes first, as the input method shows only for the focused view. SHOW_IMPLICIT
        // lets the system decline, for example with a hardware keyboard.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
