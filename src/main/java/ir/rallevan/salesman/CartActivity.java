/*
 * Shows the cart stored in SalesmanDB and sends the user on to order confirmation. Each resume
 * restyles the screen, rebuilds the list adapter from the database, restores a saved scroll
 * position and recomputes the total. The confirm button opens ConfirmOrderActivity through a
 * result launcher. When that screen returns RESULT_OK, this activity passes the same result and
 * data to its own caller and closes.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.adapter.CartAdapter;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;
import java.util.Locale;

public class CartActivity extends AppCompatActivity implements View.OnClickListener {
    CartAdapter adapter;
    /**
     * Registered as a field initializer, which runs during construction, so the launcher exists
     * before the activity is started, as registration requires.
     */
    ActivityResultLauncher<Intent> order = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                   // Passes the confirmation result up unchanged, so the screen that opened the
                   // cart also learns the order was confirmed.
                   setResult(RESULT_OK,result.getData());
                   finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
    }

    @Override
    protected void onPostResume() {
        // Reloading on every resume means changes made on other screens show up when the user
        // comes back here.
        super.onPostResume();
        prepare();
        GetCart();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.btnOK){
            // Blocks confirmation of an empty cart; the count comes from the adapter built in
            // GetCart.
            if(adapter.getItemCount()<1){
                Globals.ShowMessage(this,getString(R.string.cart_is_empty),3,Toast.LENGTH_LONG);
                return;
            }
            order.launch(new Intent(this,ConfirmOrderActivity.class));
            overridePendingTransition(R.anim.anim_activity_enter_from_right, R.anim.anim_activity_exit_from_right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void prepare(){
        Configuration cfg = getResources().getConfiguration();
        cfg.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.cart));
        SettingDB db=new SettingDB(this);
        String color=db.GetSetting("color");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            findViewById(R.id.btnOK).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
        // Unlike the attendance screen, the total layout is passed to PrepareActivity along with
        // the color.
        Globals.PrepareActivity(this,color,findViewById(R.id.lay_total),null,null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btnOK).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void GetCart(){
        SalesmanDB db=new SalesmanDB(this);
        // A new adapter is built from a fresh database read on each resume instead of updating the
        // old one.
        adapter=new CartAdapter(db.GetCartList(),this);
        RecyclerView recycler=findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        try {
            SettingDB sdb=new SettingDB(this);
            // Shows a few rows above the last saved position, clamped at the top. For example, 10
            // becomes 6, and 2 becomes -2 and then 0. A missing or non-numeric value throws and is
            // ignored, leaving the list at the top.
            int scroll = Integer.parseInt(sdb.GetSetting("last_scroll")) - 4 ;
            if(scroll<0)
                scroll=0;
            recycler.scrollToPosition(scroll);
        }catch (Exception ignored){}
        calculateTotal();
    }

    private void calculateTotal() {
        SalesmanDB db=new SalesmanDB(this);
        TextView txt=findViewById(R.id.txt_total);
        // Reads the cart again instead of using the adapter's list, so the total matches what is
        // stored.
        List<Cart> list=db.GetCartList();
        double total=0;
        for(int i=0;i<list.size();i++)
            total+=(list.get(i).getSome()*(list.get(i).getPrice()-list.get(i).getOff()));
        txt.setText(getResources().getString(R.string.cart_total)+" "+Numbers.PriceProgress(total, ",", 3) +" "+new SettingDB(this).GetSetting("unit"));
        // The count shown is the number of cart rows, not the total quantity.
        txt.append("\n"+getResources().getString(R.string.cart_count)+" "+list.size());
    }
}
