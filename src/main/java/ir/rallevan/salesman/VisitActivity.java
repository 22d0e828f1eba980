/*
 * Runs a salesman's visit screen: it lists products from the local database, tracks the cart, and
 * ends the visit either by placing an order or by sending a visit report to the web service.
 * onCreate either writes a fresh visit row, clearing the cart and taking the customer from intent
 * extras or a default-customer setting, or keeps the stored one. prepare() then wires the views
 * from settings, and GetProducts() rebuilds the list. The fields cat1, cat2 and products, plus the
 * search text and settings such as order_by, visit_view and can_manfi, are shared state that every
 * reload reads. Ending a visit goes through a confirmation screen whose result is handled by a
 * launcher. Failed uploads loop back through a retry confirmation.
 */
package ir.rallevan.salesman;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.CategoriesAdapter;
import ir.rallevan.salesman.adapter.ProductsAdapter;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.LocationManagerAmatis;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener so one onClick handles every menu and action-bar view registered in
 * prepare(). It implements HorizontalCategory so the category adapter can report taps to
 * onItemClick.
 */
public class VisitActivity extends AppCompatActivity implements View.OnClickListener, CategoriesAdapter.HorizontalCategory {
    /**
     * Reassigned in prepare(). onResume, onBackPressed and the result launchers read it, so it
     * must be set before any of them run.
     */
    SettingDB db;
    ProductsAdapter adapter;
    LocationManagerAmatis locationManagerAmatis;
    /**
     * Comes from the grid_counts setting split on '-'. It is used only when it has exactly four
     * parts: list columns portrait, list columns landscape, grid columns portrait and grid columns
     * landscape. Parts that are missing, non-numeric or not positive fall back to resource
     * integers.
     */
    String[] grids;
    /**
     * Selected top-level category id; 0 means no category filter, and in that case GetProducts
     * also clears products.
     */
    int cat1 = 0;
    /**
     * Sub-category id, applied only when cat1 is positive and products is empty.
     */
    int cat2 = 0;
    /**
     * Comma-separated product ids carried by a strip category. When cat1 > 0 and this is
     * non-empty, it replaces the cat1/cat2 filter with an id list.
     */
    String products = "";
    /**
     * Seconds since the visit started. It is computed when the end-visit confirmation is launched
     * and read later by the endVisit result to choose between discarding and reporting.
     */
    int duration = 0;
    /**
     * Horizontal linear manager built in prepare(). The SLIDE view uses it, both in GetProducts
     * and in the slide menu button.
     */
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set at the end of prepare(). onResume calls prepare() only while this is false.
     */
    boolean prepared = false;
    /**
     * Attached only in SLIDE view so one product snaps into place per swipe. Every other view
     * detaches it with null.
     */
    SnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Base text of the visit report; a comment the user enters is appended after a space before
     * upload.
     */
    String visitComment = "سفارشی دریافت نشد.";
    /**
     * Builds the screen. Without the "continue" extra, it starts a new visit: it empties both cart
     * tables and stores visit row 1 with customer, start time, location and a random UUID. With
     * the extra, it reuses the stored visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        locationManagerAmatis = new LocationManagerAmatis(this);
        getSupportActionBar().hide();
        new LocationManagerAmatis(this);
        db = new SettingDB(this);
        // Reset per visit, so the cart hint shown in onResume appears once per visit and the
        // product list opens at position 0.
        db.SetSetting("cart_showed", "false");
        db.SetSetting("last_scroll", "0");
        if (!getIntent().getBooleanExtra("continue", false)) {
            new SalesmanDB(this).emptyCart();
            new SalesmanDB(this).emptyCartAshntion();
            Visit visit = new Visit();
            // The visit is always stored as row 1; updateVisitInfo shows nothing for any other id.
            visit.setId(1);
            // vis_id may hold locale digits, so they are converted to ASCII before parsing.
            visit.setVis_id(Integer.parseInt(Numbers.ChangeToEnglish(db.GetSetting("vis_id"))));
            visit.setCus_id(getIntent().getIntExtra("cus_id", 0));
            // A cus_id of 0, which is the extra's default, means no customer was passed in.
            if (visit.getCus_id() == 0) {
                // A default customer is used only when both the ordering and default_customer
                // settings are exactly "true".
                if (db.GetSetting("ordering").equals("true") && db.GetSetting("default_customer").equals("true")) {
                    try {
                        visit.setCus_id(Integer.parseInt(db.GetSetting("default_customer_id")));
                        visit.setCus_name(db.GetSetting("default_customer_name"));
                        visit.setCus_img(db.GetSetting("default_customer_img"));
                        visit.setTell(db.GetSetting("default_customer_tell"));
                        visit.setAddress(db.GetSetting("default_customer_address"));
                    } catch (Exception e) {
                        // Reached when default_customer_id is not an integer; the visit then
                        // starts with no customer and blank details, as in the plain no-customer
                        // case.
                        visit.setCus_id(0);
                        visit.setCus_name(getString(R.string.cus_not_selected));
                        visit.setCus_img("");
                        visit.setTell("");
                        visit.setAddress("");
                    }
                } else {
                    visit.setCus_name(getString(R.string.cus_not_selected));
                    visit.setCus_img("");
                    visit.setTell("");
                    visit.setAddress("");
                }
            } else {
                visit.setCus_name(getIntent().getStringExtra("cus_name"));
                visit.setCus_img(getIntent().getStringExtra("cus_img"));
                visit.setTell(getIntent().getStringExtra("cus_tell"));
                visit.setAddress(getIntent().getStringExtra("cus_address"));
            }
            // The start time stored here later drives duration, and that decides whether ending
            // the visit uploads a report.
            visit.setStartDate(MyDate.getCurrentShamsidate());
            visit.setStartTime(MyDate.getTimeSecond());
            visit.setEndTime("");
            visit.setLat(Constants.getmLocation(this).getLatitude());
            visit.setLng(Constants.getmLocation(this).getLongitude());
            // A new UUID on each fresh visit gives the stored row an identity separate from the
            // fixed id 1.
            visit.setUUID(UUID.randomUUID().toString());
            new SalesmanDB(this).updateVisit(visit);
        } else {
            // On continue the stored visit is kept. If it has no customer (id 0 or below),
            // changing the customer during the visit is allowed by setting
            // can_change_customer_on_visit.
            Visit visit = new SalesmanDB(this).GetVisit();
            if (visit.getCus_id() <= 0) {
                new SettingDB(this).SetSetting("can_change_customer_on_visit", "true");
            }
        }
        // prepare() must run before the GetProducts call that builds the search hint. prepare
        // fills grids, which GetProducts indexes, and it creates the layout manager used by SLIDE
        // view. The hint then shows the product count that GetProducts returns.
        prepare();
        ((TextView) findViewById(R.id.action_bar_search))
                .setHint(getString(R.string.hint_sarch) + " - " + GetProducts() + " " + getString(R.string.product));
        ((TextView) findViewById(R.id.lbl_products_count))
                .setText(getResources().getString(R.string.product_size) + ": " + Numbers.PriceProgress(adapter.getItemCount(), ",", 3));
    }

    /**
     * Rebuilds the product list and returns its size. It assembles an SQL suffix in three parts:
     * the category filter (conds), the stock filter (can_manfi), and the search text with its
     * ORDER BY last. It runs that suffix through SalesmanDB. With search text, it runs a second
     * query that matches the text anywhere in the name or code and appends those rows after the
     * prefix matches. It then makes a new adapter, picks a layout from visit_view, and restores
     * the scroll.
     */
    private int GetProducts() {
        SettingDB db = new SettingDB(this);
        String order_by = db.GetSetting("order_by");
        if (order_by == null) order_by = "";
        String can_manfi = "";
        // An order_by with fewer than three non-space characters falls back to name order; for
        // example "" or " " becomes " ORDER BY name".
        if (order_by.replace(" ", "").length() < 3) order_by = " ORDER BY name";
        // Unless can_manfi is exactly "true", products with no stock (stack ≤ 0) are excluded.
        if (!db.GetSetting("can_manfi").equals("true")) can_manfi = " AND products.stack > 0 ";
        if (db.GetSetting("can_manfi").equals("true")) can_manfi = "";
        // The text is made safe as an SQL string literal: digits are converted to ASCII, single
        // quotes are doubled, and two alternate letter forms are folded into one spelling.
        String query = Numbers.ChangeToEnglish(((TextView) findViewById(R.id.action_bar_search)).getText().toString())
                .replace("'", "''").replace("ي", "ی").replace("ك", "ک");
        // Three spelling variants swap those two letters back, one at a time and together. A name
        // stored with either form still matches, whatever form the user typed.
        String query4 = query.replace("ی", "ي");
        String query5 = query4.replace("ک", "ك");
        String query6 = query.replace("ک", "ك");
        // With empty search text, the suffix is only the ORDER BY clause.
        String search = order_by;
        if (query.length() > 0) {
            // Prefix match on every name variant, or on the code. Typing "12" matches names or
            // codes starting with "12".
            search = " AND ( products.name LIKE '" + query + "%' OR products.name LIKE '" + query4 + "%' OR products.name LIKE '" + query5 + "%' OR products.name LIKE '" + query6 + "%' OR products.code LIKE '" + query + "%') " + order_by;
        }
        String conds = "";
        // The category filter applies only when a category is selected (cat1 > 0).
        if (cat1 > 0) {
            if (products == null) products = "";
            // With no explicit id list, the filter is cat1, and cat2 too when it is positive. For
            // example, cat1 = 3 and cat2 = 9 give " AND products.cat1 = 3 AND products.cat2 = 9".
            if (products.isEmpty()) {
                conds = " AND products.cat1 = " + cat1;
                if (cat2 > 0) {
                    conds += " AND products.cat2 = " + cat2;
                }
            } else {
                // Ids that do not parse as longs are skipped. For example, "12, x,7" becomes " AND
                // (products.id = 12 OR products.id = 7) ".
                String[] ids = products.split(",");
                if (ids.length > 0) {
                    StringBuilder idConds = new StringBuilder();
                    for (int i = 0; i < ids.length; i++) {
                        long id;
                        try {
                            id = Long.parseLong(ids[i].trim());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (idConds.length() > 0) idConds.append(" OR ");
                        idConds.append("products.id = ").append(id);
                    }
                    // When no id parses, the literal 0 keeps the parentheses from being empty. It
                    // is a false condition, so the category shows no products rather than all of
                    // them.
                    if (idConds.length() == 0) idConds.append("0");
                    conds = " AND (" + idConds + ") ";
                }
            }
        } else {
            // Clearing products when no category is selected keeps a stale id list from applying
            // after a later category choice.
            products = "";
        }
        // The order of the parts matters: search ends with the ORDER BY clause, so it has to come
        // last.
        List<Product> prs = new SalesmanDB(this).GetProductList(conds + can_manfi + search);
        // Prefix matches come first, then products containing the text anywhere
        if (query.length() > 0) {
            String query2 = " AND ( products.name LIKE '%" + query + "%' OR products.name LIKE '%" + query4 + "%' OR products.name LIKE '%" + query5 + "%' OR products.name LIKE '%" + query6 + "%' OR products.code LIKE '%" + query + "%') " + order_by;
            List<Product> prs2 = new SalesmanDB(this).GetProductList(conds + can_manfi + query2);
            // Contains-matches already in the prefix result are skipped by comparing ids, so each
            // product appears once. The prefix rows keep their order ahead of the extra rows.
            List<Product> final_list = new ArrayList<>();
            boolean add = true;
            for (int i = 0; i < prs2.size(); i++) {
                add = true;
                for (int j = 0; j < prs.size(); j++) {
                    if (prs2.get(i).getId() == prs.get(j).getId()) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    final_list.add(prs2.get(i));
                }
            }
            prs.addAll(final_list);
        }
        // A value of 0 here means "use the resource default". A grids array that does not have
        // exactly four parts leaves all four at 0.
        int grd = 0;
        int grd2 = 0;
        int grd3 = 0;
        int grd4 = 0;
        if (grids.length == 4) {
            try {
                grd = Integer.parseInt(grids[0]);
            } catch (Exception e) {
            }
            try {
                grd2 = Integer.parseInt(grids[1]);
            } catch (Exception e) {
            }
            try {
                grd3 = Integer.parseInt(grids[2]);
            } catch (Exception e) {
            }
            try {
                grd4 = Integer.parseInt(grids[3]);
            } catch (Exception e) {
            }
        }
        // A new adapter is created on every reload. The view-switch buttons in onClick reattach
        // whatever this field holds.
        adapter = new ProductsAdapter(prs, this);
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        // GRID and SLIDE are matched exactly. Any other visit_view value, including "LIST", uses
        // the list column counts in a GridLayoutManager.
        switch (new SettingDB(this).GetSetting("visit_view")) {
            case "GRID":
                int grid_int = getResources().getInteger(R.integer.grid);
                // In portrait, grd3 is the column count (grd4 takes its value below). In
                // landscape, grd4 falls back to horizontal_grid. For example, grid_counts
                // "1-1-3-0" gives 3 columns in portrait and the horizontal_grid value in
                // landscape.
                if (grd3 <= 0) grd3 = grid_int;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    grid_int = getResources().getInteger(R.integer.horizontal_grid);
                    if (grd4 <= 0) grd4 = grid_int;
                } else {
                    grd4 = grd3;
                }
                recyclerView.setLayoutManager(new GridLayoutManager(this, grd4));
                snapHelper.attachToRecyclerView(null);
                break;
            case "SLIDE":
                // SLIDE shares the single horizontal manager from prepare(), so it needs prepare()
                // to have run first.
                recyclerView.setLayoutManager(layoutManager);
                snapHelper.attachToRecyclerView(recyclerView);
                break;
            default:
                int list_int = getResources().getInteger(R.integer.list);
                // The list columns work like the grid: grd is used in portrait, and grd2 in
                // landscape falls back to horizontal_list.
                if (grd <= 0) grd = list_int;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    list_int = getResources().getInteger(R.integer.horizontal_list);
                    if (grd2 <= 0) grd2 = list_int;
                } else {
                    grd2 = grd;
                }
                recyclerView.setLayoutManager(new GridLayoutManager(this, grd2));
                snapHelper.attachToRecyclerView(null);
                break;
        }
        recyclerView.setAdapter(adapter);
        // The restored position goes 4 items back so some earlier items stay in view. For example,
        // last_scroll 10 scrolls to 6, and 2 clamps to 0. A missing or non-numeric value skips the
        // scroll.
        try {
            int last = Integer.parseInt(new SettingDB(this).GetSetting("last_scroll")) - 4;
            if (last < 0) last = 0;
            recyclerView.scrollToPosition(last);
        } catch (Exception e) {
        }
        // Hides the loading overlay that onItemClick shows before it posts a reload.
        findViewById(R.id.lay_loading).setVisibility(View.GONE);
        return prs.size();
    }

    /**
     * Refreshes state that other screens may have changed: the cart size, the image orientation
     * and the visit details. A non-empty cart locks the price-level spinner, so the price level
     * cannot change while items are in the cart.
     */
    @Override
    protected void onResume() {
        int cart = new SalesmanDB(this).GetCartList().size();
        if (cart > 0) {
            findViewById(R.id.spinner_menu_fi).setEnabled(false);
            ((TextView) findViewById(R.id.action_bar_cart_size)).setText("" + cart);
            findViewById(R.id.action_bar_cart_size).setVisibility(View.VISIBLE);
            // The cart hint is shown at most once per visit, because onCreate resets cart_showed
            // to "false".
            if (!db.GetSetting("cart_showed").equals("true")) {
                new FancyShowCaseView.Builder(this)
                        .focusOn(findViewById(R.id.action_bar_off))
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .enableAutoTextPosition()
                        .title("سبد خرید شما اینجاست!\nبعد از افزودن محصولات مورد نظر به سبد خرید برای ادامه ثبت سفارش اینجا را تپ کنید.")
                        .titleStyle(0, Gravity.TOP)
                        .enableAutoTextPosition()
                        .backgroundColor(Color.parseColor("#E6252525"))
                        .build()
                        .show();
                db.SetSetting("cart_showed", "true");
            }
        } else {
            findViewById(R.id.action_bar_cart_size).setVisibility(View.GONE);
            // With an empty cart, the spinner is enabled again only when multiprice selection and
            // customer change are both allowed, the same rule prepare() uses.
            if (db.GetSetting("visitor_can_select_from_multiprice")
                    .equals("true") && db.GetSetting("can_change_customer_on_visit").equals("true")) {
                findViewById(R.id.spinner_menu_fi).setEnabled(true);
            }
        }
        // The adapter is refreshed here because img_dir or the cart may have changed in
        // CartActivity or elsewhere.
        adapter.setScale();
        adapter.notifyDataSetChanged();
        updateVisitInfo();
        if (!prepared) {
            prepare();
        }
        super.onResume();
    }

    /**
     * Applies the settings to the views. It fills grids and the SLIDE layout manager, sets up the
     * price-level spinner, the welcome image, the menu, the category strip, the sort radios and
     * the search, and registers the click listeners. It can be called more than once; onResume
     * reruns it only while prepared is false.
     */
    public void prepare() {
        db = new SettingDB(this);
        grids = db.GetSetting("grid_counts").split("-");
        // The five price levels; the spinner position (0–4) is what gets stored as default_price.
        String[] items = {getString(R.string.price),
                getString(R.string.price2),
                getString(R.string.price3),
                getString(R.string.price4),
                getString(R.string.price5)
        };
        // An unparsable default_price selects the first level.
        int def_price = 0;
        try {
            def_price = Integer.parseInt(db.GetSetting("default_price"));
        } catch (Exception e) {

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spinner_menu_fi)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.spinner_menu_fi)).setSelection(def_price);
        ((Spinner) findViewById(R.id.spinner_menu_fi)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner usually reports its starting selection on its first layout, so this also
            // reloads the products once after setup.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The new level is saved before the rows are reloaded, so it applies to fresh prices.
                db.SetSetting("default_price", "" + position);
                GetProducts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The price menu shows only when multiprice selection is allowed, and it can be used only
        // if the customer may also be changed.
        if (db.GetSetting("visitor_can_select_from_multiprice").equals("true")) {
            findViewById(R.id.lay_menu_prices).setVisibility(View.VISIBLE);
            if (db.GetSetting("can_change_customer_on_visit").equals("true")) {
                findViewById(R.id.spinner_menu_fi).setEnabled(true);
            } else {
                findViewById(R.id.spinner_menu_fi).setEnabled(false);
            }
        } else {
            findViewById(R.id.lay_menu_prices).setVisibility(View.GONE);
        }

        if (grids.length == 4) {
            try {
                Integer.parseInt(grids[0]);
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(grids[1]);
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(grids[2]);
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(grids[3]);
            } catch (Exception e) {
            }
        }
        // With no_menu, the home icon becomes a back arrow, and onClick sends it to onBackPressed
        // instead of opening the menu.
        if (db.GetSetting("no_menu").equals("true")) {
            ((ImageView) findViewById(R.id.action_bar_home))
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_twotone_arrow_back_24));
        }
        if (db.GetSetting("can_change_customer_on_visit").equals("true")) {
            findViewById(R.id.btn_menu_select_customer).setVisibility(View.VISIBLE);
            findViewById(R.id.line_menu_select_customer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_menu_select_customer).setVisibility(View.GONE);
            findViewById(R.id.line_menu_select_customer).setVisibility(View.GONE);
        }
        // A welcome image hides the product list until the image is tapped or a category is
        // picked. The side menu opens on its own only when there is no welcome image and the menu
        // is enabled.
        if (!db.GetSetting("welcome").isEmpty()) {
            findViewById(R.id.lay_welcome).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler).setVisibility(View.GONE);
            Glide.with(this).load(db.GetSetting("api") + db.GetSetting("welcome"))
                    .error(R.mipmap.launcher)
                    .into(((ImageView) findViewById(R.id.img_welcome)));
        } else {
            findViewById(R.id.lay_welcome).setVisibility(View.GONE);
            findViewById(R.id.recycler).setVisibility(View.VISIBLE);
            if (!db.GetSetting("no_menu").equals("true")) {
                MenuOpen();
            }
        }
        // Both modes build the category strip. Ordering mode only hides the category picker button
        // and its divider.
        if (db.GetSetting("ordering").equals("true")) {
            findViewById(R.id.btn_menu_select_category).setVisibility(View.GONE);
            findViewById(R.id.btn_cat_line).setVisibility(View.GONE);
            setCategoryRecycler();
        } else {
            findViewById(R.id.btn_menu_select_category).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cat_line).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler).setVisibility(View.VISIBLE);
            setCategoryRecycler();
        }
        // Created after setCategoryRecycler, yet still before any SLIDE reload. onItemClick posts
        // its GetProducts call through a Handler, so that call runs after prepare() returns.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        String order_by = new SettingDB(this).GetSetting("order_by");
        // Only the exact value " ORDER BY code" checks the code radio; any other value checks
        // name.
        if (order_by.equals(" ORDER BY code")) {
            RadioButton radio_by_code = ((RadioButton) findViewById(R.id.radio_by_code));
            radio_by_code.setChecked(true);
        } else {
            RadioButton radio_by_name = ((RadioButton) findViewById(R.id.radio_by_name));
            radio_by_name.setChecked(true);
        }

        findViewById(R.id.action_bar_search).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.action_bar_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The keyboard's action key, such as search, hides the keyboard and reloads the list
            // with the current text.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Globals.hideKeyboard(VisitActivity.this);
                GetProducts();
                return true;
            }
        });
        // The color setting goes to Color.parseColor, which throws on text it cannot read. It must
        // hold a value such as "#RRGGBB".
        String color = db.GetSetting("color");
        Globals.PrepareActivity(this, color, findViewById(R.id.my_action_bar), null, findViewById(R.id.layout_category));
        Button btn = findViewById(R.id.btn_menu_cart);
        btn.setTextColor(Color.parseColor(color));
        // Compound drawable tint lists need API 23 or later; older devices keep the plain icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) btn.setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((ImageView) findViewById(R.id.action_bar_off)).setImageDrawable(getDrawable(R.drawable.ic_twotone_shopping_cart_24));
        findViewById(R.id.action_bar_off).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_off).setOnClickListener(this);
        findViewById(R.id.visit_menu).setOnClickListener(this);
        findViewById(R.id.action_bar_home).setOnClickListener(this);
        findViewById(R.id.btn_menu_cart).setOnClickListener(this);
        findViewById(R.id.btn_menu_exite).setOnClickListener(this);
        findViewById(R.id.btn_menu_grid_view).setOnClickListener(this);
        findViewById(R.id.btn_menu_list_view).setOnClickListener(this);
        findViewById(R.id.btn_menu_slide_view).setOnClickListener(this);
        findViewById(R.id.btn_menu_search).setOnClickListener(this);
        findViewById(R.id.btn_menu_select_customer).setOnClickListener(this);
        findViewById(R.id.btn_menu_rotate_images).setOnClickListener(this);
        findViewById(R.id.btn_menu_select_category).setOnClickListener(this);
        findViewById(R.id.img_welcome).setOnClickListener(this);
        // With quick_search, every edit reloads the list. That includes the text being cleared in
        // code, as in selectCategory and onBackPressed.
        if (db.GetSetting("quick_search").equals("true"))
            ((EditText) findViewById(R.id.action_bar_search)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    GetProducts();
                }
            });
        ((RadioButton) findViewById(R.id.radio_by_name)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only the name radio has a listener. It fires when name becomes checked or unchecked,
            // and the else branch stores code order when the other button is chosen.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RadioButton radio_by_name = ((RadioButton) findViewById(R.id.radio_by_name));
                SettingDB db = new SettingDB(VisitActivity.this);
                if (radio_by_name.isChecked())
                    db.SetSetting("order_by", " ORDER BY name");
                else
                    db.SetSetting("order_by", " ORDER BY code");
                GetProducts();
                MenuClose();
            }
        });
        Constants.FINISSHING = false;
        prepared = true;
    }

    /**
     * Dispatches every registered click by view id. The local db shadows the field, so the
     * view-mode cases write settings through a fresh SettingDB while the menu cases read this.db.
     */
    @Override
    public void onClick(View v) {
        SettingDB db = new SettingDB(this);
        switch (v.getId()) {
            case R.id.visit_menu:
                MenuClose();
                break;
            case R.id.action_bar_off:
                // The cart icon forwards to the menu cart button, so the empty-cart check lives in
                // one place.
                findViewById(R.id.btn_menu_cart).callOnClick();
                break;
            case R.id.action_bar_home:
                if (this.db.GetSetting("no_menu").equals("true")) {
                    onBackPressed();
                } else {
                    MenuOpen();
                }
                break;
            // Closing the category bar in big_categories mode returns to the category grid through
            // onBackPressed. Otherwise it clears both category ids and reloads all products.
            case R.id.btn_close:
                findViewById(R.id.layout_category).setVisibility(View.GONE);
                if (this.db.GetSetting("big_categories").equals("true")) {
                    onBackPressed();
                } else {
                    cat1 = 0;
                    cat2 = 0;
                    GetProducts();
                }
                break;
            case R.id.btn_menu_search:
                findViewById(R.id.btn_menu_search).requestFocus();
                MenuClose();
                findViewById(R.id.action_bar_search).requestFocus();
                break;
            case R.id.btn_menu_cart:
                // An empty cart shows a message instead of opening CartActivity; the basket
                // launcher handles the checkout result.
                int count = new SalesmanDB(this).GetCartList().size();
                if (count < 1) {
                    Globals.ShowMessage(this, getString(R.string.cart_is_empty), 3, Toast.LENGTH_LONG);
                } else {
                    basket.launch(new Intent(this, CartActivity.class));
                    overridePendingTransition(R.anim.anim_activity_enter_from_right, R.anim.anim_activity_exit_from_right);
                }
                MenuClose();
                break;
            case R.id.btn_menu_grid_view:
                // The view is switched only when the mode actually changes. This path uses the
                // grid resource column count, not grid_counts; the next GetProducts applies
                // grid_counts again.
                if (!db.GetSetting("visit_view").equals("GRID")) {
                    db.SetSetting("visit_view", "GRID");
                    ((RecyclerView) findViewById(R.id.recycler)).setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid)));
                    snapHelper.attachToRecyclerView(null);
                    ((RecyclerView) findViewById(R.id.recycler)).setAdapter(adapter);
                    try {
                        int last = Integer.parseInt(db.GetSetting("last_scroll")) - 4;
                        if (last < 0) last = 0;
                        ((RecyclerView) findViewById(R.id.recycler)).scrollToPosition(last);
                    } catch (Exception e) {
                    }
                }
                MenuClose();
                break;
            case R.id.btn_menu_list_view:
                // LIST here uses a plain vertical LinearLayoutManager. Later reloads through
                // GetProducts use a GridLayoutManager with the list column count.
                if (!db.GetSetting("visit_view").equals("LIST")) {
                    db.SetSetting("visit_view", "LIST");
                    ((RecyclerView) findViewById(R.id.recycler)).setLayoutManager(new LinearLayoutManager(this));
                    snapHelper.attachToRecyclerView(null);
                    ((RecyclerView) findViewById(R.id.recycler)).setAdapter(adapter);
                    try {
                        int last = Integer.parseInt(db.GetSetting("last_scroll")) - 4;
                        if (last < 0) last = 0;
                        ((RecyclerView) findViewById(R.id.recycler)).scrollToPosition(last);
                    } catch (Exception e) {
                    }
                }
                MenuClose();
                break;
            case R.id.img_welcome:
                findViewById(R.id.lay_welcome).setVisibility(View.GONE);
                break;
            case R.id.btn_menu_rotate_images:
                // ChangeScale flips the stored sign before the adapter rereads it, so the order of
                // these two calls matters.
                ChangeScale();
                adapter.setScale();
                adapter.notifyDataSetChanged();
                MenuClose();
                break;
            case R.id.btn_menu_select_customer:
                // Started without a result, because onResume refreshes the visit details through
                // updateVisitInfo on return.
                startActivity(new Intent(this, SelectRoutActivity.class));
                MenuClose();
                break;
            case R.id.btn_menu_select_category:
                selectCategory.launch(new Intent(this, ActivitySelectCategory.class));
                MenuClose();
                break;
            case R.id.txt_category:
                // Tapping the category label opens the category picker again.
                findViewById(R.id.btn_menu_select_category).callOnClick();
                break;
            case R.id.btn_menu_slide_view:
                if (!db.GetSetting("visit_view").equals("SLIDE")) {
                    db.SetSetting("visit_view", "SLIDE");
                    ((RecyclerView) findViewById(R.id.recycler)).setLayoutManager(layoutManager);
                    snapHelper.attachToRecyclerView((RecyclerView) findViewById(R.id.recycler));
                    ((RecyclerView) findViewById(R.id.recycler)).setAdapter(adapter);
                    try {
                        int last = Integer.parseInt(db.GetSetting("last_scroll")) - 4;
                        if (last < 0) last = 0;
                        ((RecyclerView) findViewById(R.id.recycler)).scrollToPosition(last);
                    } catch (Exception e) {
                    }
                }
                MenuClose();
                break;
            // The duration is saved in the field because the endVisit result handler compares it
            // with 60 seconds. Visits under a minute get a different question.
            case R.id.btn_menu_exite:
                MenuClose();
                String ques = getString(R.string.end_visit_ques);
                duration = MyDate.TimeDifferenceWithSecond(new SalesmanDB(this).GetVisit().getStartTime(), MyDate.getTimeSecond());
                if (duration < 60) {
                    ques = getString(R.string.end_visit_ques_low);
                }
                endVisit.launch(new Intent(this, ConfirmationActivity.class)
                        .putExtra("title", getString(R.string.end_visit))
                        .putExtra("ques", ques));
                break;
        }
    }

    /**
     * Toggles img_dir between a value and its negative. For example, 1 becomes -1 and then 1
     * again. A missing or non-numeric value counts as 1, so the first toggle stores -1.
     */
    private void ChangeScale() {
        int now = 1;
        try {
            now = Integer.parseInt(new SettingDB(this).GetSetting("img_dir"));
        } catch (Exception e) {
        }
        now *= -1;
        new SettingDB(this).SetSetting("img_dir", now + "");
    }

    /**
     * Recomputes the cart summary before showing the menu. It does nothing if the menu background
     * is already visible, so the animations are not restarted.
     */
    private void MenuOpen() {
        calculateTotal();
        View menu = findViewById(R.id.menu);
        View bg = findViewById(R.id.visit_menu);
        if (bg.getVisibility() == View.VISIBLE) {
            return;
        }
        Globals.hideKeyboard(this);
        bg.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_in_from_right);
        anim.setDuration(300);
        menu.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        anim2.setDuration(150);
        bg.startAnimation(anim2);
    }

    /**
     * Sets GONE right after starting the out-animations, so the views vanish at once. The
     * visibility check makes repeated calls harmless.
     */
    private void MenuClose() {
        View menu = findViewById(R.id.menu);
        View bg = findViewById(R.id.visit_menu);
        if (bg.getVisibility() == View.GONE) {
            return;
        }
        Globals.hideKeyboard(this);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_out_from_right);
        anim.setDuration(200);
        menu.startAnimation(anim);
        menu.setVisibility(View.GONE);
        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeoutfull);
        anim2.setDuration(300);
        bg.startAnimation(anim2);
        bg.setVisibility(View.GONE);
    }

    /**
     * Back never reaches super here, so the activity is never finished directly from this handler.
     * In big_categories mode with a category open (the strip hidden), back returns to the category
     * grid and clears the search. With no_menu it asks to end the visit or order; otherwise it
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (db.GetSetting("big_categories").equals("true") && findViewById(R.id.recyclerCategories).getVisibility() == View.GONE) {
            findViewById(R.id.layout_category).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.action_bar_search)).setText("");
            findViewById(R.id.recyclerCategories).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler).setVisibility(View.GONE);
            return;
        }
        if (db.GetSetting("no_menu").equals("true")) {
            String ques = getString(R.string.end_visit_ques);
            String title = getString(R.string.end_visit);
            duration = MyDate.TimeDifferenceWithSecond(new SalesmanDB(this).GetVisit().getStartTime(), MyDate.getTimeSecond());
            if (duration < 60) {
                ques = getString(R.string.end_visit_ques_low);
            }
            // In ordering mode, the order wording replaces the visit wording, including the
            // short-visit question.
            if (db.GetSetting("ordering").equals("true")) {
                ques = getString(R.string.end_order_ques);
                title = getString(R.string.end_ordering);
            }
            endVisit.launch(new Intent(this, ConfirmationActivity.class)
                    .putExtra("title", title)
                    .putExtra("ques", ques));
        }
    }

    /**
     * Adds up (price − off) × some over the cart rows. For example, price 1000, off 100 and some 3
     * add 2700. The total is shown with thousands separators, the unit setting and the row count.
     */
    private void calculateTotal() {
        SalesmanDB salesmanDB = new SalesmanDB(this);
        TextView textView = findViewById(R.id.order_brif);
        List<Cart> list = salesmanDB.GetCartList();
        double total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += ((list.get(i).getPrice() - list.get(i).getOff()) * list.get(i).getSome());
        }
        textView.setText(getResources().getString(R.string.cart_total) + " " + Numbers.PriceProgress(total, ",", 3) + " " + new SettingDB(this).GetSetting("unit"));
        textView.append("\n" + getResources().getString(R.string.cart_count) + " " + list.size());
    }

    /**
     * Shows the visit date, start time and customer only for the stored row with id 1. The
     * customer image loads only when its path is longer than 5 characters.
     */
    private void updateVisitInfo() {
        Visit visit = new SalesmanDB(this).GetVisit();
        if (visit.getId() != 1) return;
        TextView visit_info = findViewById(R.id.visit_info);
        visit_info.setText(getString(R.string.date_visit));
        visit_info.append(": ");
        visit_info.append(visit.getStartDate() + "\n");
        visit_info.append(getString(R.string.start_time));
        visit_info.append(": ");
        visit_info.append(visit.getStartTime());
        ((TextView) findViewById(R.id.lbl_cus_name)).setText(visit.getCus_name());
        if (visit.getCus_id() > 0) {
            ((Button) findViewById(R.id.btn_menu_select_customer)).setText(getString(R.string.change_cus));
        } else {
            ((Button) findViewById(R.id.btn_menu_select_customer)).setText(getString(R.string.select_cus));
        }
        if (visit.getCus_img().length() > 5) {
            Glide.with(this).load(new SettingDB(this).GetSetting("api") + visit.getCus_img())
                    .error(R.mipmap.customer).into(((ImageView) findViewById(R.id.img_cus_img)));
        }
    }

    /**
     * On confirmation, a visit under 60 seconds, or any visit in ordering mode, is discarded: the
     * carts are emptied, the customer is cleared and the screen closes with nothing uploaded.
     * Longer visits go on to the comment step. Cancelling leaves the visit running.
     */
    ActivityResultLauncher<Intent> endVisit = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (duration < 60 || db.GetSetting("ordering").equals("true")) {
                new SalesmanDB(this).emptyCart();
                new SalesmanDB(this).emptyCartAshntion();
                Visit visit = new SalesmanDB(VisitActivity.this).GetVisit();
                visit.setCus_id(0);
                new SalesmanDB(VisitActivity.this).updateVisit(visit);
                finish();
            } else {
                CalculateSave();
            }
        }
    });
    /**
     * Uploads whether or not the comment screen returned OK. Only an OK result appends the entered
     * value, so a cancelled comment still sends the base text.
     */
    ActivityResultLauncher<Intent> takeVisitComment = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            visitComment += " " + result.getData().getStringExtra("value");
        }
        SaveVisitDetail();
    });

    /**
     * Opens the comment screen. Its result goes to takeVisitComment, which then calls
     * SaveVisitDetail.
     */
    private void CalculateSave() {
        takeVisitComment.launch(new Intent(this, TakeValueActivity.class)
                .putExtra("title", getString(R.string.visit_desc))
                .putExtra("request", getString(R.string.enter_visit_desc))
                .putExtra("min", 0));
    }

    /**
     * Sends the visit (visitor, customer, start time, current time as end time, location and
     * comment) asynchronously. Only an HTTP success whose body code is 200 empties the carts and
     * closes the screen; every other outcome offers a retry through again(). Retries call this
     * method again directly, so the comment is not appended a second time.
     */
    private void SaveVisitDetail() {
        try {
            Globals.ShowMessage(this, getString(R.string.inserting_tour_detail), 2, Toast.LENGTH_LONG);
            Visit visit = new SalesmanDB(this).GetVisit();
            SettingDB db = new SettingDB(this);
            APIClient.GetClient(this).create(APIInterface.class)
                    .InsertToutData("API_TOKEN_PLACEHOLDER",
                            db.GetSetting("vis_id"),
                            visit.getCus_id(),
                            visit.getStartTime(),
                            MyDate.getTimeSecond(),
                            visit.getLat(),
                            visit.getLng(),
                            visitComment)
                    .enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            if (response.isSuccessful()) {
                                // The server reports its own status in the body, so an HTTP
                                // success can still carry a rejection message.
                                if (response.body().getCode() == 200) {
                                    Globals.ShowMessage(VisitActivity.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                                    new SalesmanDB(VisitActivity.this).emptyCart();
                                    new SalesmanDB(VisitActivity.this).emptyCartAshntion();
                                    finish();
                                } else {
                                    Globals.ShowMessage(VisitActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                                    again();
                                }
                            } else {
                                Globals.ShowMessage(VisitActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                                again();
                            }
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            Globals.ShowMessage(VisitActivity.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                            again();
                        }
                    });
        } catch (Exception e) {
            // A failure while building or queuing the call is reported like a network error and
            // also offers a retry.
            Globals.ShowMessage(this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
            again();
        }
    }

    /**
     * A completed checkout clears the visit's customer and closes the screen. An offline-saved
     * order only shows a message, and it passes RESULT_OK to the caller only when the app is in
     * offline mode. An online order opens its order page with auto-pay and auto-print flags taken
     * from settings.
     */
    ActivityResultLauncher<Intent> basket = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Visit visit = new SalesmanDB(VisitActivity.this).GetVisit();
            visit.setCus_id(0);
            new SalesmanDB(VisitActivity.this).updateVisit(visit);
            if (result.getData().getBooleanExtra("offline", false)) {
                Globals.ShowMessage(VisitActivity.this, getString(R.string.order_saved_offline), 1, Toast.LENGTH_LONG);
                if (Constants.IS_OFFLINE) {
                    setResult(RESULT_OK);
                }
            } else {
                // The order page gets the new order's id from the cart result; if the extra is
                // absent, the id is 0.
                Intent intent = new Intent(VisitActivity.this, OrderSingleActivity.class);
                intent.putExtra("id", result.getData().getIntExtra("id", 0));
                if (db.GetSetting("auto_pay_after_order").equals("true")) {
                    intent.putExtra("auto_pay", true);
                }
                if (db.GetSetting("auto_print_after_pay").equals("true")) {
                    intent.putExtra("auto_print", true);
                }
                startActivity(intent);
            }
            finish();
        }
    });
    /**
     * The retry confirmation either resends the same visit or, when declined, empties the carts
     * and closes the screen with nothing uploaded.
     */
    ActivityResultLauncher<Intent> tourAgain = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            SaveVisitDetail();
        } else {
            new SalesmanDB(VisitActivity.this).emptyCart();
            new SalesmanDB(VisitActivity.this).emptyCartAshntion();
            finish();
        }
    });

    /**
     * Asks whether to try the upload again; tourAgain handles the answer.
     */
    private void again() {
        String title = getString(R.string.again);
        String ques = getString(R.string.do_again);
        tourAgain.launch(new Intent(this, ConfirmationActivity.class)
                .putExtra("title", title)
                .putExtra("ques", ques));
    }

    /**
     * Backs the category list and is handed to CategoriesAdapter; setCategoryRecycler rebuilds it.
     */
    List<Category> cats;
    /**
     * Loads the top-level categories with GetCat1List(1) and shows them. In big_categories mode
     * they form a grid sized like the product grid, with no "all" item. Otherwise they form a
     * horizontal strip in the theme color, led by an id-0 "all products" entry. No categories
     * hides the view.
     */
    private void setCategoryRecycler() {
        SalesmanDB sl = new SalesmanDB(this);
        cats = new ArrayList<>();
        List<Category> cat1s = sl.GetCat1List(1);
        RecyclerView recyclerCategories = findViewById(R.id.recyclerCategories);
        if (cat1s.size() > 0) {
            String backColor = db.GetSetting("color");

            recyclerCategories.setVisibility(View.VISIBLE);
            if (db.GetSetting("big_categories").equals("true")) {
                int grid_int = getResources().getInteger(R.integer.grid);
                int grd3 = 0, grd4 = 0;
                if (grids.length == 4) {
                    try {
                        grd3 = Integer.parseInt(grids[2]);
                    } catch (Exception e) {
                    }
                    try {
                        grd4 = Integer.parseInt(grids[3]);
                    } catch (Exception e) {
                    }
                }
                // Same column rule as the product grid in GetProducts: grid_counts parts 2 and 3,
                // with the grid resources as fallback.
                if (grd3 <= 0) grd3 = grid_int;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    grid_int = getResources().getInteger(R.integer.horizontal_grid);
                    if (grd4 <= 0) grd4 = grid_int;
                } else {
                    grd4 = grd3;
                }
                recyclerCategories.setLayoutManager(new GridLayoutManager(this, grd4));
            } else {
                recyclerCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                recyclerCategories.setBackgroundColor(Color.parseColor(backColor));
                // The synthetic id-0 entry means no category filter, since GetProducts treats cat1
                // = 0 as showing all products. It starts out marked as selected.
                Category cate = new Category();
                cate.setId(0);
                cate.setName(db.GetSetting("name"));
                cate.setName(getString(R.string.all_products));
                cate.setImg(db.GetSetting("img"));
                cate.setSelected(true);
                cats.add(cate);
            }
            cats.addAll(cat1s);
            CategoriesAdapter adp = new CategoriesAdapter(cats, this);
            recyclerCategories.setAdapter(adp);
            adp.setClickItemListener(this);
            // In strip mode the first entry is the id-0 item, so clicking it loads all products.
            // In big mode nothing is auto-selected unless a stored category has id 0.
            if (cats.get(0).getId() == 0) {
                onItemClick(cats.get(0));
            }
        } else {
            recyclerCategories.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the picked category: it sets cat1 and cat2, drops any strip id list, clears the
     * search and shows the category bar. With quick_search on, clearing the text triggers a reload
     * before the explicit one.
     */
    ActivityResultLauncher<Intent> selectCategory = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            ((TextView) findViewById(R.id.txt_category)).setText(data.getStringExtra("info"));
            cat1 = data.getIntExtra("cat1", 0);
            cat2 = data.getIntExtra("cat2", 0);
            // The picked category replaces an explicit product list left from a strip category.
            products = "";
            String img = data.getStringExtra("img");
            // Image paths of 3 characters or fewer count as "no image" and hide the icon.
            if (img.length() > 3) {
                Glide.with(this).load(new SettingDB(this).GetSetting("api") + img)
                        .error(R.mipmap.noimage)
                        .into(((ImageView) findViewById(R.id.img_category)));
                findViewById(R.id.img_category).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.img_category).setVisibility(View.GONE);
            }
            findViewById(R.id.btn_close).setOnClickListener(this);
            findViewById(R.id.txt_category).setOnClickListener(this);
            ((TextView) findViewById(R.id.action_bar_search)).setText("");
            findViewById(R.id.layout_category).setVisibility(View.VISIBLE);
            GetProducts();
            Globals.hideKeyboard(this);
        }
    });

    /**
     * Shows the loading overlay, then posts the reload to the main thread's queue so the overlay
     * can draw before the query runs. The reload clears cat2 and takes the category's product id
     * list. In big mode it also fills the category bar and hides the category grid.
     */
    @Override
    public void onItemClick(Category item) {
        findViewById(R.id.lay_loading).setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cat1 = item.getId();
                cat2 = 0;
                products = item.getProducts();
                GetProducts();
                if (db.GetSetting("big_categories").equals("true")) {
                    ((TextView) findViewById(R.id.txt_category)).setText(item.getName());
                    String img = item.getImg();
                    if (img.length() > 3) {
                        Glide.with(VisitActivity.this).load(new SettingDB(VisitActivity.this).GetSetting("api") + img)
                                .error(R.mipmap.noimage)
                                .into(((ImageView) findViewById(R.id.img_category)));
                        findViewById(R.id.img_category).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.img_category).setVisibility(View.GONE);
                    }
                    findViewById(R.id.btn_close).setOnClickListener(VisitActivity.this);
                    // The bar is tinted with the category's own color; if that cannot be parsed,
                    // the theme color is used, and if neither parses the tint is left as it was.
                    try {
                        findViewById(R.id.layout_category).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(item.getColor())));
                    } catch (Exception e) {
                        try {
                            findViewById(R.id.layout_category).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(db.GetSetting("color"))));
                        } catch (Exception f) {
                        }
                    }
                    findViewById(R.id.recyclerCategories).setVisibility(View.GONE);
                    findViewById(R.id.layout_category).setVisibility(View.VISIBLE);
                }
                // A category pick also dismisses the welcome image and shows the list if it was
                // hidden.
                if (findViewById(R.id.recycler).getVisibility() == View.GONE) {
                    findViewById(R.id.recycler).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_welcome).setVisibility(View.GONE);
                }
            }
        }, 0);
    }
}
