/*
 * Settings screen that loads flags from SettingDB into switches and radio buttons and writes each
 * change straight back as "true"/"false" or a named value. On every resume, prepare() sets
 * visibility, tints and listeners, and only after that does GetData() load the stored values.
 * Because setChecked runs a listener whenever the state changes, that load also re-tints switches
 * and can write values back. The default-customer switch works with a click handler and the
 * selectCustomer launcher: picking a customer in SelectRoutActivity stores its details and clears
 * the customer on the current visit. The three view buttons store the visit_view choice and
 * highlight it.
 */
package ir.rallevan.salesman;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

/**
 * Implements View.OnClickListener only for the three visit-view buttons; every other control gets
 * its own anonymous listener in prepare().
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each switch maps to SettingDB keys: exit_by_long to exit_by_long_press, fast_o to
     * fast_order, fast_l to auto_login, show_stack, quick_search and clear_products to keys of the
     * same name, and default_customer to the group of default_customer keys. prepare() and
     * GetData() look them up again by the same ids, so the fields keep pointing at the same layout
     * views.
     */
    Switch exit_by_long,fast_o,fast_l,show_stack,quick_search,default_customer,clear_products;
    /**
     * All values go through it as strings, and a flag counts as on only when its value equals
     * "true".
     */
    SettingDB db;
    /**
     * The callback ignores the result code and decides only from Constants.temp_customer. The
     * click handler sets its id to 0 before launching, so an id above 0 means a customer was
     * picked. db and the switch are set in onCreate, because after a rotation the result arrives
     * before onPostResume.
     */
    ActivityResultLauncher<Intent> selectCustomer = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (Constants.temp_customer.getId()>0){
                    // Stores the picked customer under the default_customer keys; the id is stored
                    // as text, so id 17 is saved as "17", and the flag is set to "true" so
                    // GetData() shows the switch on after the next resume.
                    db.SetSetting("default_customer","true");
                    db.SetSetting("default_customer_id",Constants.temp_customer.getId()+"");
                    db.SetSetting("default_customer_name",Constants.temp_customer.getName());
                    db.SetSetting("default_customer_tell",Constants.temp_customer.getMobile());
                    db.SetSetting("default_customer_address",Constants.temp_customer.getAddress());
                    db.SetSetting("default_customer_img",Constants.temp_customer.getImg());
                    // Resets the customer fields of the current visit record to id 0 and empty
                    // strings. GetVisit and updateVisit each use their own SalesmanDB instance
                    // over this activity.
                    Visit visit = new SalesmanDB(this).GetVisit();
                    visit.setCus_id(0);
                    visit.setCus_img("");
                    visit.setCus_name("");
                    visit.setAddress("");
                    visit.setTell("");
                    new SalesmanDB(this).updateVisit(visit);
                    // This setChecked runs the checked listener, whose checked path only re-tints,
                    // so the values just stored are kept. The label then reads the
                    // default_customer text followed by the stored name in brackets, e.g. " (X)"
                    // for name X.
                    default_customer.setChecked(true);
                    default_customer.setText(getString(R.string.default_customer)+" ("+db.GetSetting("default_customer_name")+")");
                }
            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // db is created only once and never cleared, so every listener and callback can use it.
        db=new SettingDB(this);
        default_customer= findViewById(R.id.swch_default_customer);
    }

    @Override
    protected void onPostResume() {
        // prepare() must run before GetData(), because the listeners it installs turn GetData()'s
        // setChecked calls into re-tinting and write-back. Both run on every resume, so coming
        // back from the picker, permissions, avatar or print screens reloads everything, and each
        // run replaces the listeners set by the run before.
        prepare();
        GetData();
        super.onPostResume();
    }

    private void prepare() {
        // Sets the layout direction of the resources' configuration from the Persian locale, which
        // is right-to-left, before the views below are styled.
        Configuration newConfig = getResources().getConfiguration();
        newConfig.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.setting));
        // The update button is shown only when have_bazzar_update is exactly "true"; any other
        // value hides it.
        if (db.GetSetting("have_bazzar_update").equals("true")) {
            findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    // Tries a market: link first, which needs an installed app that handles it. If
                    // there is none, startActivity throws ActivityNotFoundException and the web
                    // page for the same package opens instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + appPackageName)));
                    }
                }
            });
        } else {
            findViewById(R.id.btn_update).setVisibility(View.GONE);
        }
        // color is passed to Color.parseColor many times below, so it must be in a form that
        // method accepts, such as "#RRGGBB", or it throws IllegalArgumentException. Each listener
        // created below keeps the value read on this resume.
        String color = db.GetSetting("color");
        // With driver set to "true", the view, sex, stack, quick search, exit and clear-products
        // options and their separators are hidden. The print settings button is visible in both
        // branches.
        if (db.GetSetting("driver").equals("true")){
            findViewById(R.id.btn_print_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_view).setVisibility(View.GONE);
            findViewById(R.id.lay_sex).setVisibility(View.GONE);
            // This visibility does not last: the visit_button block below sets swch_fast_order
            // again, so changing it here alone has no effect.
            findViewById(R.id.swch_fast_order).setVisibility(View.GONE);
            findViewById(R.id.swch_show_stack).setVisibility(View.GONE);
            findViewById(R.id.swch_quick_search).setVisibility(View.GONE);
            findViewById(R.id.line_separator_stack).setVisibility(View.GONE);
            findViewById(R.id.swch_exit_long).setVisibility(View.GONE);
            findViewById(R.id.line_separator01).setVisibility(View.GONE);
            findViewById(R.id.swch_clear_products).setVisibility(View.GONE);
            findViewById(R.id.line_separator_clear_products).setVisibility(View.GONE);


        }else {
            findViewById(R.id.lay_view).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_print_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_sex).setVisibility(View.VISIBLE);
            findViewById(R.id.swch_fast_order).setVisibility(View.VISIBLE);
            findViewById(R.id.swch_show_stack).setVisibility(View.VISIBLE);
            findViewById(R.id.swch_quick_search).setVisibility(View.VISIBLE);
            findViewById(R.id.line_separator_stack).setVisibility(View.VISIBLE);
            findViewById(R.id.swch_exit_long).setVisibility(View.VISIBLE);
            findViewById(R.id.line_separator01).setVisibility(View.VISIBLE);
            findViewById(R.id.swch_clear_products).setVisibility(View.VISIBLE);
            findViewById(R.id.line_separator_clear_products).setVisibility(View.VISIBLE);
        }
        // Runs after the driver block and overrides its swch_fast_order visibility, so fast order
        // is visible only when visit_button is "true", in either role.
        if (db.GetSetting("visit_button").equals("true")){
            findViewById(R.id.swch_fast_order).setVisibility(View.VISIBLE);
            findViewById(R.id.line_separator).setVisibility(View.VISIBLE);
        }else {
            // Stored before GetData() runs, so the hidden switch is loaded unchecked and no stale
            // "true" stays behind it.
            db.SetSetting("fast_order","false");
            findViewById(R.id.swch_fast_order).setVisibility(View.GONE);
            findViewById(R.id.line_separator).setVisibility(View.GONE);
        }
        // The default customer switch and its separator are reachable only when ordering is
        // "true".
        if (db.GetSetting("ordering").equals("true")){
            findViewById(R.id.swch_default_customer).setVisibility(View.VISIBLE);
            findViewById(R.id.line_separator_def_cus).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.swch_default_customer).setVisibility(View.GONE);
            findViewById(R.id.line_separator_def_cus).setVisibility(View.GONE);
        }
        Globals.PrepareActivity(this,color,null,findViewById(R.id.btn_permissions),findViewById(R.id.btn_choose_avatar));
        Globals.PrepareActivity(this,color,null,findViewById(R.id.btn_print_setting),null);
        ((RadioButton)findViewById(R.id.rdo_female)).setButtonTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((RadioButton)findViewById(R.id.rdo_male)).setButtonTintList(ColorStateList.valueOf(Color.parseColor(color)));
        rd_male= findViewById(R.id.rdo_male);
        rd_female= findViewById(R.id.rdo_female);
        // Each radio listener fires on both check and uncheck but writes only when its own button
        // is checked. The stored sex is therefore the button that ended up selected, and an
        // uncheck event writes nothing.
        rd_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rd_male.isChecked()){
                    db.SetSetting("sex","male");
                }
            }
        });
                rd_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_female.isChecked()){
                            db.SetSetting("sex","female");
                        }
                    }
                });
        // These are the same views GetData() looks up. They are needed here so tints and listeners
        // can be set before any values are loaded.
        exit_by_long= findViewById(R.id.swch_exit_long);
        fast_o= findViewById(R.id.swch_fast_order);
        fast_l= findViewById(R.id.swch_fast_login);
        show_stack= findViewById(R.id.swch_show_stack);
        quick_search= findViewById(R.id.swch_quick_search);
        default_customer= findViewById(R.id.swch_default_customer);
        clear_products= findViewById(R.id.swch_clear_products);

        // The first tint comes from the switch's current state, which on the first resume is the
        // layout default. If GetData() then changes the state, the listener re-tints it. Switch
        // track and thumb tint lists and Context.getColor need API 23, so below that every switch
        // keeps its default look.
        if (exit_by_long.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                exit_by_long.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                exit_by_long.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                exit_by_long.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                exit_by_long.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        if (fast_o.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fast_o.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                fast_o.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fast_o.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                fast_o.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        // fast_l is not touched by any visibility rule above, so the fast login switch is shown in
        // every role.
        if (fast_l.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fast_l.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                fast_l.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fast_l.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                fast_l.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        if (show_stack.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                show_stack.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                show_stack.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                show_stack.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                show_stack.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        if (quick_search.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                quick_search.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                quick_search.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                quick_search.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                quick_search.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        if (default_customer.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                default_customer.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                default_customer.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                default_customer.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                default_customer.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        if (clear_products.isChecked()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clear_products.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                clear_products.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));}
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clear_products.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                clear_products.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));}
        }
        // Each switch listener reads isChecked() on the field instead of the isChecked argument;
        // inside the callback both hold the new state. Checked stores "true" and tints with the
        // theme colour; unchecked stores "false" and tints with grey_4.
        exit_by_long.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (exit_by_long.isChecked()) {
                    db.SetSetting("exit_by_long_press", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        exit_by_long.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        exit_by_long.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("exit_by_long_press", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        exit_by_long.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        exit_by_long.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // Writes fast_order, but while visit_button is not "true" the next prepare() forces it
        // back to "false".
        fast_o.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fast_o.isChecked()) {
                    db.SetSetting("fast_order", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fast_o.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        fast_o.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("fast_order", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fast_o.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        fast_o.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // Stored under the key auto_login, not under a key named after the switch.
        fast_l.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fast_l.isChecked()) {
                    db.SetSetting("auto_login", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fast_l.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        fast_l.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("auto_login", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fast_l.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        fast_l.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        show_stack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (show_stack.isChecked()) {
                    db.SetSetting("show_stack", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        show_stack.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        show_stack.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("show_stack", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        show_stack.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        show_stack.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        quick_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (quick_search.isChecked()) {
                    db.SetSetting("quick_search", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        quick_search.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        quick_search.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("quick_search", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        quick_search.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        quick_search.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // The checked path writes nothing, because the default is stored only by the
        // selectCustomer callback once a customer is picked. The unchecked path wipes every
        // default_customer key, with the id set to "0" and text fields set to empty strings, and
        // switches the label to default_customer_not.
        default_customer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (default_customer.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        default_customer.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        default_customer.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("default_customer", "false");
                    db.SetSetting("default_customer_id", "0");
                    db.SetSetting("default_customer_name", "");
                    db.SetSetting("default_customer_tell", "");
                    db.SetSetting("default_customer_address", "");
                    db.SetSetting("default_customer_img", "");
                    default_customer.setText(R.string.default_customer_not);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        default_customer.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        default_customer.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // Same pattern as the other flags, under the clear_products key.
        clear_products.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clear_products.isChecked()) {
                    db.SetSetting("clear_products", "true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        clear_products.setTrackTintList(ColorStateList.valueOf(Color.parseColor(color)));
                        clear_products.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
                    }
                } else {
                    db.SetSetting("clear_products", "false");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        clear_products.setTrackTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                        clear_products.setThumbTintList(ColorStateList.valueOf(getColor(R.color.grey_4)));
                    }
                }
            }
        });
        // All three view buttons are first reset to transparent, then the stored visit_view picks
        // one to highlight with transparent75. A value other than GRID, SLIDE or LIST leaves none
        // of them highlighted.
        findViewById(R.id.btn_menu_list_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.btn_menu_grid_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.btn_menu_slide_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        switch (db.GetSetting("visit_view")){
            case "GRID":findViewById(R.id.btn_menu_grid_view).setBackgroundColor(getResources().getColor(R.color.transparent75));break;
            case "SLIDE":findViewById(R.id.btn_menu_slide_view).setBackgroundColor(getResources().getColor(R.color.transparent75));break;
            case "LIST":findViewById(R.id.btn_menu_list_view).setBackgroundColor(getResources().getColor(R.color.transparent75));break;
        }
        findViewById(R.id.btn_menu_list_view).setOnClickListener(this);
        findViewById(R.id.btn_menu_grid_view).setOnClickListener(this);
        findViewById(R.id.btn_menu_slide_view).setOnClickListener(this);
        // A Switch toggles itself before its click listener runs, so the checked listener has
        // already fired. Turning it on from off: the toggle checks it, this handler unchecks it at
        // once, which clears the stored default, and then it opens SelectRoutActivity. Only a pick
        // with an id above 0 checks it again. Turning it off: the toggle alone clears the default,
        // and this handler does nothing.
        default_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (default_customer.isChecked()){
                   default_customer.setChecked(false);

                   Constants.temp_customer.setId(0);
                   selectCustomer.launch(new Intent(SettingActivity.this,SelectRoutActivity.class));
               }
            }
        });
        // The action bar takes the same theme colour; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Permissions, avatar and print settings each open their own screen. Coming back resumes
        // this one, so prepare() and GetData() run again and pick up any change made there.
        findViewById(R.id.btn_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,PermissionsActivity.class));
            }
        });
        findViewById(R.id.btn_choose_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,SelectAvatarActivity.class));
            }
        });
        findViewById(R.id.btn_print_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,PrintSettingActivity.class));
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it acts like the back key; every other item goes to
        // the superclass.
        int id = item.getItemId();
        if (id !=android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Loads stored values into the controls, treating only "true" as on. With prepare()'s
     * listeners already installed, a setChecked that changes a switch's state writes the same
     * value back and fixes the tint, while one that leaves the state unchanged fires nothing, so
     * the tint from prepare() still matches.
     */
    private void GetData() {
        exit_by_long= findViewById(R.id.swch_exit_long);
        fast_o= findViewById(R.id.swch_fast_order);
        fast_l= findViewById(R.id.swch_fast_login);
        show_stack= findViewById(R.id.swch_show_stack);
        quick_search= findViewById(R.id.swch_quick_search);
        default_customer= findViewById(R.id.swch_default_customer);
        clear_products= findViewById(R.id.swch_clear_products);
        if (db.GetSetting("exit_by_long_press").equals("true")){
            exit_by_long.setChecked(true);
        }else {exit_by_long.setChecked(false);}
        if (db.GetSetting("fast_order").equals("true")){
            fast_o.setChecked(true);
        }else {fast_o.setChecked(false);}
        if (db.GetSetting("auto_login").equals("true")){
            fast_l.setChecked(true);
        }else {fast_l.setChecked(false);}
        if (db.GetSetting("show_stack").equals("true")){
            show_stack.setChecked(true);
        }else {show_stack.setChecked(false);}
        if (db.GetSetting("quick_search").equals("true")){
            quick_search.setChecked(true);
        }else {quick_search.setChecked(false);}
        if (db.GetSetting("clear_products").equals("true")){
            clear_products.setChecked(true);
        }else {clear_products.setChecked(false);}
        // When a default is stored, the label appends the stored name in brackets after the
        // default_customer text.
        if (db.GetSetting("default_customer").equals("true")){
            default_customer.setChecked(true);
            default_customer.setText(getString(R.string.default_customer)+" ("+db.GetSetting("default_customer_name")+")");
        }else {
            // If the switch was on, this uncheck runs the listener's clear path, which rewrites
            // every default_customer key to "false", "0" or an empty string.
            default_customer.setChecked(false);
            default_customer.setText(R.string.default_customer_not);
        }
        // Any value other than "female" selects male, including an empty or unknown one. If that
        // changes the button's state, the male listener then stores "male".
        if (db.GetSetting("sex").equals("female")) {
           ((RadioButton) findViewById(R.id.rdo_female)).setChecked(true);
        }else {
            ((RadioButton) findViewById(R.id.rdo_male)).setChecked(true);

        }
    }


    /**
     * Set in prepare() and read by their own checked listeners.
     */
    RadioButton rd_male,rd_female;
    @Override
    public void onClick(View v) {switch (v.getId()){
        case R.id.btn_menu_grid_view:
            db.SetSetting("visit_view","GRID");
            findViewById(R.id.btn_menu_list_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.btn_menu_grid_view).setBackgroundColor(getResources().getColor(R.color.transparent75));
            findViewById(R.id.btn_menu_slide_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            break;
        case R.id.btn_menu_list_view:
            db.SetSetting("visit_view","LIST");
            findViewById(R.id.btn_menu_list_view).setBackgroundColor(getResources().getColor(R.color.transparent75));
            findViewById(R.id.btn_menu_grid_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.btn_menu_slide_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            break;
        case R.id.btn_menu_slide_view:
            db.SetSetting("visit_view","SLIDE");
            findViewById(R.id.btn_menu_list_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.btn_menu_grid_view).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.btn_menu_slide_view).setBackgroundColor(getResources().getColor(R.color.transparent75));
            break;
                }
    }


}
