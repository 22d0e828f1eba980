/*
 * Shows whether the app holds storage, location and notification permission, and lets the user ask
 * for each one. On every resume, prepare gives the action bar the stored theme color and a
 * right-to-left layout, sets each of the three switches from a PermissionManagerAmatis check
 * called with false, and wires click handlers. Tapping a switch repeats the matching check with
 * true. Tapping a "why" label shows or hides that permission's explanation text and swaps its
 * arrow icon.
 */
package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.PermissionManagerAmatis;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
    }

    @Override
    protected void onPostResume() {
        // prepare runs on every resume rather than once in onCreate, so coming back from a
        // permission dialog or the system settings re-reads all three permissions and resets the
        // switches to match.
        prepare();
        super.onPostResume();
    }

    private void prepare() {
        SettingDB db = new SettingDB(this);
        // The stored string goes to Color.parseColor, which accepts forms such as "#RRGGBB" and
        // throws IllegalArgumentException for a value it cannot parse.
        String color = db.GetSetting("color");
        final Configuration configuration = getResources().getConfiguration();
        // A layout direction taken from the "fa" locale makes this activity's layouts
        // right-to-left whatever the device language is. updateConfiguration applies it to these
        // resources.
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.permissions));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Globals.PrepareActivity(this, color, null, null, null);

        // Here the checks are called with false and are used only to read the current state. The
        // click handlers call the same methods with true.
        if (PermissionManagerAmatis.CheckStoragePermission(this, false)) {
            ((Switch) findViewById(R.id.btn_permission_storage)).setChecked(true);
        } else {
            ((Switch) findViewById(R.id.btn_permission_storage)).setChecked(false);
        }
        if (PermissionManagerAmatis.HaveLocationPermission(this, false)) {
            ((Switch) findViewById(R.id.btn_permission_location)).setChecked(true);
        } else {
            ((Switch) findViewById(R.id.btn_permission_location)).setChecked(false);
        }
        if (PermissionManagerAmatis.HaveNotivicationPermission(this, false)) {
            ((Switch) findViewById(R.id.btn_permission_notification)).setChecked(true);
        } else {
            ((Switch) findViewById(R.id.btn_permission_notification)).setChecked(false);
        }

        // Both the labels and the switches share this activity as their listener; onClick tells
        // them apart by view id.
        findViewById(R.id.txt_why_location).setOnClickListener(this);
        findViewById(R.id.txt_why_storage).setOnClickListener(this);
        findViewById(R.id.txt_why_notification).setOnClickListener(this);
        findViewById(R.id.btn_permission_location).setOnClickListener(this);
        findViewById(R.id.btn_permission_storage).setOnClickListener(this);
        findViewById(R.id.btn_permission_notification).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow turned on by setDisplayHomeAsUpEnabled, and it is
            // handled like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // A Switch toggles its own checked state before onClick runs, and these branches never set
        // it. The switch keeps the tapped position until the next resume, when prepare sets it
        // again from the real permission state.
        switch (view.getId()) {
            case R.id.btn_permission_location: {
                PermissionManagerAmatis.HaveLocationPermission(this, true);
                break;
            }
            case R.id.btn_permission_storage: {
                PermissionManagerAmatis.CheckStoragePermission(this, true);
                break;
            }
            case R.id.btn_permission_notification: {
                PermissionManagerAmatis.HaveNotivicationPermission(this, true);
                break;
            }
            case R.id.txt_why_location: {
                // The info text's visibility is the only state this toggle keeps. If it is VISIBLE
                // it becomes GONE with a down arrow; if it is GONE or INVISIBLE it becomes VISIBLE
                // with an up arrow.
                if (findViewById(R.id.txt_info_location).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.txt_info_location).setVisibility(View.GONE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_down_24);
                    // setCompoundDrawables draws the drawable at the bounds it already has, so the
                    // bounds must be set first. 60 by 60 is in raw pixels, not dp, so the arrow's
                    // size on screen depends on the device's density.
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_location)).setCompoundDrawables(img, null, null, null);
                } else {
                    findViewById(R.id.txt_info_location).setVisibility(View.VISIBLE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_up_24);
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_location)).setCompoundDrawables(img, null, null, null);
                }
                break;
            }
            // Works the same way as the location toggle, for the notification explanation.
            case R.id.txt_why_notification: {
                if (findViewById(R.id.txt_info_notification).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.txt_info_notification).setVisibility(View.GONE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_down_24);
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_notification)).setCompoundDrawables(img, null, null, null);
                } else {
                    findViewById(R.id.txt_info_notification).setVisibility(View.VISIBLE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_up_24);
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_notification)).setCompoundDrawables(img, null, null, null);
                }
                break;
            }
            // Works the same way as the location toggle, for the storage explanation.
            case R.id.txt_why_storage: {
                if (findViewById(R.id.txt_info_storage).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.txt_info_storage).setVisibility(View.GONE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_down_24);
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_storage)).setCompoundDrawables(img, null, null, null);
                } else {
                    findViewById(R.id.txt_info_storage).setVisibility(View.VISIBLE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_arrow_drop_up_24);
                    img.setBounds(0, 0, 60, 60);
                    ((TextView) findViewById(R.id.txt_why_storage)).setCompoundDrawables(img, null, null, null);
                }
                break;
            }
        }
    }
}
