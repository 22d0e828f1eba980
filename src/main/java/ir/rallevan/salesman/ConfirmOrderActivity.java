package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.OrderDetailAdapter;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.OrderDetail;
import ir.rallevan.salesman.models.OrderResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of an order: shows the visit's customer, the cart and bonus (ashantion) rows and the
 * totals, takes a note and an order discount, and sends the order. Sent: RESULT_OK with
 * "offline" false and "id" the server's order id. Not sent (no connection, HTTP error): the
 * order is kept in the orders/order_detail tables and RESULT_OK comes with "offline" true.
 * Either way the carts are emptied. Refused by the server: its message, and the order stays here.
 * With "just_sending" the kept order "id" is loaded from those tables instead and sent again;
 * once sent it is deleted from them.
 */
public class ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener {

    boolean just_sending = false;
    int order_id = 0;
    boolean sending = false;
    Visit header = new Visit();
    List<Cart> detail = new ArrayList<>();
    List<Cart> ashantion = new ArrayList<>();
    double total = 0;
    double off = 0;
    int off_type = 0;

    /**
     * The order discount comes back from GetPercentActivity as an amount; it may not exceed the
     * order total.
     */
    ActivityResultLauncher<Intent> getOff = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    double new_off = result.getData().getDoubleExtra("off", 0);
                    if (new_off < 0 || new_off > total) {
                        Globals.ShowMessage(this, getString(R.string.off_more_than_total), 3, Toast.LENGTH_LONG);
                        return;
                    }
                    off = new_off;
                    off_type = result.getData().getIntExtra("off_type", 0);
                    calculateTotal();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        just_sending = getIntent().getBooleanExtra("just_sending", false);
        order_id = getIntent().getIntExtra("id", 0);
        prepare();
        GetData();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        String color = new SettingDB(this).GetSetting("color");
        getSupportActionBar().setTitle(getString(R.string.confirm_order));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // As in CartActivity: the total bar takes the theme colour, its white buttons the text.
        Globals.PrepareActivity(this, color, findViewById(R.id.lay_total), null, null);
        ((TextView) findViewById(R.id.btnOK)).setTextColor(Color.parseColor(color));
        ((TextView) findViewById(R.id.btn_off)).setTextColor(Color.parseColor(color));
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btn_off).setOnClickListener(this);
    }

    /**
     * Reads the order: the current visit and both carts, or the kept order. A kept order stores
     * its bonus rows with its other rows; they are the ones with no price.
     */
    private void GetData() {
        SalesmanDB db = new SalesmanDB(this);
        if (just_sending) {
            header = db.GetOrderById(order_id);
            if (header.getId() <= 0) {
                finish();
                return;
            }
            detail = new ArrayList<>();
            ashantion = new ArrayList<>();
            List<Cart> rows = db.GetOrderDetailList(order_id);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getPrice() > 0)
                    detail.add(rows.get(i));
                else
                    ashantion.add(rows.get(i));
            }
            off = header.getOff();
            // A kept order is sent as it was kept.
            ((EditText) findViewById(R.id.txt_note)).setText(header.getDesc());
            findViewById(R.id.txt_note).setEnabled(false);
            findViewById(R.id.btn_off).setVisibility(View.GONE);
        } else {
            header = db.GetVisit();
            detail = db.GetCartList();
            ashantion = db.GetCartAhantionList();
            off = 0;
        }

        ((TextView) findViewById(R.id.txt_cus_name)).setText(getString(R.string.cus_name) + ": " + header.getCus_name());
        ((TextView) findViewById(R.id.txt_cus_tell)).setText(getString(R.string.tell) + ": " + header.getTell());
        ((TextView) findViewById(R.id.txt_cus_address)).setText(getString(R.string.address) + ": " + header.getAddress());
        // As in VisitActivity, an image path of 5 characters or fewer counts as none.
        if (header.getCus_img() != null && header.getCus_img().length() > 5) {
            Glide.with(this).load(new SettingDB(this).GetSetting("api") + header.getCus_img())
                    .error(R.mipmap.customer).into((ImageView) findViewById(R.id.img_cus_img));
        }

        List<Cart> rows = new ArrayList<>(detail);
        rows.addAll(ashantion);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new OrderDetailAdapter(rows, this));
        calculateTotal();
    }

    /**
     * total is Σ quantity × (price − row off), as in CartActivity; payable is total − order off.
     */
    private void calculateTotal() {
        String unit = " " + new SettingDB(this).GetSetting("unit");
        total = 0;
        for (int i = 0; i < detail.size(); i++)
            total += detail.get(i).getSome() * (detail.get(i).getPrice() - detail.get(i).getOff());
        TextView txt = findViewById(R.id.txt_total);
        txt.setText(getString(R.string.order_total) + ": " + Numbers.PriceProgress(total, ",", 3) + unit);
        txt.append("\n" + getString(R.string.off) + ": " + Numbers.PriceProgress(off, ",", 3) + unit);
        txt.append("\n" + getString(R.string.payable) + ": " + Numbers.PriceProgress(total - off, ",", 3) + unit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_off:
                getOff.launch(new Intent(this, GetPercentActivity.class)
                        .putExtra("off_type", off_type)
                        .putExtra("price", total)
                        .putExtra("off", off));
                break;
            case R.id.btnOK:
                if (sending) return;
                if (header.getCus_id() <= 0) {
                    Globals.ShowMessage(this, getString(R.string.cus_not_selected), 3, Toast.LENGTH_LONG);
                    return;
                }
                SendOrder();
                break;
        }
    }

    private void SendOrder() {
        try {
            sending = true;
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            SettingDB settingDB = new SettingDB(this);
            if (!just_sending) {
                header.setDesc(((EditText) findViewById(R.id.txt_note)).getText().toString());
                header.setTotal(total);
                header.setOff(off);
                header.setVis_name(settingDB.GetSetting("vis_name"));
                header.setEndDate(MyDate.getCurrentShamsidate());
                header.setEndTime(MyDate.getTimeSecond());
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("header", header);
            order.put("detail", detail);
            order.put("ashantion", ashantion);
            String orderJson = new Gson().toJson(order);
            APIClient.GetClient(this).create(APIInterface.class)
                    .SendOrder(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"), orderJson)
                    .enqueue(new Callback<OrderResponse>() {
                        @Override
                        public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                            sending = false;
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                if (response.body().getCode() == 200) {
                                    Globals.ShowMessage(ConfirmOrderActivity.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                                    Sent(response.body().getHeader().getId());
                                } else {
                                    // The server refused the order: its message says why, and the
                                    // order stays here to be changed or sent again.
                                    Globals.ShowMessage(ConfirmOrderActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                                }
                            } else {
                                NotSent(getString(R.string.an_error) + ": " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<OrderResponse> call, Throwable t) {
                            sending = false;
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            NotSent(getString(R.string.connection_error));
                        }
                    });
        } catch (Exception e) {
            sending = false;
            findViewById(R.id.progress).setVisibility(View.GONE);
            NotSent(getString(R.string.an_error) + "\n" + e.getMessage());
        }
    }

    private void Sent(int id) {
        SalesmanDB db = new SalesmanDB(this);
        if (just_sending) {
            db.deleteOrder(order_id);
        } else {
            db.emptyCart();
            db.emptyCartAshntion();
        }
        setResult(RESULT_OK, new Intent().putExtra("offline", false).putExtra("id", id));
        finish();
    }

    /**
     * A kept order that still cannot be sent stays kept. A new one is kept now and the visit
     * goes on as if it had been sent.
     */
    private void NotSent(String message) {
        Globals.ShowMessage(this, message, 0, Toast.LENGTH_LONG);
        if (just_sending) return;
        SalesmanDB db = new SalesmanDB(this);
        // id 0 makes a new row; the visit row's id is always 1.
        header.setId(0);
        int o_id = db.updateOrder(header).intValue();
        List<Cart> rows = new ArrayList<>(detail);
        rows.addAll(ashantion);
        for (int i = 0; i < rows.size(); i++) {
            OrderDetail d = new OrderDetail();
            d.setO_id(o_id);
            d.setP_id(rows.get(i).getId());
            d.setName(rows.get(i).getName());
            d.setCode(rows.get(i).getCode());
            d.setImg(rows.get(i).getImg());
            d.setPrice(rows.get(i).getPrice());
            d.setOff(rows.get(i).getOff());
            d.setSome(rows.get(i).getSome());
            d.setDesc(rows.get(i).getDesc());
            db.updateOrderDetail(d);
        }
        db.emptyCart();
        db.emptyCartAshntion();
        setResult(RESULT_OK, new Intent().putExtra("offline", true));
        finish();
    }
}
