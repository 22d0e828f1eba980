/*
 * Collects a payment amount and method and returns them to the caller through setResult, either
 * directly for cash, cheque or plain payments or after handing the amount to an external POS app.
 * onCreate reads the amount and option flags from the intent, and onPostResume applies settings
 * once, styles the screen and may press OK automatically. onClick chooses between returning a
 * local result and calling payment(). Results from the POS app and from the amount-entry screen
 * arrive in the two launchers, which share the amount and max_amount fields with the rest of the
 * class.
 */
package ir.rallevan.salesman;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    boolean prepared = false;
    /**
     * amount is what gets paid; max_amount keeps the intent's original amount and caps any edited
     * value.
     */
    double amount = 0, max_amount = 0;
    /**
     * The three option flags come from the intent, but onPostResume clears them when the
     * only_transaction setting is "true".
     */
    boolean canChangeAmount = false;
    boolean cashEnabled = false;
    boolean chequeEnabled = false;
    /**
     * When set, onPostResume presses OK once on first preparation and then clears it.
     */
    boolean autoPay = false;

    /**
     * Handles the POS app reply; its returned intent is reused as this activity's result after
     * adding type 0, the current amount and the description.
     */
    ActivityResultLauncher<Intent> pay = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();

                    // A State of 0 counts as success; a missing State reads as -1 and is treated
                    // as a failed transaction.
                    int state = data.getIntExtra("State", -1);

                    data.putExtra("type", 0);
                    data.putExtra("amount", amount);
                    data.putExtra("desc", ((TextView)findViewById(R.id.txt_desc)).getText().toString());

                    if(state == 0){
                        // Revenue tracking is skipped when the api setting equals one fixed
                        // address; otherwise a revenue event is sent before the activity finishes.
                        if(!(new SettingDB(PaymentActivity.this).GetSetting("api").equals("https://vendor.example/app/pakhsh/"))) {
                            AdTraceEvent adTraceEvent1 = new AdTraceEvent("ADTRACE_EVENT_TOKEN");
                            double rev = amount;

                            String unit = new SettingDB(PaymentActivity.this).GetSetting("unit");
                            // Toman amounts (either spelling) are multiplied by 10 so revenue is
                            // reported in rials to match the IRR code, e.g. 5000 becomes 50000.
                            if (unit.equals("تومان") || unit.equals("تومن")) {
                                rev *= 10;
                            }

                            adTraceEvent1.setRevenue(rev, "IRR");
                            AdTrace.trackEvent(adTraceEvent1);
                        }

                        setResult(RESULT_OK, data);
                        finish();
                    }else {
                        Globals.ShowMessage(PaymentActivity.this, "تراکنش ناموفق...!", 0, Toast.LENGTH_LONG);
                    }

                } else if (result.getResultCode() == RESULT_CANCELED) {
                    // Cancellation in the POS app shows a message with type 3, unlike the type 0
                    // used for failures.
                    Globals.ShowMessage(PaymentActivity.this, "کنسل شدن تراکنش توسط کاربر...!", 3, Toast.LENGTH_LONG);
                }else {
                    Globals.ShowMessage(PaymentActivity.this, result.toString(), 0, Toast.LENGTH_LONG);
                }
            }
    );

    /**
     * Receives the edited amount as text, passes it through Numbers.ChangeToEnglish and parses it;
     * it is accepted only if at most max_amount, e.g. with a maximum of 2000, 1500 is kept and
     * 2500 rejected, while unparsable or missing input lands in the catch.
     */
    ActivityResultLauncher<Intent> ChangeAmount = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(result.getResultCode() == RESULT_OK) {
                    try{
                        String input = Numbers.ChangeToEnglish(result.getData().getStringExtra("value"));
                        double price = Double.parseDouble(input);

                        if(price <= max_amount){
                            amount = price;
                            ((TextView)findViewById(R.id.txt_amount)).setText(getString(R.string.pay) + " " +  getString(R.string.amount) + ": " + Numbers.PriceProgress(amount, ",", 3) + " " +  new SettingDB(this).GetSetting("unit"));
                        }else {
                            Globals.ShowMessage(PaymentActivity.this, getString(R.string.input_more_than_payable), 0, Toast.LENGTH_LONG);
                        }

                    }catch (Exception e){
                        Globals.ShowMessage(PaymentActivity.this, getString(R.string.invalid_input), 0, Toast.LENGTH_LONG);
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // A missing or non-positive amount finishes the activity; max_amount copies the starting
        // amount so later edits can only lower it.
        amount = getIntent().getDoubleExtra("amount", 0);
        if(amount <= 0) finish();
        max_amount = amount;

        canChangeAmount = getIntent().getBooleanExtra("can_change", false);

        cashEnabled = getIntent().getBooleanExtra("cash", false);
        chequeEnabled = getIntent().getBooleanExtra("cheque", false);

        autoPay = getIntent().getBooleanExtra("autoPay", false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if(!prepared){

            // A "true" only_transaction setting overrides the intent, leaving only the transaction
            // path with a fixed amount.
            if(new SettingDB(this).GetSetting("only_transaction").equals("true")){
                cashEnabled = false;
                chequeEnabled = false;
                canChangeAmount = false;
            }

            //region set language
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("fa"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            //endregion


            //region Toolbar
            getSupportActionBar().setTitle(getString(R.string.pay));
            SettingDB settingDB = new SettingDB(this);
            String color = settingDB.GetSetting("color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //endregion

            ((ImageView)findViewById(R.id.img)).setImageTintList(
                    ColorStateList.valueOf(Color.parseColor(color)));

            Globals.PrepareActivity(PaymentActivity.this, color, null, findViewById(R.id.btnOK), findViewById(R.id.btnCancel));



            // The edit-amount button is shown and wired only when amount changes are allowed.
            if (canChangeAmount) {
                ((ImageView)findViewById(R.id.btn_change_amount)).setImageTintList(
                        ColorStateList.valueOf(Color.parseColor(color)));

                findViewById(R.id.btn_change_amount).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_change_amount).setOnClickListener(this);
            }else{
                findViewById(R.id.btn_change_amount).setVisibility(View.GONE);
            }



            // The radio group is only made visible here, when cash or cheque is enabled; otherwise
            // its layout default stands.
            if(cashEnabled || chequeEnabled){
                findViewById(R.id.radio_group).setVisibility(View.VISIBLE);
            }

            ((TextView)findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));


            ((TextView)findViewById(R.id.txt_amount)).setText(getString(R.string.pay) + " " +  getString(R.string.amount) + ": " + Numbers.PriceProgress(amount, ",", 3) + " " +  new SettingDB(this).GetSetting("unit"));

            findViewById(R.id.btnOK).setOnClickListener(this);
            findViewById(R.id.btnCancel).setOnClickListener(this);

            // Runs after the listeners are set so the click reaches onClick; clearing the flag and
            // prepared both stop a later resume from repeating it.
            if(autoPay){
                findViewById(R.id.btnOK).callOnClick();
                autoPay = false;
            }

            prepared = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();

        if (itemID == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    void payment(){
        try {
            // Same toman-to-rial scaling as the revenue event; the POS app gets the amount as a
            // whole-number string, e.g. 1234.5 toman becomes "12345".
            double rev = amount;

            String unit = new SettingDB(PaymentActivity.this).GetSetting("unit");
            if (unit.equals("تومان") || unit.equals("تومن")) {
                rev *= 10;
            }

            // A new random UUID is sent as ResNum on each attempt; it is not kept in this class.
            String resNum = UUID.randomUUID().toString();

            Intent intent = new Intent();
            intent.putExtra("TransType", 1);
            intent.putExtra("Amount", Numbers.ChangeToEnglish(new DecimalFormat("#").format(rev)));
            intent.putExtra("ResNum", resNum);
            intent.putExtra("AppId", "1");
            // Targets a fixed external activity by package and class name; an exception while
            // building or launching the intent is shown by the catch below.
            intent.setComponent(new ComponentName("ir.sep.android.smartpos",
                    "ir.sep.android.smartpos.ThirdPartyActivity"));

            pay.launch(intent);
        }catch (Exception e){
            Globals.ShowMessage(this, "خطا در پرداخت:\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOK:
                 // The POS path is taken only when the pos setting is "true" and the transaction
                 // radio is checked; otherwise the result returns at once with type 1 for cash, 2
                 // for cheque, or 0 when neither is checked.
                 if(new SettingDB(this).GetSetting("pos").equals("true") && ((RadioButton)findViewById(R.id.radio_trans)).isChecked()){
                     payment();
                }else {
                     Intent intent = new Intent();
                     intent.putExtra("type", ((RadioButton)findViewById(R.id.radio_cash)).isChecked() ? 1 : ((RadioButton)findViewById(R.id.radio_cheque)).isChecked() ? 2 : 0);
                     intent.putExtra("amount", amount);
                     intent.putExtra("desc", ((TextView)findViewById(R.id.txt_desc)).getText().toString());
                     setResult(RESULT_OK, intent);
                     finish();
                 }
                 break;
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btn_change_amount:
                // Opens the value-entry screen with a prompt quoting max_amount; the min extra of
                // 3 and the num flag are passed through, and the reply arrives in ChangeAmount.
                ChangeAmount.launch(new Intent(this, TakeValueActivity.class)
                        .putExtra("title", getString(R.string.change_pay_amount))
                        .putExtra("request", getString(R.string.mes_pay_amount) + " " + getString(R.string.amount) + ": " + Numbers.PriceProgress(max_amount, ",", 3) + " " +  new SettingDB(this).GetSetting("unit") + " باشد.")
                        .putExtra("min", 3)
                        .putExtra("num", true));
                break;
        }
    }
}
