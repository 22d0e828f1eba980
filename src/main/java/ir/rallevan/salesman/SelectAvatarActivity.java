/*
 * Shows a grid of avatar choices, styled with the theme color from settings. Both the styling and
 * the list are rebuilt on every onPostResume. Each choice is a Rout object used only for its name,
 * which GetData sets to an avatar code.
 */
package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.ChooseAvatarAdapter;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;

public class SelectAvatarActivity extends AppCompatActivity {
    ChooseAvatarAdapter adapter;
    SettingDB db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_avatar);
    }
    @Override
    protected void onPostResume() {
        if (db == null) db = new SettingDB(this);
        prepare();
        GetData();
        super.onPostResume();
    }
    private void prepare() {
        Configuration config = getResources().getConfiguration();
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        // The built-in action bar stays visible here and gets the title, the theme color and an up
        // arrow, which onOptionsItemSelected turns into back.
        getSupportActionBar().setTitle(getString(R.string.choose_avatar));
        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
       Globals.PrepareActivity(this, color,null, findViewById(R.id.btn_permissions), null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds thirteen entries named "00" plus the loop index: i = 0 gives "000", i = 9 gives "009"
     * and i = 12 gives "0012". These are the same avatar codes ReportsActivity switches on, where
     * "000" has no case and shows the default picture.
     */
    private void GetData() {
        List<Rout> data = new ArrayList<>();
        Rout r;
        for (int i = 0; i < 13; i++){
            r = new Rout();
            r.setName("00" + i);
            data.add(r);
        }
        adapter = new ChooseAvatarAdapter(data, this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The column count comes from the avatar_grid integer resource.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.avatar_grid)));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
