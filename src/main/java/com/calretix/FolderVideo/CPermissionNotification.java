/*
 * Requests the notification runtime permission and builds the dialog shown after it is refused.
 * While the system still allows a rationale, the dialog offers a retry that asks again; otherwise
 * it offers a button that opens this app's details page in system settings. The Context must be an
 * Activity, since both the request and the rationale check cast it.
 */
package com.calretix.FolderVideo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class CPermissionNotification {
    /**
     * Request code passed to requestPermissions, and the only dialog id createDialog fills in; any
     * other id yields a dialog with no message or buttons.
     */
    static final int PERMISSION = 1;

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static void checkMPermissionNotification(@NonNull Context context) {
        ((Activity) context).requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS},PERMISSION);
    }

    protected static Dialog createDialog(int id, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(id==PERMISSION){
            builder.setMessage(context.getResources().getString(R.string.ssNoAgree));
            // When this returns false, a new request may show no prompt, so the user is sent to
            // settings instead of retrying.
            if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                builder.setPositiveButton(context.getResources().getString(R.string.retry),(dialog, which) -> {
                    // The lambda is not covered by the method's API annotation, so this check
                    // guards the Android 13 only request call.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        checkMPermissionNotification(context);
                    }
                });
            }else{
                builder.setPositiveButton(context.getResources().getString(R.string.sSetting),(dialog, which) -> { goPermissionSetting(context); });
            }
            // The exit button has an empty handler, so pressing it only dismisses the dialog.
            builder.setNeutralButton(context.getResources().getString(R.string.sExit),(dialog, which) -> { });
        }
        return builder.create();
    }

    public static void goPermissionSetting(Context context){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:"+context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets startActivity work from a Context that is not an Activity; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
