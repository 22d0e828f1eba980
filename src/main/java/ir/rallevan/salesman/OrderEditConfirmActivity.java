/*
 * Shows a read-only summary of an edited order and sends it to the server once the user confirms.
 * The order header and row list are taken from shared Constants fields when the screen first
 * resumes. Each row is drawn as a view, and the totals are accumulated in the same loop.
 * Confirming serialises the header and rows into one JSON string and sends it through Retrofit. A
 * visible spinner blocks repeated sends, and on success the screen finishes with RESULT_OK.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.models.EditOrderHeader;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of order editing. Shows the edited order that OrderSingleForEditActivity put in
 * Constants.tempEditHeader and Constants.tempEditDetail and, on confirm, sends it with
 * SendEditedOrder. Only a server code 200 answers RESULT_OK; a rejection shows the server's message
 * and keeps the screen open.
 */
public class OrderEditConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    EditOrderHeader header;
    List<EditOrderDetail> detail;
    /**
     * Set on the first pass through prepare(), so the order is read and drawn only once even
     * though onPostResume runs on every resume.
     */
    boolean prepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit_confirm);
    }

    @Override
    protected void onPostResume() {
        // Building here rather than in onCreate means the header and rows are read from Constants
        // when the screen first becomes visible; later resumes keep the rows already drawn.
        if (!prepared) {
            prepare();
        }
        super.onPostResume();
    }

    private void prepare() {
        prepared = true;
        // Both references are held directly, so this screen shows whatever the shared fields held
        // at this moment.
        header = Constants.tempEditHeader;
        detail = Constants.tempEditDetail;
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout through the "fa" locale, whatever the device language is.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.confirm_edit_order));

        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
        String unit = " " + db.GetSetting("unit");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, null, findViewById(R.id.lay_total), null);
        // Context.getColor(int) needs API 23, so older devices keep the layout's default button
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.btnOK).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
            findViewById(R.id.btnCancel).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
        }
        ((Button) findViewById(R.id.btnOK)).setTextColor(Color.parseColor(color));
        ((Button) findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        String title = getString(R.string.order_number) + ": " + header.getId();
        // The customer name line is added only when the name has at least one non-space character;
        // an all-blank name leaves just the order number.
        if (header.getCus_name().replace(" ", "").length() > 0)
            title = title + "\n" + getString(R.string.cus_name) + ": " + header.getCus_name();
        ((TextView) findViewById(R.id.txt_cus_name)).setText(title);

        // The note line is shown only when the header carries one.
        if (header.getDesc().replace(" ", "").length() > 0) {
            ((TextView) findViewById(R.id.txt_desc)).setText(getString(R.string.desc) + " " + header.getDesc());
            findViewById(R.id.txt_desc).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.txt_desc).setVisibility(View.GONE);

        // One row view per order row, with the same texts as the edit list. Rows with some of zero
        // or less are deletions: they show row_deleted and are left out of the count.
        LinearLayout rows = findViewById(R.id.lay_rows);
        // Clears any rows already in the container before the list is inflated again.
        rows.removeAllViews();
        double total = 0;
        int counter = 0;
        for (int i = 0; i < detail.size(); i++) {
            EditOrderDetail d = detail.get(i);
            View row = getLayoutInflater().inflate(R.layout.order_edit_confirm_row, rows, false);
            ((TextView) row.findViewById(R.id.txt_row)).setText((i + 1) + "");
            TextView info = row.findViewById(R.id.txt_info);
            info.setText(d.getName());
            if (d.getCode().length() > 0)
                info.append("\nکدکالا: " + d.getCode());
            // For example, some 2, price 1000 and off 100 give a row total of 2 × (1000 − 100) =
            // 1800.
            if (d.getSome() > 0) {
                info.append("\nتعداد: " + Numbers.GetBy2(d.getSome()));
                info.append("\nفی: " + Numbers.PriceProgress(d.getPrice(), ",", 3) + unit);
                // The discount line is shown only when the row has a positive discount.
                if (d.getOff() > 0)
                    info.append("\nتخفیف: " + Numbers.PriceProgress(d.getOff(), ",", 3) + unit);
                ((TextView) row.findViewById(R.id.txt_total)).setText("کــل: "
                        + Numbers.PriceProgress(d.getSome() * (d.getPrice() - d.getOff()), ",", 3) + unit);
            } else {
                counter++;
                ((TextView) row.findViewById(R.id.txt_total)).setText(getString(R.string.row_deleted));
            }
            // Added for every row, deleted or not; a row with some of zero adds nothing.
            total = total + ((d.getPrice() - d.getOff()) * d.getSome());
            rows.addView(row);
        }
        String data = getString(R.string.cart_total) + " " + Numbers.PriceProgress(total, ",", 3) + unit;
        // The count excludes deleted rows: five rows with one deletion show 4.
        data = data + "\n" + getString(R.string.cart_count) + " " + (detail.size() - counter);
        ((TextView) findViewById(R.id.txt_totall)).setText(data);
    }

    @Override
    public void onClick(View view) {
        // Cancel simply finishes without setting a result.
        switch (view.getId()) {
            case R.id.btnOK:
                SendOrder();
                break;
            case R.id.btnCancel:
                finish();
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

    /**
     * Sends {"header": EditOrderHeader, "detail": [EditOrderDetail]} as the order field. The
     * visible spinner works as a busy flag, so a second tap is ignored while a request is in
     * flight.
     */
    private void SendOrder() {
        try {
            if (findViewById(R.id.progress_circular).getVisibility() == View.VISIBLE)
                return;
            findViewById(R.id.progress_circular).setVisibility(View.VISIBLE);
            SettingDB db = new SettingDB(this);
            Gson gson = new Gson();
            JsonObject order = new JsonObject();
            order.add("header", gson.toJsonTree(header));
            order.add("detail", gson.toJsonTree(detail));
            // The session and vis_id settings identify the caller, and the whole order goes as one
            // JSON string built from the header and detail trees.
            APIClient.GetClient(this).create(APIInterface.class)
                    .SendEditedOrder(db.GetSetting("session"),
                            db.GetSetting("vis_id"),
                            gson.toJson(order))
                    .enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            // The spinner is hidden on every outcome, which frees the busy check
                            // so the user can send again.
                            findViewById(R.id.progress_circular).setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                // A successful HTTP reply can still be a rejection; only a body
                                // code of 200 closes the screen, and any other code shows the
                                // server's message and keeps the order on screen.
                                if (response.body().getCode() == 200) {
                                    Globals.ShowMessage(OrderEditConfirmActivity.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                                    setResult(RESULT_OK);
                                    finish();
                                } else
                                    Globals.ShowMessage(OrderEditConfirmActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            } else
                                Globals.ShowMessage(OrderEditConfirmActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            // Network failures get a fixed connection message, without the
                            // throwable's text.
                            findViewById(R.id.progress_circular).setVisibility(View.GONE);
                            Globals.ShowMessage(OrderEditConfirmActivity.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception ex) {
            // Catches errors raised while the request is being built or queued, before any
            // callback runs, and hides the spinner for that case too.
            findViewById(R.id.progress_circular).setVisibility(View.GONE);
            Globals.ShowMessage(this, getString(R.string.an_error) + "\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
