/*
 * Lets the user pick a first-level category, then a second-level one, from two spinners, and hands
 * the choice back to the calling activity as a result. Each resume reloads the first list from
 * SalesmanDB. Choosing an item there rebuilds the second list. On OK, setData copies both
 * selections into the shared fields, and those fields are put into the result Intent.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.mtools.SalesmanDB;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectCategory extends AppCompatActivity implements View.OnClickListener {
    /**
     * Chosen category ids, filled by setData just before they go into the result; setData turns a
     * negative id into a positive one.
     */
    int c1id, c2id;
    /**
     * These lists back the two spinners position by position, so a spinner position indexes
     * straight into its list. cat2 is replaced on every first-level selection.
     */
    List<Category> cat1 = new ArrayList<>(), cat2 = new ArrayList<>();
    String info = "", img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
    }

    @Override
    protected void onPostResume() {
        // This runs on each resume, so the first list is reread from the database and the adapter
        // and listeners are set again each time.
        SalesmanDB db = new SalesmanDB(this);
        cat1 = db.GetCat1List(0);
        String[] items = new String[cat1.size()];

        for (int a = 0; a < cat1.size(); a++)
            items[a] = cat1.get(a).getName();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spinner_cat1)).setAdapter(adapter);

        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        ((Spinner) findViewById(R.id.spinner_cat1)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int cat_id = cat1.get(((Spinner) findViewById(R.id.spinner_cat1)).getSelectedItemPosition()).getId();
                // cat2 is rebuilt from scratch with a leading entry of id 0, so the second spinner
                // still has position 0 even when GetCat2List returns nothing.
                cat2 = new ArrayList<>();
                Category c = new Category();
                c.setId(0);
                c.setName("همه");
                cat2.add(c);
                cat2.addAll(db.GetCat2List(cat_id));
                String[] items2 = new String[cat2.size()];

                for (int a = 0; a < cat2.size(); a++)
                    items2[a] = cat2.get(a).getName();

                ArrayAdapter<String> adapter2 = new ArrayAdapter<>(ActivitySelectCategory.this,
                        android.R.layout.simple_spinner_item, items2);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.spinner_cat2)).setAdapter(adapter2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        super.onPostResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOK:
                // With no first-level category there is nothing to pick, so OK closes like cancel.
                if (cat1.isEmpty()) {
                    finish();
                    break;
                }
                // setData fills c1id, c2id, info and img, which are read into the Intent right
                // after.
                setData();

                Intent resInt = new Intent();
                resInt.putExtra("cat1", c1id);
                resInt.putExtra("cat2", c2id);
                resInt.putExtra("info", info);
                resInt.putExtra("img", img);
                setResult(RESULT_OK, resInt);
                finish();
                break;
        }
    }

    private void setData() {
        int pos1 = ((Spinner) findViewById(R.id.spinner_cat1)).getSelectedItemPosition();
        int pos2 = ((Spinner) findViewById(R.id.spinner_cat2)).getSelectedItemPosition();
        c1id = cat1.get(pos1).getId();
        c2id = cat2.get(pos2).getId();
        // Negative ids are flipped to positive, so an id of -7 is returned as 7.
        if (c1id < 0) c1id *= -1;
        if (c2id < 0) c2id *= -1;
        // For example, categories named A and B give info "A > B". img comes only from the
        // first-level category.
        info = cat1.get(pos1).getName() + " > " + cat2.get(pos2).getName();
        img = cat1.get(pos1).getImg();
    }
}
