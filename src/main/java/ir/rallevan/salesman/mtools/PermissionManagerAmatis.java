/*
 * Checks and requests the runtime permissions for file storage, location and notifications. Each
 * public method returns whether the permission is held right now and, when asked, starts a
 * request. A request finishes later, so after a false result the caller must check again. Requests
 * use code 100 for storage, 101 for location and 102 for notifications, and the activity's
 * permission-result callback receives these codes. On Android 11 and later, storage relies on
 * all-files access granted from a system settings screen rather than a runtime dialog.
 */
package ir.rallevan.salesman.mtools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import ir.rallevan.salesman.R;

public class PermissionManagerAmatis {

    /**
     * From Android 11 (API R) the test is all-files access. Below it, both read and write external
     * storage must be granted. When getPersmissionIfNotHave is true, a missing permission calls
     * GetPermission, and false is returned either way.
     */
    public static boolean CheckStoragePermission(Activity main, boolean getPersmissionIfNotHave){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }else{
                if(getPersmissionIfNotHave) GetPermission(main);
                return false;
            }
        }else{
            if (ActivityCompat.checkSelfPermission(main,
                    Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(main,Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_DENIED

                    && ActivityCompat.checkSelfPermission(main,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission( main,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_DENIED )
            {
                return true;
            }else{
                if(getPersmissionIfNotHave) GetPermission(main);
                return false;
            }
        }
    }

    /**
     * Repeats the same test. If it fails, Android 11 and later open the all-files access settings
     * page for this package, and older versions show the runtime dialog for read and write storage
     * with code 100.
     */
    private static boolean GetPermission(Activity main){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {

                return true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", main.getPackageName(), null);
                intent.setData(uri);
                main.startActivity(intent);
                return false;
            }
        }else{
            //for lower version
            if (ActivityCompat.checkSelfPermission(main,
                    Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(main,Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_DENIED

                    && ActivityCompat.checkSelfPermission(main,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission( main,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_DENIED ){
                return true;
            }else{
                ActivityCompat.requestPermissions(main,
                        new String []{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
                return false;
            }
        }
    }


    /**
     * Coarse location is checked first. If it is missing, the gps_permission_required message is
     * shown whether or not a request follows, and both coarse and fine location are then
     * requested. If coarse is held but fine is not, only a request is made. True is returned only
     * when both are granted.
     */
    public static boolean HaveLocationPermission(Activity activity,boolean getPersmissionIfNotHave){
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION	) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_DENIED){
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION	) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_DENIED ){
                return true;
            }
            if(getPersmissionIfNotHave) {
                ActivityCompat.requestPermissions(activity,
                        new String []{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},101);
            }
            return false;
        } else {
            ///show alert
            Globals.ShowMessage(activity,activity.getString(R.string.gps_permission_required),3,Toast.LENGTH_LONG);
            if(getPersmissionIfNotHave) {
                ActivityCompat.requestPermissions(activity,
                        new String []{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},101);
            }
            return false;
        }

    }

    public static boolean HaveNotivicationPermission(Activity activity, boolean getPermission){
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()){
            return true;
        }else{
            // Posting notifications is a runtime permission only from Android 13.
            if(getPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // areNotificationsEnabled also reflects notifications the user switched off, and
                // below Android 13 a false result comes with no request.
                ActivityCompat.requestPermissions(activity,
                        new String []{Manifest.permission.POST_NOTIFICATIONS},102);
            }

            return false;
        }
    }



}
