/*
 * Shows a single order fetched from the server for a driver: a date, customer details, a
 * description rendered from HTML and the item lines in a list. From here the user can edit,
 * cancel, share, print and pay the order. GetData overwrites the shared header and detail fields,
 * and the share, print and payment actions later read them, so those actions use whatever the last
 * successful fetch returned. Edit, cancel, payment and payment retry each go through their own
 * result launcher, and only a RESULT_OK return moves the flow on. A payment goes from the pay icon
 * to PaymentActivity, then SetOrderPay posts it, and any failure offers a retry that resends the
 * same stored values.
 */
package ir.rallevan.salesman;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.OrderDetailAdapter;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.OrderResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.GenetarePDF;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.PermissionManagerAmatis;
import ir.rallevan.salesman.mtools.SettingDB;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the three custom toolbar icons and the two collapse buttons, and
 * onClick routes each one by its view id.
 */
public class OrderSingleDriverActivity extends AppCompatActivity implements View.OnClickListener{

    SwipeRefreshLayout refreshLayout;
    /**
     * Order id taken from the launching intent; it is passed to every server call and to every
     * child activity this screen opens.
     */
    int id=0;
    /**
     * Starts as an empty Visit, so menu actions used before the first successful fetch read its
     * default values; each successful fetch replaces it whole.
     */
    Visit header=new Visit();
    List<Cart> detail =new ArrayList<>();
    /**
     * Guard so prepare runs only once even though both onCreate and onPostResume call it; running
     * it twice would add a second custom view to the toolbar.
     */
    boolean prepared=false;
    /**
     * refid, description, payed_amount and type are filled by the pay launcher and read by
     * SetOrderPay, and they are kept as fields so a retry through again resends exactly the same
     * payment.
     */
    String refid ="";
    String description ="";
    double payed_amount=0;
    int type=0;
    /**
     * Set from intent extras so the pay or print step can fire by itself after a successful load;
     * GetData clears each flag once it has been used.
     */
    boolean auto_print=false,auto_pay=false;

    /**
     * Result launchers are created as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED; this one sends the cancel request only if the
     * confirmation screen returns RESULT_OK.
     */
    ActivityResultLauncher<Intent> CancelOrder=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode()==Activity.RESULT_OK)
                {
                    CancelOrder();
                }
            });
    /**
     * After an edit screen returns RESULT_OK the order is fetched again, so the header, item lines
     * and payable amount reflect the changes.
     */
    ActivityResultLauncher<Intent> edit=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode()==Activity.RESULT_OK)
                {
                  GetData();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_order_single);
        // An id of zero or below means no order was given; finish only schedules closing, so
        // prepare and GetData below still run.
        id=getIntent().getIntExtra("id",0);
        if (id<=0)finish();
        auto_print=getIntent().getBooleanExtra("auto_print",false);
        auto_pay=getIntent().getBooleanExtra("auto_pay",false);

        prepare();
        GetData();
    }

    @Override
    protected void onPostResume() {
        // The prepared flag makes this a no-op after the first call from onCreate.
        prepare();
        super.onPostResume();
    }

    private void prepare() {
        if (prepared)return;
        prepared=true;
        // Applies the Persian locale's layout direction to the resource configuration, giving
        // right-to-left layout.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Builds a custom toolbar layout and adds it inside the Toolbar, then clears the built-in
        // title so only the custom title text shows; icon one is edit, two is pay and three is
        // print, matching the cases in onClick.
        View toolbarView = getLayoutInflater().inflate(R.layout.toolbar_default, null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ((TextView)toolbarView.findViewById(R.id.toolbar_title)).setText(R.string.order);
        toolbar.addView(toolbarView);
        toolbarView.findViewById(R.id.toolbar_one).setOnClickListener(this);
        toolbarView.findViewById(R.id.toolbar_two).setOnClickListener(this);
        toolbarView.findViewById(R.id.toolbar_three).setOnClickListener(this);
        toolbarView.findViewById(R.id.toolbar_one).setVisibility(View.VISIBLE);
        toolbarView.findViewById(R.id.toolbar_three).setVisibility(View.VISIBLE);
        ((ImageView)toolbarView.findViewById(R.id.toolbar_three)).setImageDrawable(
                getDrawable(R.drawable.ic_round_local_printshop_24));
        ((ImageView)toolbarView.findViewById(R.id.toolbar_two)).setImageDrawable(
                getDrawable(R.drawable.ic_round_payment_24));
        ((ImageView)toolbarView.findViewById(R.id.toolbar_one)).setImageDrawable(
                getDrawable(R.drawable.ic_round_edit_24));

        // The stored theme color is read once and reused for the action bar, the two collapse
        // buttons and the background; Color.parseColor throws IllegalArgumentException if the
        // setting is not a valid color string.
        String color=new SettingDB(this).GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((ImageView)findViewById(R.id.btn_hide_cus_info)).setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((ImageView)findViewById(R.id.btn_hide_order_desc)).setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));

        Globals.PrepareActivity(this, color, findViewById(R.id.backGrnd), null, null);
        refreshLayout=findViewById(R.id.refresh);
        findViewById(R.id.btn_hide_cus_info).setOnClickListener(this);
        findViewById(R.id.btn_hide_order_desc).setOnClickListener(this);

        // Pull-to-refresh simply repeats the server fetch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            case R.id.mnu_share_order_brief:

                // The shared text is the saved name setting, the customer name and the description
                // as currently shown in the view, that is, the rendered text from the last fetch.
                SettingDB settingDB=new SettingDB(this);
                String text=settingDB.GetSetting("name")+"\n"+
                        header.getCus_name()+" "+getString(R.string.daear)+":\n"+
                        ((TextView)findViewById(R.id.txt_desc)).getText().toString();
                Globals.ShareText(this,text,"","");
                return true;
            case R.id.mnu_print_order:
                try{
                    // The PDF is built only when the storage permission check returns true; a
                    // FileNotFoundException is only printed, and the item still counts as handled.
                    if(PermissionManagerAmatis.CheckStoragePermission(this, true)) {
                        GenetarePDF.createPDForder(this,
                                getString(R.string.sell_order),
                                "order_",
                                header.getId(),
                                header.getEndDate(),
                                header.getCus_name(),
                                header.getTell(),
                                header.getAddress(),
                                header.getVis_name(),
                                detail,
                                header.getTotal(),
                                header.getOff(),
                                header.getExtra(),
                                header.getExtra_tag(),
                                header.getCm());
                    }
                }
                catch (FileNotFoundException e)
                {e.printStackTrace();
                }
                return true;
            case R.id.mnu_print_invoice:
                try{
                    if(PermissionManagerAmatis.CheckStoragePermission(this, true)) {
                        // Identical to the order PDF except for the title string and the
                        // "invoice_" file prefix.
                        GenetarePDF.createPDForder(this,
                                getString(R.string.sell_invoice),
                                "invoice_",
                                header.getId(),
                                header.getEndDate(),
                                header.getCus_name(),
                                header.getTell(),
                                header.getAddress(),
                                header.getVis_name(),
                                detail,
                                header.getTotal(),
                                header.getOff(),
                                header.getExtra(),
                                header.getExtra_tag(),
                                header.getCm());
                    }
                }
                catch (FileNotFoundException e)
                {e.printStackTrace();}
                return true;
            case R.id.mnu_pay:
                // The menu pay item reuses the pay icon's click handler, so both go through the
                // same order-state and remaining-amount checks.
                findViewById(R.id.toolbar_two).callOnClick();
                return true;
            case R.id.mnu_edit:
                edit.launch(new Intent(this,OrderSingleForEditActivity.class)
                        .putExtra("id",id)
                );
                return true;
            case R.id.mnu_cancel:
                String title=getString(R.string.cancel_order);
                String ques=getString(R.string.confirm_cancel_order);
                // Cancelling needs a confirmation screen first, and the CancelOrder launcher sends
                // the request only on RESULT_OK.
                CancelOrder.launch(new Intent(this, ConfirmationActivity.class)
                        .putExtra("title", title)
                        .putExtra("ques", ques));
                return true;
            case R.id.mnu_fish_print_order:
                startActivity(new Intent(this, PrintOrderByHtmlToBitmap.class)
                        .putExtra("id",id));
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are hidden by position, so these indices depend on the item order in the menu
        // resource. The edit icon made visible in prepare is hidden here, while menu item 1 and
        // the pay icon end up visible on both branches of the pos check.
        getMenuInflater().inflate(R.menu.order_menu, menu);
        menu.getItem(0).setVisible(false);
        menu.getItem(7).setVisible(false);
        findViewById(R.id.toolbar_one).setVisibility(View.GONE);
        if (new SettingDB(this).GetSetting("pos").equals("true"))
        {
            menu.getItem(1).setVisible(true);
            findViewById(R.id.toolbar_two).setVisibility(View.VISIBLE);
        }
        else
        {menu.getItem(1).setVisible(true);
            findViewById(R.id.toolbar_two).setVisibility(View.VISIBLE);}
        return true;
    }

    /**
     * Fetches the order asynchronously using the stored session and vis_id settings. The spinner
     * is turned on first and turned off on every callback path, and the outer catch covers only
     * exceptions thrown while building or enqueuing the call.
     */
    private void GetData()
    {
        try{
        refreshLayout.setRefreshing(true);
        SettingDB settingDB=new SettingDB(this);
        APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
        Call<OrderResponse> response= apiInterface.GetOrderDriver(
                settingDB.GetSetting("session"),
                settingDB.GetSetting("vis_id"),
                id);
        response.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful())
                {
                    // HTTP success alone is not enough: the body's own code must be 200 before
                    // header and detail are replaced.
                    if (response.body().getCode()==200)
                    {
                        header=response.body().getHeader();
                        detail=response.body().getDetail();
                        ((TextView) findViewById(R.id.txt_date)).setText(getString(R.string.date)+": "+header.getStartDate());
                        // The date line is shown only when the start date still has characters
                        // after all spaces are removed; for example, "  " gives length 0 and the
                        // line is hidden.
                        if (header.getStartDate().replace(" ","").length()>0)
                            findViewById(R.id.txt_date).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.txt_date).setVisibility(View.GONE);
                        TextView txt_desc=findViewById(R.id.txt_desc);
                        // From API 24 the flagged Html.fromHtml overload is used, and older
                        // devices fall back to the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txt_desc.setText(Html.fromHtml(header.getDesc(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            txt_desc.setText(Html.fromHtml(header.getDesc()));
                        }
                        ((TextView)findViewById(R.id.txt_cus_name)).setText(getString(R.string.cus_name)+": "+header.getCus_name());
                        ((TextView)findViewById(R.id.txt_cus_tell)).setText(getString(R.string.tell)+": "+header.getTell());
                        ((TextView)findViewById(R.id.txt_cus_address)).setText(getString(R.string.address)+": "+header.getAddress());
                        // A new adapter is built on each load, so the list always shows the latest
                        // detail returned by the server.
                        OrderDetailAdapter adapter=new OrderDetailAdapter(detail,OrderSingleDriverActivity.this);
                        RecyclerView recycler=findViewById(R.id.recycler);
                        recycler.setLayoutManager(new LinearLayoutManager(OrderSingleDriverActivity.this));
                        recycler.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // auto_pay wins over auto_print. The flag is cleared because a successful
                        // payment calls GetData again, and without clearing it the payment screen
                        // would reopen after every refresh.
                        if (auto_pay)
                        {
                            findViewById(R.id.toolbar_two).callOnClick();
                            auto_pay=false;
                        }
                        else if (auto_print)
                        {
                            // The print click runs before auto_print is cleared, so the print
                            // activity still receives true in its extra; this screen then closes.
                            findViewById(R.id.toolbar_three).callOnClick();
                            finish();
                            auto_print=false;
                        }

                    }
                    else
                    {
                        Globals.ShowMessage(OrderSingleDriverActivity.this,response.body().getMessage(),0,
                                Toast.LENGTH_LONG);
                        // A body code of 404 closes the screen after the message; other non-200
                        // codes leave it open with the old data.
                        if (response.body().getCode()==404)finish();
                    }
                }
                else
                {
                    Globals.ShowMessage(OrderSingleDriverActivity.this,getString(R.string.an_error)+": "+response.code(),
                            0,Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Globals.ShowMessage(OrderSingleDriverActivity.this,
                        t.getMessage()+getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
            }
        });
    }
        catch (Exception e)
    {
        refreshLayout.setRefreshing(false);
        Globals.ShowMessage(OrderSingleDriverActivity.this,
                getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
    }}

    /**
     * Sends the cancel request and refetches the order on success so the screen shows the new
     * state.
     */
    private void CancelOrder()
    {
        try{
        // Returns early while any request is already running, so a cancel never overlaps a fetch
        // or a payment.
        if (refreshLayout.isRefreshing())return;
        // The order panel is the SwipeRefreshLayout itself, so it is expanded first to make the
        // spinner visible during the request.
        if (findViewById(R.id.refresh).getVisibility()!=View.VISIBLE)
            open_info(findViewById(R.id.btn_hide_order_desc),findViewById(R.id.refresh),findViewById(R.id.line_order_desc));
        refreshLayout.setRefreshing(true);
        SettingDB settingDB=new SettingDB(this);
        APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
        Call<ActionResponse> response= apiInterface.CancelOrder(
                "YOUR_API_TOKEN",
                settingDB.GetSetting("session"),
                settingDB.GetSetting("vis_id"),
                id);
        response.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful())
                {
                    if (response.body().getCode()==200)
                    {
                        Globals.ShowMessage(OrderSingleDriverActivity.this,response.body().getMessage(),
                                1,Toast.LENGTH_LONG);
                        GetData();
                    }
                    else
                    {
                        Globals.ShowMessage(OrderSingleDriverActivity.this,response.body().getMessage(),
                                0,Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    Globals.ShowMessage(OrderSingleDriverActivity.this,getString(R.string.an_error)+": "+response.code(),
                            0,Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Globals.ShowMessage(OrderSingleDriverActivity.this,getString(R.string.connection_error),
                        0, Toast.LENGTH_LONG);
            }
        });
    }
        catch (Exception e)
    {
        refreshLayout.setRefreshing(false);
        Globals.ShowMessage(OrderSingleDriverActivity.this,
                getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
    }
    }


    /**
     * Flipping scaleY mirrors the arrow icon, so calls must alternate with the panel's visibility;
     * calling open_info on an already visible panel would leave the arrow pointing the wrong way.
     */
    private void open_info(View btn,View lay,View line)
    {
        btn.setScaleY(btn.getScaleY()*-1);
        lay.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }
    private void close_info(View btn,View lay,View line)
    {btn.setScaleY(btn.getScaleY()*-1);
        lay.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each collapse button checks its panel's current visibility and calls the opposite
        // helper, which keeps the arrow and the panel in step.
        switch (view.getId()){
            case R.id.btn_hide_cus_info:
                if (findViewById(R.id.lay_cus_info).getVisibility()==View.VISIBLE)
                close_info(findViewById(R.id.btn_hide_cus_info),
                        findViewById(R.id.lay_cus_info),
                        findViewById(R.id.line_cus_info));
                else
                    open_info(findViewById(R.id.btn_hide_cus_info),
                            findViewById(R.id.lay_cus_info),
                            findViewById(R.id.line_cus_info));
                break;
            case R.id.btn_hide_order_desc:
                // The order description panel is the refresh layout with id refresh, paired with
                // its separator line_order_desc.
                if (findViewById(R.id.refresh).getVisibility()==View.VISIBLE)
                close_info(findViewById(R.id.btn_hide_order_desc),
                        findViewById(R.id.refresh),
                        findViewById(R.id.line_order_desc));
                else
                    open_info(findViewById(R.id.btn_hide_order_desc),
                            findViewById(R.id.refresh),
                            findViewById(R.id.line_order_desc));
                break;
            // Opens the editor through the edit launcher, so returning with RESULT_OK reloads the
            // order.
            case R.id.toolbar_one:
                edit.launch(new Intent(this,OrderSingleForEditActivity.class)
                        .putExtra("id",id)
                );
                break;
            // Prints through PrintOrderByHtmlToBitmap, which receives the order id and the current
            // auto_print flag.
            case R.id.toolbar_three:
                startActivity(new Intent(this, PrintOrderByHtmlToBitmap.class)
                        .putExtra("id",id)
                        .putExtra("auto_print",auto_print));
                break;
            case R.id.toolbar_two:
                // Payment is allowed only when the header state is 2 or 5; any other state shows a
                // message and opens nothing.
                if (header.getState()==2||header.getState()==5)
                {
                // amount still owed on the order
                double remain=(header.getTotal()-header.getOff()+header.getExtra())-header.getPayed();
                // For example, total 1000, off 100, extra 50 and payed 300 give 1000 - 100 + 50 -
                // 300 = 650, so PaymentActivity opens with 650; a result of 0 or below shows the
                // already-paid message.
                if (remain>0)
                {
                    // The amount can be changed and both cash and cheque are offered; autoPay
                    // passes on the current auto_pay flag, which is still true when this runs from
                    // an automatic pay.
                    pay.launch(new Intent(this,PaymentActivity.class)
                            .putExtra("amount",remain)
                            .putExtra("can_change",true)
                            .putExtra("autoPay",auto_pay)
                            .putExtra("cash",true)
                            .putExtra("cheque",true));
                }
                else
                    Globals.ShowMessage(this,getString(R.string.payed_before),3,Toast.LENGTH_LONG);

            }
            else
                {
                    Globals.ShowMessage(this,getString(R.string.you_cant_pay_order),3,Toast.LENGTH_LONG);

                }break;

        }
    }

    /**
     * Turns the PaymentActivity result into the stored payment fields, then submits them at once
     * with SetOrderPay.
     */
    ActivityResultLauncher<Intent> pay=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode()==Activity.RESULT_OK) {
                    Intent data=result.getData();
                    type=data.getIntExtra("type", 0);
                    String desc= data.getStringExtra("desc");
                    // A returned note becomes a " - note" suffix; without one the suffix is empty,
                    // so the label stands alone.
                    if (desc==null)desc="";else desc=" - "+desc;
                    payed_amount= data.getDoubleExtra("amount", 0);
                    // A type 0 payment with the pos setting "true" takes its reference from the
                    // returned RefNum, and its description joins TerminalId, a card-number label
                    // and Pan.
                    if (type == 0
                            && new SettingDB(this).GetSetting("pos").equals("true")) {
                        refid = data.getStringExtra("RefNum");
                        description = data.getStringExtra("TerminalId");
                        description += "- شماره کارت: ";
                        description += data.getStringExtra("Pan");
                    } else
                        {
                        // Otherwise types 0, 1 and 2 each get a fixed Persian label as both
                        // reference and description, plus the note suffix; any other type keeps
                        // the refid and description from the previous payment.
                        if (type == 0) {
                            refid = "تراکنش";
                            description = "تراکنش" + desc;
                        } else if (type == 1) {
                            refid = "پرداخت نقدی";
                            description = "پرداخت نقدی" + desc;
                        } else if (type == 2) {
                            refid = "پرداخت چک";
                            description = "پرداخت چک" + desc;
                        } } SetOrderPay();}});

    /**
     * Posts the stored payment for this order and this customer from header. A 200 body code shows
     * success and refetches, so the remaining amount updates; every other outcome, including an
     * exception, goes to again.
     */
    private void SetOrderPay() {
        try{
        refreshLayout.setRefreshing(true);
        SettingDB settingDB=new SettingDB(this);
        APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
        Call<ActionResponse> response= apiInterface.SetOrderPayment(
                settingDB.GetSetting("session"),
                settingDB.GetSetting("vis_id"),
                header.getCus_id(),
                id,
                payed_amount,
                type, refid,
                description,
                "YOUR_API_TOKEN",
                "D");
        // All three failure paths clear the spinner before showing the message, so the retry
        // confirmation does not appear over a running spinner.
        response.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful())
                {
                    if (response.body().getCode()==200)
                    {
                        Globals.ShowMessage(OrderSingleDriverActivity.this,response.body().getMessage(),
                                1,Toast.LENGTH_LONG);
                        GetData();
                    }
                    else
                    {
                        Globals.ShowMessage(OrderSingleDriverActivity.this,response.body().getMessage(),
                                0,Toast.LENGTH_LONG);
                        again();
                    }
                }
                else
                {
                    Globals.ShowMessage(OrderSingleDriverActivity.this,getString(R.string.an_error)+": "+response.code(),
                            0,Toast.LENGTH_LONG);
                    again();
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Globals.ShowMessage(OrderSingleDriverActivity.this,t.getMessage()+getString(R.string.connection_error),
                        0, Toast.LENGTH_LONG);
                again();
            }
        });
    }        catch (Exception e)
    {
        refreshLayout.setRefreshing(false);
        Globals.ShowMessage(OrderSingleDriverActivity.this,
                getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
        again();
    }
    }
    /**
     * A RESULT_OK from the retry confirmation resends the same stored values, so the user can keep
     * retrying until the server accepts the payment or they decline.
     */
    ActivityResultLauncher<Intent> SavePaymentAgain=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode()==Activity.RESULT_OK)
                {
                    SetOrderPay();
                }});
    /**
     * Opens the confirmation screen with retry wording as both the title and the OK button text,
     * and also passes no_cancel as 1.
     */
    private void again()
    {
        String title=getString(R.string.again);
        String ques=getString(R.string.do_again_save_payment);
        SavePaymentAgain.launch(new Intent(this, ConfirmationActivity.class)
                .putExtra("title", title)
                .putExtra("ques", ques)
                .putExtra("no_cancel",1)
                .putExtra("ok_text",getString(R.string.again)));
    }

}
