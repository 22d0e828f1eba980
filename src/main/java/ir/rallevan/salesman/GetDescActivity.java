/*
 * Asks the user for a description. The intent's "opts" text, split on "-", becomes radio buttons
 * tinted with the color setting, shown under the intent's title next to a free text field. OK
 * requires one option to be checked when any exist, joins it with the typed text, and returns the
 * result as the "desc" extra with RESULT_OK; Cancel returns RESULT_CANCELED.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

public class GetDescActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the first onPostResume builds the buttons, which is how later resumes know to
     * skip that step.
     */
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_desc);
    }

    @Override
    protected void onPostResume() {
        // The buttons are built once, so a later resume keeps the user's choice.
        if (radioGroup != null) {
            super.onPostResume();
            return;
        }
        radioGroup = findViewById(R.id.radio_group);
        // Cleared first, so the group holds only these buttons.
        radioGroup.removeAllViews();
        String opts = getIntent().getStringExtra("opts");
        // Options that are empty or only blanks create no buttons, and OK then needs no choice.
        // Example: "A-B" gives two buttons, A and B.
        if (opts.replace(" ","").length() > 0) {
            Typeface font = Typeface.createFromAsset(getAssets(), "iranyekan.ttf");
            String[] opttxt = opts.split("-");
            RadioButton[] rb = new RadioButton[opttxt.length];
            String color = new SettingDB(this).GetSetting("color");
            for (int i = 0; i < opttxt.length; i++) {
                rb[i] = new RadioButton(this);
                rb[i].setText(opttxt[i]);
                rb[i].setTypeface(font);
                // The color setting has to be a string that Color.parseColor accepts, such as
                // #RRGGBB, or the call throws.
                rb[i].setButtonTintList(ColorStateList.valueOf(Color.parseColor(color)));
                radioGroup.addView(rb[i]);
            }
        }
        ((TextView) findViewById(R.id.lbl_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        super.onPostResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.btnOK:
                boolean selected = false;
                String result = "";
                // A RadioGroup lets only one of its buttons be checked, so the first checked one
                // found is the choice.
                if (radioGroup.getChildCount() > 0) {
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
                            selected = true;
                            result = ((RadioButton) radioGroup.getChildAt(i)).getText().toString();
                            break;
                        }
                    }
                    if (!selected) {
                        Globals.ShowMessage(this, getString(R.string.select_one), 0, Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Typed text is appended after " - ": choosing A and typing note returns "A -
                // note", while an empty field returns just A.
                String txtdesc = ((EditText) findViewById(R.id.txt_desc)).getText().toString();
                if (!txtdesc.isEmpty())
                    result += " - " + txtdesc;
                this.setResult(RESULT_OK, new Intent().putExtra("desc", result));
                this.finish();
                break;
        }
    }
}
