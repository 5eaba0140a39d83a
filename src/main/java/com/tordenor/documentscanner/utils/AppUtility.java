/*
 * Static helpers for activities. They check connectivity, build a file path inside a folder, share
 * images, show a yes/no dialog and hide the soft keyboard. Both share methods turn each incoming
 * uri into a content uri through getContentUri before starting the chooser.
 */
package com.tordenor.documentscanner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class AppUtility {

    // Counts list opens; every third one tries an interstitial first
    public static int gClick = 0;

    public static boolean check_internet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network; that case counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Creates folder if needed and returns the file fileName in it, or null when the folder cannot
     * be created.
     */
    public static File getOutputMediaFile(String folder, String fileName) {
        File mediaStorageDir = new File(folder);
        // mkdirs is only tried when the folder is missing. Only the folder is created; the
        // returned File may not exist yet.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        return new File(mediaStorageDir, fileName);
    }

    /**
     * Shares one image. The uri may be a file: uri or a bare file path; it is handed out through
     * the app's FileProvider.
     */
    public static void shareDocument(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getContentUri(context, uri));
        // Without this flag the app picked in the chooser could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void shareDocuments(Context context, ArrayList<Uri> uris) {
        ArrayList<Uri> contentUris = new ArrayList<>();
        for (Uri uri : uris) {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths, so one bad uri stops the whole share.
            contentUris.add(getContentUri(context, uri));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    private static Uri getContentUri(Context context, Uri uri) {
        // getPath yields the plain path for a file: uri and for a bare path. The authority
        // packageName + ".provider" must match the provider declared in the manifest.
        File file = new File(uri.getPath());
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static void askAlertDialog(Context context, String title, String message,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", positiveListener);
        builder.setNegativeButton("No", negativeListener);
        // A null listener is allowed; that button then only dismisses the dialog.
        builder.show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
