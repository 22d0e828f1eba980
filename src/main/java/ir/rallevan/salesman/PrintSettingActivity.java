/*
 * Edits three print options, salesman, seller and customer address, each shown as a Switch. They
 * are stored in SettingDB as the strings "true" or "false" under print_salesman, print_seller and
 * print_customer. On every resume, prepare tints the switches and attaches their listeners, and
 * then GetData sets each switch from its stored value. Each listener stores the new value and
 * recolors its switch: the stored theme color when on, grey_4 when off, and only on API 23 and
 * above, where the tint-list setters exist.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

public class PrintSettingActivity extends AppCompatActivity {

    Switch salesman, seller, customer;
    /**
     * Created once per instance in onPostResume and shared by prepare, GetData and the three
     * listeners.
     */
    SettingDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
    }

    @Override
    protected void onPostResume() {
        if (db == null) {
            db = new SettingDB(this);
        }
        // The order matters: prepare attaches the listeners before GetData calls setChecked, so
        // any switch whose stored value differs from its current state fires its listener. That
        // listener stores the value and applies the right tint.
        prepare();
        GetData();
        super.onPostResume();
    }

    private void prepare() {
        final Configuration configuration = getResources().getConfiguration();
        // A layout direction taken from the "fa" locale makes this activity's layouts
        // right-to-left whatever the device language is.
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.print_setting));

        // The color is final so the anonymous listeners below can capture it. It is read once per
        // resume, so a color changed elsewhere appears on the next resume.
        final String color = db.GetSetting("color");

        Globals.PrepareActivity(this, color, null, null, null);

        salesman = findViewById(R.id.swch_salesman);
        seller = findViewById(R.id.swch_seller);
        customer = findViewById(R.id.swch_customer_address);

        // These tints follow each switch's state at this moment, which on the first resume is the
        // layout default and later is the state left from before. GetData's setChecked corrects
        // them through the listeners when the stored value differs.
        if (salesman.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                salesman.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                salesman.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                salesman.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                salesman.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
            }
        }

        if (seller.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                seller.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                seller.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                seller.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                seller.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
            }
        }

        if (customer.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                customer.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                customer.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                customer.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                customer.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
            }
        }

        // setOnCheckedChangeListener replaces the listener attached on the previous resume, so
        // each switch has only one. The body reads salesman.isChecked(), which matches the
        // isChecked parameter when this fires.
        salesman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (salesman.isChecked()) {
                    // Stored as the text "true" or "false"; GetData treats any value other than
                    // exactly "true" as off.
                    db.SetSetting("print_salesman", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        salesman.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        salesman.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("print_salesman", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        salesman.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        salesman.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // Same pattern as the salesman switch, under the key print_seller.
        seller.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (seller.isChecked()) {
                    db.SetSetting("print_seller", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        seller.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        seller.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("print_seller", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        seller.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        seller.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // The switch with id swch_customer_address is stored under the key print_customer.
        customer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (customer.isChecked()) {
                    db.SetSetting("print_customer", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        customer.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        customer.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("print_customer", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        customer.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        customer.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });

        // This is the same parsed theme color used for the switch tints, applied to the action
        // bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the same views prepare found. setChecked fires a listener only when the state changes.
     * For example, if the seller switch is off and print_seller is "true", setChecked(true) runs
     * the listener, which stores "true" again and applies the theme tint. If the switch is already
     * on, nothing fires and the tint from prepare stays.
     */
    private void GetData() {
        salesman = findViewById(R.id.swch_salesman);
        seller = findViewById(R.id.swch_seller);
        customer = findViewById(R.id.swch_customer_address);

        if (db.GetSetting("print_salesman").equals("true")) {
            salesman.setChecked(true);
        } else {
            salesman.setChecked(false);
        }

        if (db.GetSetting("print_seller").equals("true")) {
            seller.setChecked(true);
        } else {
            seller.setChecked(false);
        }

        // An unset or different value leaves the customer address switch off, and if it was on,
        // the listener writes "false".
        if (db.GetSetting("print_customer").equals("true")) {
            customer.setChecked(true);
        } else {
            customer.setChecked(false);
        }
    }
}
