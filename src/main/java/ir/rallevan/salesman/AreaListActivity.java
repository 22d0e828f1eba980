/*
 * Full-screen product list with the action bar hidden, loaded from SalesmanDB sorted by name and
 * shown through ProductsAdapter. The "visit_view" setting picks the layout: "LIST" gives one
 * column, and any other value gives a grid whose column count comes from an integer resource. On
 * each resume the adapter's scale is refreshed and the screen is restyled with the "color"
 * setting.
 */
package ir.rallevan.salesman;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.ProductsAdapter;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

public class AreaListActivity extends AppCompatActivity {

    ProductsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);


        getSupportActionBar().hide();

        adapter = new ProductsAdapter(new SalesmanDB(this).GetProductList(" ORDER BY name"), this);

        RecyclerView list_recycler = findViewById(R.id.recycler);

        switch (new SettingDB(this).GetSetting("visit_view")){
            case "LIST":
                list_recycler.setLayoutManager(new LinearLayoutManager(this));
                break;
            default:
                list_recycler.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid)));
                break;
        }

        list_recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        adapter.setScale();
        Globals.PrepareActivity(this, new SettingDB(this).GetSetting("color"), null, null, null);
        super.onResume();
    }
}
