/*
 * Edits one row of the sales order. It takes a product id, and for a row already in the order also
 * its row id, price, discount, quantity and note, from the launching intent, loads the product,
 * and lets the user change quantity, unit price and note. Each resume reloads the product, adjusts
 * its step, minimum and stock limits against each other, and refills the screen. Text watchers
 * then keep the total, the remaining stock and, for boxed products, the quantity in step with the
 * fields. OK checks the entries against the price, stock, step, minimum and maximum rules and
 * hands the row back through shared Constants fields before closing.
 */
package ir.rallevan.salesman;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

public class EditOrderRowActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Empty until onPostResume loads the real product; its up value (the quantity step), min, max,
     * stack and box drive the checks, the buttons and the box fields.
     */
    Product product = new Product();
    /**
     * The row that OK hands back; its id stays 0 for a product that is not yet in the order.
     */
    EditOrderDetail orderDetail = new EditOrderDetail();
    /**
     * The unit setting with a leading space, appended to the total and the consumer price.
     */
    String _unit;
    boolean exist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_row);
        // Either a row id or a product id must be positive; with neither there is nothing to edit,
        // so the screen closes.
        if (getIntent().getIntExtra("id", 0) <= 0 && getIntent().getIntExtra("pid", 0) <= 0) {
            finish();
        }
        // A row of the order has its row id; a product just added to it has none yet.
        exist = getIntent().getIntExtra("id", 0) > 0;
    }

    @Override
    protected void onPostResume() {
        // Runs on every return to the screen, so the product and the row are rebuilt from the
        // intent each time, and the fields are refilled from those values.
        SalesmanDB DB = new SalesmanDB(this);
        SettingDB SDB = new SettingDB(this);
        _unit = " " + SDB.GetSetting("unit");
        product = DB.GetProductById(getIntent().getIntExtra("pid", 0));
        // A step of 0 or less becomes 1, so ChangeSome always moves the quantity and the multiple
        // check on OK has a divisor.
        if (product.getUp() <= 0)
            product.setUp(1f);
        if (product.getMin() <= 0)
            product.setMin(0f);
        // Stock is first capped at a positive maximum; then a smaller positive stock lowers the
        // minimum and the step. Example: max 10, stock 4, min 6, step 6 become stock 4, min 4,
        // step 4. Without this, when stock may not be exceeded, no quantity could pass both the
        // stock and the minimum checks on OK.
        if (product.getMax() > 0 && product.getStack() > product.getMax())
            product.setStack(product.getMax());
        if (product.getStack() > 0 && product.getStack() < product.getMin())
            product.setMin(product.getStack());
        if (product.getStack() > 0 && product.getStack() < product.getUp())
            product.setUp(product.getStack());
        orderDetail.setId(getIntent().getIntExtra("id", 0));
        orderDetail.setP_id(product.getId());
        orderDetail.setName(product.getName());
        orderDetail.setCode(product.getCode());
        // Values passed by the caller take priority; the product's own price and discount are the
        // defaults, and a new product starts at one step.
        orderDetail.setPrice(getIntent().getDoubleExtra("price", product.getPrice()));
        orderDetail.setOff(getIntent().getDoubleExtra("off", product.getOff()));
        orderDetail.setDesc(getIntent().getStringExtra("desc"));
        orderDetail.setImg(product.getImg());
        orderDetail.setSome(getIntent().getFloatExtra("some", product.getUp()));
        // Boxed products are entered as whole boxes plus loose units, and txt_some is disabled
        // because CalculateBoxing fills it. Example: box 12, quantity 30 shows 2 boxes (the cast
        // drops the fraction of 2.5) and 6 units.
        if (product.getBox() > 1) {
            findViewById(R.id.laybox).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_box)).setText(Numbers.GetBy2((int) (orderDetail.getSome() / product.getBox())));
            // When the step is exactly one box, only the box count is shown.
            if (product.getBox() == product.getUp())
                findViewById(R.id.laybox_adad).setVisibility(View.GONE);
            else {
                ((TextView) findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(orderDetail.getSome() % product.getBox()));
                findViewById(R.id.laybox_adad).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.txt_some).setEnabled(false);
        } else {
            findViewById(R.id.laybox).setVisibility(View.GONE);
            findViewById(R.id.txt_some).setEnabled(true);
        }
        ((TextView) findViewById(R.id.lbl_name)).setText(product.getName());
        if (product.getConsumer() > 0)
            ((TextView) findViewById(R.id.lbl_info)).setText(getString(R.string.consumer_fi) + ": " + Numbers.PriceProgress(product.getConsumer(), ",", 3) + _unit);
        else // This runs on every resume: start empty so the stock line below is not added again.
            ((TextView) findViewById(R.id.lbl_info)).setText("");
        // With show_stack on, the stock is added to the info text and lbl_stack is shown;
        // CalculateTot then fills it with the stock left after this quantity.
        if (SDB.GetSetting("show_stack").equals("true")) {
            findViewById(R.id.lbl_stack).setVisibility(View.VISIBLE);
            if (((TextView) findViewById(R.id.lbl_info)).getText().toString().length() > 0)
                ((TextView) findViewById(R.id.lbl_info)).append("\n");
            ((TextView) findViewById(R.id.lbl_info)).append(getString(R.string.stack) + " " + Numbers.GetBy2(product.getStack()));
        } else
            findViewById(R.id.lbl_stack).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(orderDetail.getSome()));
        ((TextView) findViewById(R.id.txt_desc)).setText(orderDetail.getDesc());
        // Only the can_change_price setting makes the unit price editable; otherwise the row keeps
        // the price it was given.
        if (SDB.GetSetting("can_change_price").equals("true"))
            findViewById(R.id.txt_fi).setEnabled(true);
        else
            findViewById(R.id.txt_fi).setEnabled(false);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btn_add_to_some).setOnClickListener(this);
        findViewById(R.id.btn_remove_from_some).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_fi)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the typed price with separators; text that does not parse, such as an
                // empty field, clears the formatted copy, and the total is recomputed either way.
                try {
                    ((TextView) findViewById(R.id.txt_fi_formated)).setText(Numbers.PriceProgress(Double.parseDouble(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_fi)).getText().toString()).replace(",", "")), ",", 3));
                } catch (Exception ex) {
                    ((TextView) findViewById(R.id.txt_fi_formated)).setText("");
                }
                CalculateTot();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((TextView) findViewById(R.id.txt_some)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any quantity change, whether typed, made by the step buttons or written by
                // CalculateBoxing, refreshes the total and the remaining stock.
                CalculateTot();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Box and unit buttons and watchers are wired only for boxed products; each box or unit
        // edit rebuilds the quantity through CalculateBoxing.
        if (product.getBox() > 1) {
            findViewById(R.id.btn_add_to_box).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_box).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_box)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CalculateBoxing();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            findViewById(R.id.btn_add_to_adad).setOnClickListener(this);
            findViewById(R.id.btn_remove_from_adad).setOnClickListener(this);
            ((TextView) findViewById(R.id.txt_adad)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CalculateBoxing();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        ((TextView) findViewById(R.id.txt_fi)).setText(Numbers.PriceProgress(orderDetail.getPrice(), ",", 3));
        // By now the price has been written into txt_fi after its watcher was attached, so the
        // formatted price, total and remaining stock are already filled in.
        super.onPostResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK validates in order: quantity, price, stock, step, minimum, maximum. Any failure
            // shows a message and returns, so the screen stays open for correction.
            case R.id.btnOK:
                SettingDB SDB = new SettingDB(this);
                try {
                    // Unreadable or negative quantities count as 0, which the end of this branch
                    // reports as a removal rather than rejecting.
                    orderDetail.setSome(Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString())));
                } catch (Exception ex) {
                    orderDetail.setSome(0);
                }
                if (orderDetail.getSome() <= 0)
                    orderDetail.setSome(0);
                try {
                    // Separators are stripped before parsing; an unreadable price, or one of 0 or
                    // less, stops the save.
                    orderDetail.setPrice(Double.parseDouble(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_fi)).getText().toString().replace(",", ""))));
                } catch (Exception ex) {
                    Globals.ShowMessage(this, "قیمت را بررسی کنید", 0, Toast.LENGTH_SHORT);
                    return;
                }
                if (orderDetail.getPrice() <= 0) {
                    Globals.ShowMessage(this, "قیمت را بررسی کنید", 0, Toast.LENGTH_SHORT);
                    return;
                }
                // Unless the can_manfi setting is "true", the quantity cannot exceed the stock.
                if (!SDB.GetSetting("can_manfi").equals("true")) { // inanbar nadare
                    if (orderDetail.getSome() > product.getStack()) {
                        Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + product.getStack() + " میباشد.", 0, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // A quantity that is not a multiple of the step is rounded to the nearest multiple
                // and written back, and the user must press OK again. Example: step 6 and quantity
                // 10 leave 4, at least half a step, so 12 is set; quantity 8 leaves 2, so 6 is
                // set.
                if (product.getUp() > 1) {
                    float f = orderDetail.getSome() % product.getUp();
                    if (f != 0) {
                        if (f < product.getUp() / 2)
                            ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(orderDetail.getSome() - f));
                        else
                            ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(orderDetail.getSome() + (product.getUp() - f)));
                        Globals.ShowMessage(this, "تعداد کالا باید مضربی از " + product.getUp() + " باشد.", 0, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // A quantity of 0 skips the minimum check, so a row can be cleared even when the
                // product has a minimum.
                if (orderDetail.getSome() > 0 && product.getMin() > orderDetail.getSome()) {
                    Globals.ShowMessage(this, "حداقل سفارش از این کالا " + product.getMin() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    return;
                }
                // A maximum of 0 or less means there is no upper limit.
                if (product.getMax() > 0 && orderDetail.getSome() > product.getMax()) {
                    Globals.ShowMessage(this, "حداکثر سفارش از این کالا " + product.getMax() + " میباشد.", 0, Toast.LENGTH_SHORT);
                    return;
                }
                orderDetail.setDesc(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_desc)).getText().toString()));
                // The row is passed back through the static rowEdited flag and tempEditRow rather
                // than through an activity result.
                Constants.rowEdited = true;
                Constants.tempEditRow = orderDetail;
                // The message type and text follow the outcome: removal for quantity 0, editing
                // for a row that already existed, adding for a new product.
                if (orderDetail.getSome() <= 0) {
                    Globals.ShowMessage(this, "کالا از سبد خرید حذف شد.", 3, Toast.LENGTH_SHORT);
                } else {
                    if (exist)
                        Globals.ShowMessage(this, "سبد خرید ویرایش شد.", 2, Toast.LENGTH_SHORT);
                    else
                        Globals.ShowMessage(this, "کالا به سبد خرید اضافه شد.", 1, Toast.LENGTH_SHORT);
                }
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            // The minus and plus buttons move the quantity by one step, or the box and unit counts
            // by one.
            case R.id.btn_remove_from_some:
                ChangeSome(-1);
                break;
            case R.id.btn_remove_from_box:
                ChangeBox(-1);
                break;
            case R.id.btn_remove_from_adad:
                ChangeAdad(-1);
                break;
            case R.id.btn_add_to_some:
                ChangeSome(1);
                break;
            case R.id.btn_add_to_box:
                ChangeBox(1);
                break;
            case R.id.btn_add_to_adad:
                ChangeAdad(1);
                break;
        }
    }

    /**
     * Total is quantity times unit price, with an unreadable field counted as 0. Example: quantity
     * 3 at price 1500 gives 4500, shown with separators and the unit. lbl_stack shows the stock
     * minus the quantity, which can go below zero.
     */
    private void CalculateTot() {
        float some = 0;
        try {
            some = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString()));
        } catch (Exception ex) {
        }
        double price = 0;
        try {
            price = Numbers.PriceGet(((TextView) findViewById(R.id.txt_fi)).getText().toString());
        } catch (Exception ex) {
        }
        price = some * price;
        ((TextView) findViewById(R.id.txttot)).setText(Numbers.PriceProgress(price, ",", 3) + _unit);
        ((TextView) findViewById(R.id.lbl_stack)).setText(getString(R.string.new_stack) + " " + Numbers.GetBy2(product.getStack() - some));
    }

    /**
     * Rebuilds the quantity from whole boxes and loose units, and writing txt_some then triggers
     * CalculateTot. Example: 2 boxes of 12 plus 6 units gives 30. Each field must hold an integer,
     * otherwise it counts as 0.
     */
    private void CalculateBoxing() {
        int box = 0, adad = 0;
        try {
            box = Integer.parseInt(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_box)).getText().toString()));
        } catch (Exception ex) {
        }
        try {
            adad = Integer.parseInt(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_adad)).getText().toString()));
        } catch (Exception ex) {
        }
        float some = (box * product.getBox()) + adad;
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(some));
    }

    /**
     * Moves the quantity by one step. Example: with step 6, 12 becomes 18 or 6. The result can
     * fall below zero; OK then treats it as 0.
     */
    private void ChangeSome(int count) {
        float some = 0;
        try {
            some = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_some)).getText().toString()));
        } catch (Exception ex) {
        }
        some += (product.getUp() * count);
        ((TextView) findViewById(R.id.txt_some)).setText(Numbers.GetBy2(some));
    }

    /**
     * Moves the box count by one; writing the field fires its watcher, which updates the quantity.
     */
    private void ChangeBox(int count) {
        float box = 0;
        try {
            box = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_box)).getText().toString()));
        } catch (Exception ex) {
        }
        box += (1 * count);
        ((TextView) findViewById(R.id.txt_box)).setText(Numbers.GetBy2(box));
    }

    /**
     * Moves the loose unit count by one, which again recomputes the quantity through
     * CalculateBoxing.
     */
    private void ChangeAdad(int count) {
        float adad = 0;
        try {
            adad = Float.parseFloat(Numbers.ChangeToEnglish(((TextView) findViewById(R.id.txt_adad)).getText().toString()));
        } catch (Exception ex) {
        }
        adad += (1 * count);
        ((TextView) findViewById(R.id.txt_adad)).setText(Numbers.GetBy2(adad));
    }
}
