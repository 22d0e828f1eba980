package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.SelectProductAdapter;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Product picker for order editing (the class name keeps the spelling OrderSingleForEditActivity
 * uses). It lists the local products, filtered by the search box on name or code. A tap is handled
 * by SelectProductAdapter: it puts the new row in Constants.tempEditRow, raises Constants.rowAdded
 * and finishes this screen, and OrderSingleForEditActivity picks the row up when it resumes.
 */
public class SelectProductAcitivy extends AppCompatActivity implements View.OnClickListener {

    List<Product> list = new ArrayList<>();
    SelectProductAdapter adapter;
    boolean prepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
    }

    @Override
    protected void onPostResume() {
        if (!prepared) {
            prepare();
        }
        super.onPostResume();
    }

    private void prepare() {
        prepared = true;
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout through the "fa" locale, whatever the device language is.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.select_product));
        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, findViewById(R.id.lay_search), null, null);

        // As on the visit screen, products with no stock are left out unless can_manfi is "true".
        String can_manfi = "";
        if (!db.GetSetting("can_manfi").equals("true"))
            can_manfi = " AND products.stack > 0 ";
        list = new SalesmanDB(this).GetProductList(can_manfi + " ORDER BY products.name");
        ShowList(list);

        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    String filter = ((EditText) findViewById(R.id.edt_search)).getText().toString();
                    // A filter of only spaces counts as empty and shows the whole list again.
                    if (filter.replace(" ", "").length() < 1) {
                        ShowList(list);
                        return;
                    }
                    // Arabic yeh and kaf are folded to the Persian forms, then the variants below
                    // cover every mix, so a name stored with either form of each letter matches.
                    filter = Numbers.ChangeToEnglish(filter).replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
                    String filter2 = filter.replace("\u06cc", "\u064a");
                    String filter3 = filter2.replace("\u06a9", "\u0643");
                    String filter4 = filter.replace("\u06a9", "\u0643");
                    List<Product> list2 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        String name = list.get(i).getName();
                        if (name.contains(filter) ||
                                name.contains(filter2) ||
                                name.contains(filter3) ||
                                name.contains(filter4) ||
                                Numbers.ChangeToEnglish(list.get(i).getCode()).contains(filter)) {
                            list2.add(list.get(i));
                        }
                    }
                    ShowList(list2);
                } catch (Exception ex) {
                    Globals.ShowMessage(SelectProductAcitivy.this, ex.getMessage(), 0, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.search_close_btn).setOnClickListener(this);
    }

    /**
     * A new adapter is built for every list, as LastOrders does for its search.
     */
    private void ShowList(List<Product> products) {
        adapter = new SelectProductAdapter(products, this);
        RecyclerView rv = findViewById(R.id.recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_close_btn:
                ((EditText) findViewById(R.id.edt_search)).setText("");
                break;
        }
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
}
