/*
 * Lets the user set a discount on a price either as a percent or as a fixed amount, starting from
 * the price, discount amount and mode passed in the intent. Two mode buttons switch which input is
 * shown, and text watchers preview the amount each input yields. OK turns the entry into an amount
 * and returns it as "off" together with the chosen "off_type"; cancel closes without a result.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Numbers;

import java.text.DecimalFormat;

public class GetPercentActivity extends AppCompatActivity implements View.OnClickListener {

    EditText txtPer, txtCons;
    Button btnPer, btnCons;
    /**
     * 0 for percent entry, 1 for a fixed amount; set from the intent, changed by the mode buttons
     * and returned on OK.
     */
    int type = 0;
    /**
     * The discount as an amount, never as a percent: the incoming value, replaced on OK.
     */
    double off = 0.0;
    /**
     * The incoming discount as a percent of the price, kept to recognise an unchanged percent
     * field; it stays 0 when the price is 0 or less.
     */
    float percent = 0;
    double price = 0.0;
    boolean prepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_percent);
    }

    @Override
    protected void onPostResume() {
        // Set up once: a later resume keeps what the user typed and the chosen mode.
        if (prepared) {
            super.onPostResume();
            return;
        }
        prepared = true;
        type = getIntent().getIntExtra("off_type", 0);
        price = getIntent().getDoubleExtra("price", 0.0);
        off = getIntent().getDoubleExtra("off", 0.0);
        // Example: price 10000 and off 500 give a percent of 5.
        if (price > 0)
            percent = (float) ((off * 100) / price);
        btnPer = findViewById(R.id.btnPer);
        btnCons = findViewById(R.id.btnCons);
        txtCons = findViewById(R.id.txt_cons);
        txtPer = findViewById(R.id.txt_per);
        btnPer.setOnClickListener(this);
        btnCons.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        txtCons.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double amount = 0;
                try {
                    // Unreadable text counts as 0, so the preview shows 0 rather than keeping an
                    // old value.
                    amount = Double.parseDouble(Numbers.ChangeToEnglish(txtCons.getText().toString()));
                } catch (Exception ex) {
                }
                ((TextView) findViewById(R.id.lbl_cons)).setText(Numbers.PriceProgress(amount, ",", 3));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtPer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float percent = 0;
                try {
                    percent = Float.parseFloat(Numbers.ChangeToEnglish(txtPer.getText().toString()));
                } catch (Exception ex) {
                }
                // The preview shows the amount the percent yields, for example 5% of 10000 gives
                // 500. The unchanged, rounded percent shows the incoming amount, which OK keeps.
                double amount = percentUnchanged() ? off : (GetPercentActivity.this.price * percent) / 100.0;
                ((TextView) findViewById(R.id.lbl_per)).setText(Numbers.PriceProgress(amount, ",", 3));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text is set after the watchers are attached, so the preview amount shows at once.
        if (type == 0) { //off is per
            txtPer.setText(new DecimalFormat("#.#").format(percent));
            // callOnClick runs onClick for the mode button, which tints it and shows only the
            // matching input.
            btnPer.callOnClick();
        } else { //off is cons
            txtCons.setText(new DecimalFormat("#.#").format(off));
            btnCons.callOnClick();
        }
        super.onPostResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPer:
                btnPer.setBackgroundTintList(this.getResources().getColorStateList(R.color.primary));
                btnCons.setBackgroundTintList(this.getResources().getColorStateList(R.color.grey_6));
                type = 0;
                findViewById(R.id.layCons).setVisibility(View.GONE);
                findViewById(R.id.layPer).setVisibility(View.VISIBLE);
                break;
            case R.id.btnCons:
                btnCons.setBackgroundTintList(this.getResources().getColorStateList(R.color.primary));
                btnPer.setBackgroundTintList(this.getResources().getColorStateList(R.color.grey_6));
                type = 1;
                findViewById(R.id.layCons).setVisibility(View.VISIBLE);
                findViewById(R.id.layPer).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                // Closing without setResult leaves the result as RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_ok:
                // In percent mode the amount is recomputed only when the percent was edited.
                // Example: price 3000 and off 100 give 3.333..., shown as 3.3; recomputing would
                // return 99, so the untouched field keeps 100.
                if (type == 0) {
                    float percent = 0;
                    try {
                        percent = Float.parseFloat(Numbers.ChangeToEnglish(txtPer.getText().toString()));
                    } catch (Exception ex) {
                    }
                    if (!percentUnchanged())
                        off = (GetPercentActivity.this.price * percent) / 100.0;
                } else {
                    // In amount mode the typed number is returned as it is, and unreadable text
                    // returns 0.
                    double amount = 0;
                    try {
                        amount = Double.parseDouble(Numbers.ChangeToEnglish(txtCons.getText().toString()));
                    } catch (Exception ex) {
                    }
                    off = amount;
                }
                // off is an amount here whichever mode was used; off_type records the mode the
                // user entered it in.
                Intent intent = new Intent();
                intent.putExtra("off", off);
                intent.putExtra("off_type", type);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
        }
    }

    /** The shown percent is rounded, so while it is unchanged it stands for the incoming amount. */
    private boolean percentUnchanged() {
        // Compares text to text, so a percent field reformatted to the same rounded string also
        // counts as unchanged.
        return txtPer.getText().toString().equals(new DecimalFormat("#.#").format(percent));
    }
}
