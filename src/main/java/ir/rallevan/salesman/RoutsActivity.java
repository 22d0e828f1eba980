/*
 * Lets the user pick one of the routes stored in SalesmanDB from a grid. When there is exactly one
 * route, onCreate skips the choice and opens CustomersActivity for it directly. Otherwise onResume
 * styles the screen with the theme color and the layout's own action bar, and reloads the grid
 * each time the screen resumes.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.SelectRoutAdapter;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;
import java.util.Locale;

public class RoutsActivity extends AppCompatActivity {
    SelectRoutAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routs);
        SalesmanDB db = new SalesmanDB(this);
        List<Rout> data = db.GetRoutList();
        // With a single route, its id goes to CustomersActivity as the id extra and this activity
        // finishes, so back does not lead to a one-item list.
        if (data.size() == 1){
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", data.get(0).getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The routes are read again on each resume, so changes made elsewhere show on return; the
        // column count comes from the grid integer resource.
        prepare();
        SalesmanDB db = new SalesmanDB(this);
        List<Rout> data = db.GetRoutList();
        adapter = new SelectRoutAdapter(data, this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid)));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        findViewById(R.id.action_bar_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.action_bar_title)).setText(getString(R.string.select_rout));
        ((ImageView) findViewById(R.id.action_bar_home)).setImageDrawable(getDrawable(R.drawable.ic_twotone_arrow_back_24));
        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
        // The built-in action bar is hidden, and the layout's own bar supplies the title and the
        // back arrow wired below.
        getSupportActionBar().hide();
        Globals.PrepareActivity(this, color,findViewById(R.id.backGrnd), findViewById(R.id.my_action_bar), null);
        findViewById(R.id.action_bar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
