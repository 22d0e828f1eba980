/*
 * Shows one product, chosen by the integer "id" extra, and lets the user set a quantity, unit
 * price and note, then writes that row to the cart through SalesmanDB. onPostResume loads the
 * product and builds a spinner of its positive prices. It also clamps the order step, minimum and
 * stock, and fills the form from the existing cart row or from product defaults. Text watchers
 * keep the total and projected stock current, and in box mode they merge the box and loose-unit
 * fields into the quantity field. onClick checks the form on OK and saves it with updateCart; the
 * plus and minus buttons only edit field text, which the watchers then pick up.
 */
package ir.rallevan.salesman;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.models.QuikReport;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;

public class AddToCartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loaded in onPostResume, where its step, minimum and stock are adjusted; onClick's checks
     * read those adjusted values.
     */
    Product p = new Product();
    /**
     * Cart row being edited. It is read from the database when the product is already in the cart,
     * otherwise filled from the product; OK writes the form back into it.
     */
    Cart c = new Cart();
    SettingDB settingDB;
    /**
     * Spinner choices in the order price, price2 to price5, skipping extra prices that are not
     * positive. Spinner positions index straight into this list.
     */
    List<QuikReport> prices;
    /**
     * True when the product already had a cart row at resume time; on OK it only changes which
     * message type is shown.
     */
    boolean exist=false;
    /**
     * Currency label from the "unit" setting, padded with a space on each side so it can follow a
     * formatted amount.
     */
    String _unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_cart);
        // Finishing inside onCreate skips the later lifecycle callbacks, so onPostResume never
        // looks up product 0.
        if (getIntent().getIntExtra("id", 0) <= 0) finish();
    }

    /**
     * Setup lives here rather than in onCreate, so settings, product and cart row are read again
     * each time the screen comes back.
     */
    @Override
    protected void onPostResume() {

        settingDB = new SettingDB(this);

        SalesmanDB salesmanDB = new SalesmanDB(this);

        _unit = " "+new SettingDB(this).GetSetting("unit")+" ";

        p = salesmanDB.GetProductById(getIntent().getIntExtra("id", 0));


        // The spinner replaces the plain price label in both branches. The setting pair only
        // decides whether it can be used, which needs both flags to equal "true".
        if (settingDB.GetSetting("visitor_can_select_from_multiprice").equals("true")) {

                findViewById(R.id.txt_fi_formated).setVisibility(View.GONE);
                findViewById(R.id.lbl_fi).setVisibility(View.GONE);
                findViewById(R.id.spinner_fi).setVisibility(View.VISIBLE);
                if (settingDB.GetSetting("visitor_can_select_from_multiprice_by_pro").equals("true")){
                    findViewById(R.id.spinner_fi).setEnabled(true);
                }else{
                    findViewById(R.id.spinner_fi).setEnabled(false);
                }

        }
        else{
            findViewById(R.id.txt_fi_formated).setVisibility(View.GONE);
            findViewById(R.id.lbl_fi).setVisibility(View.GONE);
            findViewById(R.id.spinner_fi).setVisibility(View.VISIBLE);
            findViewById(R.id.spinner_fi).setEnabled(false);
        }

        // The base price is always added, even when it is zero, so position 0 always exists and
        // serves as the fallback for default_price.
        prices = new ArrayList<>(); {
            QuikReport p1 = new QuikReport();
            p1.setName(getString(R.string.price));
            p1.setPrice(p.getPrice());
            prices.add(p1);
        }
        // Extra prices are added only when positive, so positions after 0 are not fixed slots.
        // Example: with price2 zero and price3 set, position 1 holds price3.
        if (p.getPrice2()>0) {
            QuikReport p1 = new QuikReport();
            p1.setName(getString(R.string.price2));
            p1.setPrice(p.getPrice2());
            prices.add(p1);
        }
        if (p.getPrice3()>0) {
            QuikReport p1 = new QuikReport();
            p1.setName(getString(R.string.price3));
            p1.setPrice(p.getPrice3());
            prices.add(p1);
        }




        if (p.getPrice4()>0) {
            QuikReport p1 = new QuikReport();
            p1.setName(getString(R.string.price4));
            p1.setPrice(p.getPrice4());
            prices.add(p1);
        }


        if (p.getPrice5()>0) {
            QuikReport p1 = new QuikReport();
            p1.setName(getString(R.string.price5));
            p1.setPrice(p.getPrice5());
            prices.add(p1);
        }


        // When picking by product is off, every entry gets the first price's name. The spinner
        // then shows a single label, but each position still carries its own price.
        String[] prices_name = new String[prices.size()];
        for (int i = 0; i < prices.size(); i++){
            if (settingDB.GetSetting("visitor_can_select_from_multiprice_by_pro").equals("true")) {
                prices_name[i] = prices.get(i).getName();
            }
            else{
                prices_name[i] = prices.get(0).getName();
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, prices_name);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner)findViewById(R.id.spinner_fi)).setAdapter(adapter);

        // Start position comes from the "default_price" setting. A missing or non-numeric value
        // leaves 0, and an index past the end falls back to 0, so 3 with two prices becomes 0.
        int d = 0;

        try {
            d = Integer.parseInt(settingDB.GetSetting("default_price"));
        }
        catch (Exception ex){}

        if (d>=prices.size())d=0;

        ((Spinner)findViewById(R.id.spinner_fi)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picking a price writes it into the editable price field, with commas every three
            // digits. That field's watcher then refreshes the formatted label and the total.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)findViewById(R.id.txt_fi)).setText(Numbers.PriceProgress(prices.get(position).getPrice(), ",", 3));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((Spinner)findViewById(R.id.spinner_fi)).setSelection(d);


        // The description is shown only if it holds something besides spaces. It is rendered as
        // HTML under the localized heading, using the compact-mode overload on API 24 and later.
        if (!(p.getDesc().replace(" ", "").isEmpty())) {
            findViewById(R.id.lbl_desc).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) findViewById(R.id.lbl_desc)).setText(Html.fromHtml(getString(R.string.desc) + "<br/>" + p.getDesc(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView) findViewById(R.id.lbl_desc)).setText(Html.fromHtml(getString(R.string.desc) + "<br/>" + p.getDesc()));

            }
        }
        else{
            findViewById(R.id.lbl_desc).setVisibility(View.GONE);
        }

        // Limits are normalised in this order: step is at least 1, minimum is not negative, stock
        // is capped at max when max is set, then minimum and step drop to a smaller positive
        // stock. Example: up 12, min 10, stock 6 gives min 6 and up 6.
        if (p.getUp()<= 0) {
            p.setUp(1);
        }

        if (p.getMin()<= 0) {
            p.setMin(0);
        }

        if (p.getMax() > 0 && p.getStack() > p.getMax()) {
            p.setStack(p.getMax());
        }

        if (p.getStack() > 0 && p.getStack() < p.getMin()) {
            p.setMin(p.getStack());
        }

        if (p.getStack() > 0 && p.getStack() < p.getUp()) {
            p.setUp(p.getStack());
        }


        // For an existing row, the stored quantity is shown and the spinner moves to the first
        // entry whose price equals the stored price exactly. With no match, the default_price
        // selection stays.
        if (salesmanDB.isInCart(p.getId())) {
            c = new SalesmanDB(this).GetCartById(p.getId());
            ((TextView) findViewById(R.id.lbl_exist)).setText(Numbers.GetBy2(c.getSome()) + " " + getResources().getString(R.string.in_basket));

            // The "ordering" setting switches the label to its alternate string.
            if (new SettingDB(this).GetSetting("ordering").equals("true")) {
                ((TextView) findViewById(R.id.lbl_exist)).setText(Numbers.GetBy2(c.getSome()) + " " + getResources().getString(R.string.in_your_basket));
            }

            ((TextView) findViewById(R.id.lbl_exist)).setTextColor(getResources().getColor(R.color.blue));
            exist = true;
            for (int i=0;i<prices.size();i++){
                if (c.getPrice()==prices.get(i).getPrice()){
                    ((Spinner)findViewById(R.id.spinner_fi)).setSelection(i);
                    break;
                }
            }
        } else {
            // For a new row, identity fields are copied from the product, the price comes from the
            // selected spinner entry and the quantity starts at one order step.
            exist=false;
            ((TextView) findViewById(R.id.lbl_exist)).setText(getResources().getString(R.string.not_in_basket));
            if (new SettingDB(this).GetSetting("ordering").equals("true")) {
                ((TextView) findViewById(R.id.lbl_exist)).setText(getResources().getString(R.string.not_in_your_basket));
            }

            ((TextView) findViewById(R.id.lbl_exist)).setTextColor(getResources().getColor(R.color.orange));

            c.setId(p.getId());
            c.setName(p.getName());
            c.setCode(p.getCode());
            c.setPrice(prices.get(((Spinner)findViewById(R.id.spinner_fi)).getSelectedItemPosition()).getPrice());
            c.setOff(p.getOff());
            c.setDesc("");
            c.setImg(p.getImg());
            c.setSome(p.getUp());
        }

        // Box mode applies to products with more than one unit per box: quantity is entered as
        // whole boxes plus loose units, and the quantity field is disabled. Example: box 12 and
        // quantity 30 show 2 boxes and 6 units. The loose-unit row is hidden when the step equals
        // the box size.
        if (p.getBox() > 1) {
            findViewById(R.id.laybox).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_box)).setText(Numbers.GetBy2((int) (c.getSome() / p.getBox())));

            if (p.getBox() == p.getUp()) {
                findViewById(R.id.laybox_adad).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(c.getSome() % p.getBox()));
                findViewById(R.id.laybox_adad).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.txt_some).setEnabled(false);
        } else {
            findViewById(R.id.laybox).setVisibility(View.GONE);
            findViewById(R.id.txt_some).setEnabled(true);
        }


        ((TextView) findViewById(R.id.lbl_name)).setText(p.getName());

        // The info text starts with the consumer price when it is positive; the stock line below
        // is appended after a newline only if text is already there.
        if (p.getConsumer()>0){
            ((TextView) findViewById(R.id.lbl_info)).setText(getString(R.string.consumer_fi)+": "+ Numbers.PriceProgress(p.getConsumer(), ",", 3)+_unit);
        } else {
            // This runs on every resume: start empty so the stock line below is not added again.
            ((TextView) findViewById(R.id.lbl_info)).setText("");
        }

        // With stock display on, the stock goes into the info text and lbl_stack is shown to carry
        // the projected stock that CalculateTot writes.
        if (new SettingDB(this).GetSetting("show_stack").equals("true")) {
            findViewById(R.id.lbl_stack).setVisibility(View.VISIBLE);
            if (!((TextView) findViewById(R.id.lbl_info)).getText().toString().isEmpty()) {
                ((TextView) findViewById(R.id.lbl_info)).append("\n");
            }
            ((TextView) findViewById(R.id.lbl_info)).append(getString(R.string.stack) + " " + Numbers.GetBy2(p.getStack()));
        }
        else {
            findViewById(R.id.lbl_stack).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome()));
        ((TextView) findViewById(R.id.txt_desc)).setText(c.getDesc());

        // With can_change_price the raw price field is shown and editable. Otherwise it is hidden
        // behind the formatted label but still holds the value that OK parses.
        if (new SettingDB(this).GetSetting("can_change_price").equals("true")) {
            findViewById(R.id.txt_fi).setEnabled(true);
            findViewById(R.id.txt_fi).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_fi_formated).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.txt_fi).setEnabled(false);
            findViewById(R.id.txt_fi).setVisibility(View.GONE);
            findViewById(R.id.txt_fi_formated).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btn_add_to_some).setOnClickListener(this);
        findViewById(R.id.btn_remove_from_some).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_fi)).addTextChangedListener(new TextWatcher() {
            // The label is rebuilt from the field text after ChangeToEnglish and comma removal;
            // unparsable text blanks the label. The total is recalculated either way.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    ((TextView) findViewById(R.id.txt_fi_formated)).setText(Numbers.PriceProgress(Double.parseDouble(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_fi)).getText().toString()).replace(",", "")), ",", 3));
                } catch (Exception ex) {
                    ((TextView) findViewById(R.id.txt_fi_formated)).setText("");
                }
                CalculateTot();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((TextView) findViewById(R.id.txt_some)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculateTot();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Box and loose-unit listeners are attached only in box mode. Editing either field
        // rebuilds the quantity through CalculateBoxing, and the quantity watcher then updates the
        // total.
        if (p.getBox() > 1) {
            findViewById(R.id.btn_add_to_box).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_box).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_box)).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CalculateBoxing();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            findViewById(R.id.btn_add_to_adad).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_adad).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_adad)).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CalculateBoxing();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Fills the price field from the cart row after a 110 ms delay. If this runs after the
        // spinner callback, it overwrites that value, so the field ends with the row's stored
        // price.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.txt_fi)).setText(Numbers.PriceProgress(c.getPrice(), ",", 3));
            }
        }, 110);

        super.onPostResume();
    }

    /**
     * On OK the checks run in order, and the first failure shows a message and returns with the
     * screen still open. The step buttons only change field text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnOK:
                SettingDB settingDB = new SettingDB(this);
                try {
                    // An unparsable quantity becomes 0 instead of failing; 0 also passes the
                    // minimum check below.
                    c.setSome(Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString())));
                } catch (Exception ex) {
                    c.setSome(0);
                }

                // The price must parse after commas are removed and must be positive. Otherwise a
                // message is shown and nothing is saved.
                try {
                    c.setPrice(Double.parseDouble(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_fi)).getText().toString().replace(",", ""))));
                } catch (Exception ex) {
                    Globals.ShowMessage(this, "قیمت را بررسی کنید", 0, Toast.LENGTH_SHORT);
                    return;
                }


                if (c.getPrice() <= 0) {
                    Globals.ShowMessage(this, "قیمت را بررسی کنید", 0, Toast.LENGTH_SHORT);
                    return;
                }

                // Unless can_manfi is "true", the quantity may not exceed stock. Stock was already
                // capped at max in onPostResume.
                if (!settingDB.GetSetting("can_manfi").equals("true")) {
                    if (c.getSome() > p.getStack()) {
                        Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + p.getStack() + " میباشد.", 0, Toast.LENGTH_SHORT);
                        return;
                    }
                }


                // Quantity must be a multiple of the order step; snap to the nearest one
                if (p.getUp() > 1) {
                    // Snapping rewrites the field and returns, so the user must press OK again.
                    // Example: step 6 and quantity 14 leave 2, below 3, so the field becomes 12.
                    // Quantity 16 leaves 4 and becomes 18.
                    float rem = c.getSome() % p.getUp();
                    if (rem != 0) {
                        if (rem < (p.getUp() / 2f)) {
                            ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome() - rem));
                        } else {
                            ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(c.getSome() + (p.getUp() - rem)));
                        }
                        Globals.ShowMessage(this, "تعداد کالا باید مضربی از " + p.getUp() + " باشد.", 0, Toast.LENGTH_SHORT);
                        return;
                    }
                }


                // The minimum applies only to positive quantities, so 0 still gets past it.
                if (c.getSome() > 0 && p.getMin() > c.getSome()) {
                    Globals.ShowMessage(this, "حداقل سفارش از این کالا " + p.getMin() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    return;
                }

                if (p.getMax() > 0 && c.getSome() > p.getMax()) {
                    Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + p.getMax() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    return;
                }

                c.setDesc(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_desc)).getText().toString()));


                SalesmanDB salesmanDB = new SalesmanDB(this);

                // updateCart runs for every quantity that got past the checks, including 0. The
                // message type that follows is 3 for zero or less, 2 when the row already existed
                // and 1 otherwise.
                salesmanDB.updateCart(c);

                if (c.getSome() <=0) {
                    Globals.ShowMessage(this, "کالا از سبد خرید حذف شد.", 3, Toast.LENGTH_SHORT);
                }
                else if (exist)
                {

                    Globals.ShowMessage(this, "سبد خرید ویرایش شد.", 2, Toast.LENGTH_SHORT);
                }
                else
                {

                    Globals.ShowMessage(this, "کالا به سبد خرید اضافه شد.", 1, Toast.LENGTH_SHORT);
                }
                finish();
                break;
            case R.id.btn_add_to_some:
                ChangeSome(1);
                break;
            case R.id.btn_remove_from_some:
                ChangeSome(-1);
                break;

            case R.id.btn_add_to_box:
                ChangeBox(1);
                break;
            case R.id.btn_remove_from_box:
                ChangeBox(-1);
                break;

            case R.id.btn_add_to_adad:
                ChangeAdad(1);
                break;
            case R.id.btn_remove_from_adad:
                ChangeAdad(-1);
                break;
        }
    }

    /**
     * Total is quantity times price, each 0 when its field does not parse; the price is read
     * through Numbers.PriceGet. The stock label shows stock minus quantity, so stock 20 and
     * quantity 5 show 15, and it goes negative past stock.
     */
    private void CalculateTot(){
        float some = 0 ;
        double fi = 0;
        try {
            some = Float.parseFloat(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_some)).getText().toString()));
        }
        catch (Exception ex){}

        try {
            fi = Numbers.PriceGet(((TextView)findViewById(R.id.txt_fi)).getText().toString());
        }
        catch (Exception ex){}


        double tot = fi * some;

        ((TextView)findViewById(R.id.txttot)).setText(Numbers.PriceProgress(tot, ",", 3)+_unit);

        ((TextView)findViewById(R.id.lbl_stack)).setText(getString(R.string.new_stack)+" "+Numbers.GetBy2(p.getStack()-some));

    }

    /**
     * Quantity is boxes times box size plus loose units, each 0 when its field is not a whole
     * number; for example 2 boxes of 12 plus 6 gives 30. Writing the quantity field fires its
     * watcher and so recalculates the total.
     */
    private void CalculateBoxing(){
        int box = 0;
        int adad = 0;
        try {
            box =Integer.parseInt(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_box)).getText().toString()));
        }        catch (Exception ex){}
        try {
            adad = Integer.parseInt(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_adad)).getText().toString()));
        }        catch (Exception ex){}

        float some = (box*p.getBox()) + adad;

        ((TextView)findViewById(R.id.txt_some)).setText(Numbers.GetBy2(some));

    }

    /**
     * Moves the quantity by one order step in the direction of v, starting from 0 when the field
     * does not parse.
     */
    private void ChangeSome(int v){
        float s = 0;
        try {
            s =Float.parseFloat(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_some)).getText().toString()));
        }        catch (Exception ex){}
        s = s +( p.getUp()*v);
        ((TextView)findViewById(R.id.txt_some)).setText(Numbers.GetBy2(s));
    }
    /**
     * Changes the box count by v as text; the box field's watcher turns it into a quantity.
     */
    private void ChangeBox(int v){
        float box = 0;
        try {
            box =Float.parseFloat(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_box)).getText().toString()));
        }        catch (Exception ex){}
        box = box+v;
        ((TextView)findViewById(R.id.txt_box)).setText(Numbers.GetBy2(box));
    }
    /**
     * Changes the loose-unit count by v; as with boxes, the watcher rebuilds the quantity.
     */
    private void ChangeAdad(int v){
        float adad = 0;
        try {
            adad = Float.parseFloat(Numbers.ChangeToEnglish(((TextView)findViewById(R.id.txt_adad)).getText().toString()));
        }        catch (Exception ex){}
        adad = adad+v;
        ((TextView)findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(adad));
    }


}
