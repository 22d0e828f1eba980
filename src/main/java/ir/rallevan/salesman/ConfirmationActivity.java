package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

/**
 * Asks a yes/no question: "title" and "ques" are shown, "ok_text" replaces the OK label and
 * "no_cancel" = 1 hides the cancel button. Only OK gives RESULT_OK; cancel and back give
 * RESULT_CANCELED.
 */
public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        // Back and any other way out count as a refusal.
        setResult(RESULT_CANCELED);
        prepare();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The screen is shown as a small card, so the title goes in the layout, not the action
        // bar.
        getSupportActionBar().hide();
        String color = new SettingDB(this).GetSetting("color");
        Globals.PrepareActivity(this, color, findViewById(R.id.lbl_title), findViewById(R.id.btnOK), null);
        ((TextView) findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));

        ((TextView) findViewById(R.id.lbl_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.lbl_ques)).setText(getIntent().getStringExtra("ques"));
        String ok_text = getIntent().getStringExtra("ok_text");
        if (ok_text != null && !ok_text.isEmpty())
            ((TextView) findViewById(R.id.btnOK)).setText(ok_text);
        if (getIntent().getIntExtra("no_cancel", 0) == 1)
            findViewById(R.id.btnCancel).setVisibility(View.GONE);
        else
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);

        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
