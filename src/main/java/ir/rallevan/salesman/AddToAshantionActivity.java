/*
 * Lets the user set how much of one product goes into the ashantion cart, then saves it. onCreate
 * checks that the intent carries a positive product id and reads the unit setting. onPostResume
 * loads the product, clamps its limits to the stock, and either loads the existing ashantion cart
 * entry or builds a new one with price 0. Plus and minus buttons and text watchers keep the
 * quantity field in step with the box and adad fields. OK checks the quantity against the stock,
 * step, minimum and maximum before writing the entry with updateCartAshantion and closing.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

public class AddToAshantionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Unit name from settings, with a leading space so it can be appended straight after a
     * formatted price.
     */
    String _unit;
    /**
     * Product being edited; it is reloaded from SalesmanDB on every resume, so limits changed in
     * onPostResume are not persisted.
     */
    Product p = new Product();
    /**
     * Cart entry that OK writes back; its quantity is taken from txt_some at the moment OK is
     * pressed.
     */
    Cart c = new Cart();
    /**
     * True when the product was already in the ashantion cart on resume; it only picks which
     * success message OK shows.
     */
    boolean exist =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_ashantion);

        // finish() does not return, so the rest of onCreate still runs for a missing or
        // non-positive id.
        if (getIntent().getIntExtra("id", 0) <= 0) finish();
        _unit = " "+new SettingDB(this).GetSetting("unit");

    }

    @Override
    protected void onPostResume() {

        ImageView warehouse = findViewById(R.id.img_ashantion_start) ;
        warehouse.setImageTintList(ColorStateList.valueOf(Color.parseColor(new SettingDB(this).GetSetting("color"))));
        SalesmanDB db = new SalesmanDB(this);
        p = db.GetProductById(getIntent().getIntExtra("id", 0));
        p.setUp((float) 1);
        p.setMin((float) 0);
        // A positive max caps the stock, e.g. max 10 and stock 15 leave stack at 10, so the later
        // stock check also enforces the max.
        if (p.getMax() > 0 && p.getStack() > p.getMax()) p.setStack(p.getMax());
        if (p.getStack() > 0 && p.getStack() < p.getMin()) p.setMin(p.getStack());
        // A fractional positive stock below the step becomes the step, e.g. stack 0.5 gives up
        // 0.5, so one press of plus cannot overshoot it.
        if (p.getStack() > 0 && p.getStack() < p.getUp()) p.setUp(p.getStack());

        // An existing entry keeps its saved quantity; a new entry starts at one step with a zero
        // price and the ashantion description.
        if (db.isInCartAshantion(p.getId())){
            c = new SalesmanDB(this).GetCartAshantionById(p.getId());
            ((TextView) findViewById(R.id.lbl_exist)).setText(Numbers.GetBy2(c.getSome()) + " " + getResources().getString(R.string.in_ashantion));
            ((TextView) findViewById(R.id.lbl_exist)).setTextColor(getResources().getColor(R.color.blue));
            exist = true;
        }else {
            exist = false;
            ((TextView) findViewById(R.id.lbl_exist)).setText(getResources().getString(R.string.not_in_ashantion));
            ((TextView) findViewById(R.id.lbl_exist)).setTextColor(getResources().getColor(R.color.orange));
            c.setId(p.getId());
            c.setName(p.getName());
            c.setCode(p.getCode());
            c.setPrice((double) 0);
            c.setOff(c.getOff());
            c.setDesc(getString(R.string.ashantion));
            c.setImg(p.getImg());
            c.setSome(p.getUp());
        }
        // With more than one unit per box, the quantity is split into whole boxes and the
        // remainder, e.g. some 25 and box 12 show 2 boxes and 1 adad.
        if (p.getBox() > 1){
            findViewById(R.id.laybox).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_box)).setText(Numbers.GetBy2((int) (c.getSome() / p.getBox())));
            if (p.getBox() == p.getUp()) findViewById(R.id.laybox_adad).setVisibility(View.GONE);
            else {
                ((TextView) findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(c.getSome() % p.getBox()));
                findViewById(R.id.laybox_adad).setVisibility(View.VISIBLE);
            }
            // The quantity field is read-only here and is rebuilt by CalculateBoxing from the box
            // and adad fields.
            findViewById(R.id.txt_some).setEnabled(false);
        }else {
            findViewById(R.id.laybox).setVisibility(View.GONE);
            findViewById(R.id.txt_some).setEnabled(true);
        }
        ((TextView) findViewById(R.id.lbl_name)).setText(p.getName());
        // The consumer price line is set only when it is positive; otherwise lbl_info keeps its
        // layout text.
        if (p.getConsumer() > 0) ((TextView) findViewById(R.id.lbl_info)).setText(getString(R.string.consumer_fi) + ": " + Numbers.PriceProgress(p.getConsumer(), ",", 3)+_unit);

        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome()));
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btn_add_to_some).setOnClickListener(this);
        findViewById(R.id.btn_remove_from_some).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_some)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CalculateTot();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The box and adad controls are wired only when the product is sold in boxes, matching the
        // visibility set above.
        if (p.getBox() > 1) {
            findViewById(R.id.btn_add_to_box).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_box).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_box)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    CalculateBoxing();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            findViewById(R.id.btn_add_to_adad).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_adad).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_adad)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    CalculateBoxing();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        super.onPostResume();

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnCancel: finish(); break;
            case R.id.btnOK:
                // The stock check is skipped only when the can_manfi setting is exactly "true".
                SettingDB db = new SettingDB(this);
                try {
                    // Text that does not parse after digit conversion counts as 0, which the save
                    // path treats as removal.
                    c.setSome(Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString())));
                }catch (Exception ex){c.setSome((float) 0);}
                // Over the stock, a message with the stock is shown and the activity stays open.
                if (!db.GetSetting("can_manfi").equals("true") && c.getSome() > p.getStack()){Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + p.getStack() + " میباشد.", 0, Toast.LENGTH_SHORT);}
                else {
                    // A quantity off the step is rounded to the nearest multiple in the field but
                    // not saved, e.g. up 6 and some 10 give v 4, which is not below 3, so the
                    // field becomes 12; the user must press OK again.
                    if (p.getUp() > 1 && c.getSome() % p.getUp() != 0) {
                        float v = c.getSome() % p.getUp();
                        if  (v < p.getUp() / 2) ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome() - v));
                        else ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome() + (p.getUp() - v)));
                        Globals.ShowMessage(this, "تعداد کالا باید مضربی از " + p.getUp() + " باشد.", 0, Toast.LENGTH_SHORT);
                    } else if (c.getSome() > 0 && p.getMin() > c.getSome())
                        Globals.ShowMessage(this, "حداقل سفارش از این کالا " + p.getMin() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    else if (p.getMax() > 0 && c.getSome() > p.getMax())
                        Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + p.getMax() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    else {
                        // The entry is written even for a zero quantity; the message then reports
                        // removal, otherwise an edit or an addition depending on exist.
                        new SalesmanDB(this).updateCartAshantion(c);
                        if (c.getSome() <= 0) Globals.ShowMessage(this, "کالا از سبد اشانتیون حذف شد.", 3, Toast.LENGTH_SHORT);
                        else if(exist)Globals.ShowMessage(this, "سبد اشانتیون ویرایش شد.", 2, Toast.LENGTH_SHORT);
                        else Globals.ShowMessage(this, "کالا به سبد اشانتیون اضافه شد.", 1, Toast.LENGTH_SHORT);
                        finish();
                    }
                }
                break;
            // Each plus or minus button moves its field by one step in the given direction.
            case R.id.btn_add_to_some: ChangeSome(1); break;
            case R.id.btn_remove_from_some: ChangeSome(-1); break;
            case R.id.btn_add_to_box: ChangeBox(1); break;
            case R.id.btn_remove_from_box: ChangeBox(-1); break;
            case R.id.btn_add_to_adad: ChangeAdad(1); break;
            case R.id.btn_remove_from_adad: ChangeAdad(-1); break;
        }
    }
    private void CalculateTot(){
        float some;
        try {some = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString()));}catch (Exception ex){}
        double tot;
        try {tot = Numbers.PriceGet(((TextView) findViewById(R.id.txt_fi)).getText().toString()).doubleValue();}catch (Exception ex){}

    }
    private void CalculateBoxing(){
        int box = 0;
        int adad = 0;
        try {box = Integer.parseInt(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_box)).getText().toString()));}catch (Exception ex){}
        try {adad = Integer.parseInt(((TextView) findViewById(R.id.txt_adad)).getText().toString());}catch (Exception ex){}
        // Total quantity is whole boxes times units per box plus loose units, e.g. 2 boxes of 12
        // and 3 adad give 27; unparseable fields count as 0.
        float s = box * p.getBox() + adad;
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(s));
    }
    /**
     * Moves the quantity by one step of p.getUp() in direction s, starting from 0 if the field
     * does not parse.
     */
    private void ChangeSome(int s){
        float some = 0;
        try {some = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString()));}catch (Exception ex){}
        some += (p.getUp() * s);
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(some));
    }
    /**
     * Moves the box count by one; the txt_box watcher then recomputes txt_some.
     */
    private void ChangeBox(int s){
        float box = 0;
        try {box = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_box)).getText().toString()));}catch (Exception ex){}
        box += (1 * s);
        ((TextView) findViewById(R.id.txt_box)).setText(Numbers.GetBy2(box));
    }
    /**
     * Moves the loose-unit count by one; the txt_adad watcher then recomputes txt_some.
     */
    private void ChangeAdad(int s){
        float adad = 0;
        try {adad = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_adad)).getText().toString()));}catch (Exception ex){}
        adad += (1 * s);
        ((TextView) findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(adad));
    }
}
