/*
 * Generic single-value prompt that hands its result back to the caller through the Activity
 * result. The layout is forced right-to-left and the action bar is hidden. Title, prompt and input
 * type are set from intent extras. OK checks the trimmed text against the "min" length before
 * returning it.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

/**
 * Asks for one value: "title" and "request" are shown, "min" is the shortest input OK accepts
 * and "num" = true allows digits only. OK returns RESULT_OK with the text in "value"; cancel
 * and back return RESULT_CANCELED.
 */
public class TakeValueActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Minimum number of non-blank-trimmed characters OK accepts; 0 when the extra is absent, which
     * lets even empty input through.
     */
    int min = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_value);
        // Set up front so leaving by back or any other route without pressing a button reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        min = getIntent().getIntExtra("min", 0);
        prepare();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().hide();
        String color = new SettingDB(this).GetSetting("color");
        Globals.PrepareActivity(this, color, findViewById(R.id.lbl_title), findViewById(R.id.btnOK), null);
        ((TextView) findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));

        ((TextView) findViewById(R.id.lbl_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.lbl_request)).setText(getIntent().getStringExtra("request"));
        // Without the extra, or when it is false, the field keeps the layout's own input type.
        if (getIntent().getBooleanExtra("num", false))
            ((EditText) findViewById(R.id.txt_value)).setInputType(InputType.TYPE_CLASS_NUMBER);

        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                String value = ((EditText) findViewById(R.id.txt_value)).getText().toString();
                // Blanks do not count towards the minimum length.
                if (value.trim().length() < min) {
                    Globals.ShowMessage(this, getString(R.string.min_length_value) + " " + min, 3, Toast.LENGTH_LONG);
                    return;
                }
                // The returned value is trimmed too; with min 3, "  ab " trims to "ab" (length 2)
                // and is refused, while " abc " is accepted and returned as "abc".
                setResult(RESULT_OK, new Intent().putExtra("value", value.trim()));
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
