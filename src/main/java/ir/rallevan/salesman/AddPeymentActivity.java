/*
 * Records an account payment for the customer held in Constants.temp_customer. The flow runs in
 * this order: onCreate checks that a customer is set, prepare draws the screen, and an OK tap
 * parses the amount and opens PaymentActivity. The pay callback then fills type, refid,
 * payed_amount and description, and calls SetPayment, which sends those fields. The sending flag
 * stops a second request while one is open. On success the balance of the same customer object is
 * lowered before the screen closes.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records a payment of Constants.temp_customer that belongs to no order (order_id 0), so it goes
 * to the customer's account. The amount is typed here; PaymentActivity then takes the method
 * (transfer, cash, cheque) and a note. The server's message is shown; the screen closes on
 * success.
 */
public class AddPeymentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by a reference to Constants.temp_customer, so the setAccount call after
     * a successful payment changes that shared object.
     */
    Customer cus = new Customer();
    /**
     * Set true just before the request and cleared in each of its three exits: response, failure
     * and exception.
     */
    boolean sending = false;
    /**
     * refid, type, payed_amount and description are written only by the pay callback and read only
     * by SetPayment.
     */
    String refid = "";
    int type = 0;
    double payed_amount = 0;
    String description = "";

    /**
     * The method and note come back from PaymentActivity; the labels are the ones
     * OrderSingleActivity sends for an order payment.
     */
    ActivityResultLauncher<Intent> pay = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled PaymentActivity leaves the fields as they were and sends nothing.
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    type = intent.getIntExtra("type", 0);
                    String desc = intent.getStringExtra("desc");
                    // A null or empty note becomes "". Any other note gets " - " in front, so it
                    // reads as the label, then " - ", then the note.
                    desc = (desc == null || desc.isEmpty()) ? "" : " - " + desc;
                    // The amount sent is the one PaymentActivity returns, not a value read again
                    // from the amount field.
                    payed_amount = intent.getDoubleExtra("amount", 0);
                    // A card terminal payment carries its own reference.
                    if (type == 0 && new SettingDB(this).GetSetting("pos").equals("true")) {
                        // A terminal payment uses the returned RefNum, TerminalId and Pan and does
                        // not append the note.
                        refid = intent.getStringExtra("RefNum");
                        description = intent.getStringExtra("TerminalId");
                        description += "- شماره کارت: " + intent.getStringExtra("Pan");
                    } else if (type == 1) {
                        // Cash (1) and cheque (2) use a fixed label as refid, and the same label
                        // plus the note as description.
                        refid = "پرداخت نقدی";
                        description = "پرداخت نقدی" + desc;
                    } else if (type == 2) {
                        refid = "پرداخت چک";
                        description = "پرداخت چک" + desc;
                    } else {
                        // Any other type lands here. That includes 0 when the "pos" setting is not
                        // "true".
                        refid = "تراکنش";
                        description = "تراکنش" + desc;
                    }
                    // The payment is sent straight from the callback, with no further
                    // confirmation.
                    SetPayment();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_peyment);
        cus = Constants.temp_customer;
        // An id of 0 or less means no customer is set. The return stops prepare from running on a
        // finishing screen.
        if (cus.getId() <= 0) {
            finish();
            return;
        }
        prepare();
    }

    private void prepare() {
        // Forces right-to-left layout through the "fa" locale before the views are filled.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
        getSupportActionBar().setTitle(getString(R.string.add_payment_title));
        // Color.parseColor throws IllegalArgumentException for a string it cannot read as a
        // colour.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, findViewById(R.id.btnOK), null, null);
        ((TextView) findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));

        ((TextView) findViewById(R.id.txt_cus_name)).setText(getString(R.string.cus_name) + ": " + cus.getName());
        // Shows the balance from the customer object as it was when the screen opened.
        showAccount();

        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * The balance line as CustomerSingle writes it: bed above 0, bes below, state_nothing at 0.
     */
    private void showAccount() {
        // An account of exactly 0 shows only the state_nothing text, with no amount or unit.
        if (cus.getAccount() == 0) {
            ((TextView) findViewById(R.id.txt_cus_account)).setText(getString(R.string.state_nothing));
        } else {
            // This local type shadows the int field type, which stays unchanged.
            String type = getString(R.string.bed);
            double am = cus.getAccount();
            if (cus.getAccount() < 0) {
                // The amount is made positive so that only the label carries the sign. For
                // example, -250000 is shown as 250000 with the bes label.
                am = cus.getAccount() * -1;
                type = getString(R.string.bes);
            }
            String account = getString(R.string.state) + " " + Numbers.PriceProgress(am, ",", 3) + " " + new SettingDB(this).GetSetting("unit") + " " + type;
            ((TextView) findViewById(R.id.txt_cus_account)).setText(account);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                double amount = 0;
                try {
                    // Commas are removed and the text trimmed before parsing, so "1,250,000"
                    // becomes 1250000. Any parse error leaves amount at 0.
                    amount = Double.parseDouble(Numbers.ChangeToEnglish(((EditText) findViewById(R.id.edt_amount)).getText().toString()).replace(",", "").trim());
                } catch (Exception ignored) {
                }
                // Rejects empty, unparsable, zero and negative input before PaymentActivity opens.
                if (amount <= 0) {
                    Globals.ShowMessage(this, getString(R.string.invalid_input), 3, Toast.LENGTH_LONG);
                    return;
                }
                // Passes the typed amount with can_change false and both cash and cheque true. The
                // answer arrives in the pay callback.
                pay.launch(new Intent(this, PaymentActivity.class)
                        .putExtra("amount", amount)
                        .putExtra("can_change", false)
                        .putExtra("cash", true)
                        .putExtra("cheque", true));
                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
        }
    }

    private void SetPayment() {
        // One request at a time.
        if (sending) return;
        try {
            // Set inside the try so the catch below can clear it again.
            sending = true;
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            SettingDB settingDB = new SettingDB(this);
            String KEYAPISANDROID = "YOUR_API_KEY";
            // The session and vis_id settings identify the user. The 0 after the customer id is
            // the order id that marks a payment with no order.
            APIClient.GetClient(this).create(APIInterface.class)
                    .SetOrderPayment(settingDB.GetSetting("session")
                            , settingDB.GetSetting("vis_id")
                            , cus.getId()
                            , 0
                            , payed_amount
                            , type
                            , refid
                            , description
                            , KEYAPISANDROID
                            , "V")
                    .enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            // Cleared first so the user can try again after any non-success
                            // answer.
                            sending = false;
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                // An HTTP success can still carry another code. The server's
                                // message is then shown, and the screen stays open with the fields
                                // kept.
                                if (response.body().getCode() == 200) {
                                    Globals.ShowMessage(AddPeymentActivity.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                                    // The customer page shows this balance until the list is
                                    // fetched again.
                                    cus.setAccount(cus.getAccount() - payed_amount);
                                    // Closes without setting a result, so the caller gets none
                                    // from this screen.
                                    finish();
                                } else {
                                    Globals.ShowMessage(AddPeymentActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                                }
                            } else {
                                // Shows the HTTP status code, such as 500, after the error text.
                                Globals.ShowMessage(AddPeymentActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            sending = false;
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            // Connection failures show only the generic text, without the
                            // Throwable's message.
                            Globals.ShowMessage(AddPeymentActivity.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception ex) {
            sending = false;
            findViewById(R.id.progress).setVisibility(View.GONE);
            // Covers exceptions thrown while building or queueing the request, such as from
            // APIClient.GetClient.
            Globals.ShowMessage(this, getString(R.string.an_error) + "\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
