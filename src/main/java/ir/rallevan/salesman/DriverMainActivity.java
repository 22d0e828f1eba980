/*
 * Builds the driver's home screen again on every resume from values stored in SettingDB. These
 * include the account balance line, the names, the last login, the profile picture and the theme
 * colour. It then hooks up four buttons that open settings, open orders, return to LoginActivity,
 * or simply close the screen.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

public class DriverMainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_main);
    }

    @Override
    protected void onResume() {
        getSupportActionBar().hide();

        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");


        // A missing or non-numeric "account" setting leaves the balance at 0, which hides the
        // account line.
        double balance = 0;
        try {
            balance = Double.parseDouble(db.GetSetting("account"));
        } catch (Exception ignore) {
        }

        if (balance == 0) {
            findViewById(R.id.line_account).setVisibility(View.GONE);
            findViewById(R.id.txt_account).setVisibility(View.GONE);
        } else {
            findViewById(R.id.line_account).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_account).setVisibility(View.VISIBLE);
            String state = getString(R.string.bed);
            // The sign picks the label and only the magnitude is shown. For example, 1500 shows
            // 1500 with R.string.bed, while -1500 shows 1500 with R.string.bes.
            if (balance < 0) {
                balance *= -1;
                state = getString(R.string.bes);
            }
            String account = getString(R.string.state) + " " + Numbers.PriceProgress(balance, ",", 3) + " " + db.GetSetting("unit") + " " + state;
            ((TextView) findViewById(R.id.txt_account)).setText(account);
        }

        ((TextView) findViewById(R.id.txtTitle)).setText(db.GetSetting("name"));
        ((TextView) findViewById(R.id.txt_v_name)).setText(db.GetSetting("vis_name"));
        ((TextView) findViewById(R.id.txt_last_login)).setText(getString(R.string.last_login) + db.GetSetting("last_login"));


        // Applies the colour setting to the background and to both title cards, one for portrait
        // and one for landscape.
        Globals.PrepareActivity(this, color, findViewById(R.id.backGrnd), findViewById(R.id.cardViewTitlePortrait), findViewById(R.id.cardViewTitleHorizontal));

        // Treated as a path appended to the "api" setting to form the image address.
        String vis_img = db.GetSetting("vis_img");

        ((ImageView) findViewById(R.id.profile_image)).setImageDrawable(getResources().getDrawable(R.mipmap.driverprofile));
        // The default picture is set first, so it stays when the path has three or fewer non-space
        // characters. It also stays when Glide's load fails, through the error drawable.
        if (vis_img.replace(" ", "").length() > 3) {

            Glide.with(this)
                    .load(db.GetSetting("api") + vis_img)
                    .error(R.mipmap.driverprofile)
                    .into((ImageView) findViewById(R.id.profile_image));
        }

        // setCompoundDrawableTintList exists only from API 23, so older devices keep the untinted
        // button icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Button) findViewById(R.id.btn_setting_color)).setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
            ((Button) findViewById(R.id.btn_orders_color)).setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
        }

        // Listeners are set again on each resume; setting the same listener again just replaces
        // it.
        findViewById(R.id.btn_orders).setOnClickListener(this);
        findViewById(R.id.btn_standby).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_setting:
                startActivity(new Intent(DriverMainActivity.this, SettingActivity.class));
                break;

            // Opens LoginActivity with "auto" set to false and a fade. finish removes this screen,
            // so Back does not return to it.
            case R.id.btn_standby:
                startActivity(new Intent(DriverMainActivity.this, LoginActivity.class)
                        .putExtra("auto", false));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                finish();
                break;

            case R.id.btn_logout:
                // Only closes this activity, with no other step.
                finish();
                break;

            case R.id.btn_orders:
                startActivity(new Intent(DriverMainActivity.this, DriverOrdersActivity.class));
                break;

        }
    }
}
