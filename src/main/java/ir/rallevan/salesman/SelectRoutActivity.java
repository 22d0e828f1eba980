package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.SelectRoutAdapter;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

/**
 * First step of picking a customer (during a visit, or the default customer in the settings):
 * lists the routes, and a tap opens SelectCustomerActivity for that route. After a customer is
 * picked there, Constants.FINISSHING is true and this screen closes too, back to its caller.
 */
public class SelectRoutActivity extends AppCompatActivity {
    SelectRoutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_rout);
        // A pick made through an earlier opening must not close this one.
        Constants.FINISSHING = false;
        prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.FINISSHING) {
            finish();
            return;
        }
        // Reloaded on every resume, like RoutsActivity.
        adapter = new SelectRoutAdapter(new SalesmanDB(this).GetRoutList(), this);
        adapter.isSelecting = true;
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid)));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.select_rout));
        String color = new SettingDB(this).GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, null, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
