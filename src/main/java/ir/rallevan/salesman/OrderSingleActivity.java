/*
 * Loads one sales order from the server by the integer id passed in the intent and shows its
 * customer header, description and item rows. From there the user can edit, cancel, pay, print, or
 * share the order. onCreate reads the extras, builds the toolbar once through prepare(), then
 * calls GetData(). GetData's callback fills header and detail, which the menu, payment and PDF
 * actions later read. Edit, cancel and payment each go through an activity-result launcher, and an
 * OK edit result or a successful cancel or payment reloads the order. A failed payment call leads
 * to again(), which asks for confirmation and resends the same payment fields.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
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

public class OrderSingleActivity extends AppCompatActivity  implements View.OnClickListener{
    /**
     * id holds the order id from the intent, with 0 when none was given; refreshLayout is assigned
     * in prepare() and serves as the busy indicator for every server call.
     */
    int id=0;SwipeRefreshLayout refreshLayout ;
    /**
     * header and detail start empty, so actions used before the first load read empty values; each
     * successful GetData replaces both with the server's data.
     */
    Visit header=new Visit();List<Cart> detail=new ArrayList<>();
    /**
     * Guards prepare() so the toolbar view is added only once, although both onCreate and
     * onPostResume call it.
     */
    boolean prepared=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_single);
        id=getIntent().getIntExtra("id",0);
        // A missing or non-positive id closes the screen, since every server call needs it.
        if (id<=0)finish();
        // The auto flags must be read before GetData, because its response callback checks them.
        auto_print=getIntent().getBooleanExtra("auto_print",false);
        auto_pay=getIntent().getBooleanExtra("auto_pay",false);
        // prepare() has to run before GetData(), which uses refreshLayout set up there.
        prepare();
        GetData();
    }

    @Override
    protected void onPostResume() {
        // After onCreate this is a no-op because of the prepared guard.
        prepare();
        super.onPostResume();
    }

    private void prepare(){
        if (prepared)return;
        else prepared=true;
        // Forces right-to-left layout by giving the resource configuration a Persian locale for
        // layout direction.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A custom toolbar layout is inflated and added to the Toolbar; its three icon buttons all
        // route to onClick in this class.
        View toolbar_view = getLayoutInflater().inflate(R.layout.toolbar_default, null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView title = toolbar_view.findViewById(R.id.toolbar_title);
        title.setText(R.string.order);
        toolbar.addView(toolbar_view);
        toolbar_view.findViewById(R.id.toolbar_one).setOnClickListener(this);
        toolbar_view.findViewById(R.id.toolbar_two).setOnClickListener(this);
        toolbar_view.findViewById(R.id.toolbar_three).setOnClickListener(this);
        // Edit and print buttons are shown here, while the payment button's visibility is set in
        // onCreateOptionsMenu.
        toolbar_view.findViewById(R.id.toolbar_one).setVisibility(View.VISIBLE);
        toolbar_view.findViewById(R.id.toolbar_three).setVisibility(View.VISIBLE);
        ((ImageView) toolbar_view.findViewById(R.id.toolbar_three)).setImageDrawable(getDrawable(R.drawable.ic_round_local_printshop_24));
        ((ImageView) toolbar_view.findViewById(R.id.toolbar_two)).setImageDrawable(getDrawable(R.drawable.ic_round_payment_24));
        ((ImageView) toolbar_view.findViewById(R.id.toolbar_one)).setImageDrawable(getDrawable(R.drawable.ic_round_edit_24));

        SettingDB settingDB = new SettingDB(this);
        // The stored color string must be in a form Color.parseColor accepts, such as "#RRGGBB",
        // because it is parsed here and again for the tints below.
        String color = settingDB.GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((ImageView) findViewById(R.id.btn_hide_cus_info)).setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((ImageView) findViewById(R.id.btn_hide_order_desc)).setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));

        // Globals.PrepareActivity receives the same color and the background view.
        Globals.PrepareActivity(this, color, findViewById(R.id.backGrnd), null, null);


        refreshLayout = findViewById(R.id.refresh);
        findViewById(R.id.btn_hide_cus_info).setOnClickListener(this);
        findViewById(R.id.btn_hide_order_desc).setOnClickListener(this);
        // Pull-to-refresh simply reloads the order.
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
            case android.R.id.home:onBackPressed();return true;
            // The pay menu item reuses the payment button's click, so the same state and
            // remaining-amount checks apply.
            case R.id.mnu_pay:findViewById(R.id.toolbar_two).callOnClick();return true;
            case R.id.mnu_edit:
                // Opens the edit screen; an OK result reaches the edit launcher, which reloads.
                edit.launch(new Intent(this,OrderSingleForEditActivity.class).putExtra("id",id));
                return true;
            case R.id.mnu_cancel:
                String title_1=getString(R.string.cancel_order);
                String ques_1=getString(R.string.confirm_cancel_order);
                // Cancelling first asks for confirmation, and only RESULT_OK from that screen
                // calls CancelOrder().
                CancelOrder.launch(new Intent(this, ConfirmationActivity.class)
                        .putExtra("title",title_1)
                        .putExtra("ques",ques_1));
                return true;
            case R.id.mnu_print_order:
                try {
                    // The order PDF is built only when the storage check returns true, from the
                    // header and detail of the last load; the invoice case below differs only in
                    // title and file prefix.
                    if (PermissionManagerAmatis.CheckStoragePermission(this,true)){
                        GenetarePDF.createPDForder(this,getString(R.string.sell_order),"order_",header.getId(),header.getEndDate(),header.getCus_name(),header.getTell(),header.getAddress(),header.getVis_name(),detail,header.getTotal(),header.getOff(),header.getExtra(),header.getExtra_tag(),header.getCm());                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.mnu_print_invoice:
                try {
                    if (PermissionManagerAmatis.CheckStoragePermission(this,true)){
                        GenetarePDF.createPDForder(this,getString(R.string.sell_invoice),"invoice_",header.getId(),header.getEndDate(),header.getCus_name(),header.getTell(),header.getAddress(),header.getVis_name(),detail,header.getTotal(),header.getOff(),header.getExtra(),header.getExtra_tag(),header.getCm());                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.mnu_share_order_brief:
                // The shared text is seller name, newline, customer name, a label, then the
                // rendered order description as currently shown in txt_desc.
                String seller_name=new SettingDB(this).GetSetting("name");
                Globals.ShareText(this
                        ,seller_name+"\n"+header.getCus_name()+" "
                        +getString(R.string.daear)+":\n"
                        +((TextView)findViewById(R.id.txt_desc)).getText().toString()
                        ,"","");
                return true;
            case R.id.mnu_fish_print_order:
                // Opens the bitmap print screen for this order, without the auto_print extra.
                startActivity(new Intent(this, PrintOrderByHtmlToBitmap.class).putExtra("id",id));
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.order_menu,menu);
        // Whichever value the pos setting has, the menu item at index 1 and the payment button end
        // up visible; index 1 depends on item order in order_menu.
        if (!new SettingDB(this).GetSetting("pos").equals("true")){
            menu.getItem(1).setVisible(true);
            findViewById(R.id.toolbar_two).setVisibility(View.VISIBLE);
        }
        else {menu.getItem(1).setVisible(true);
            findViewById(R.id.toolbar_two).setVisibility(View.VISIBLE);}
        return true;
    }

    private void GetData(){
        try{
            // The spinner is turned on before the request, and each callback and the catch block
            // turn it off again.
            refreshLayout.setRefreshing(true);
            SettingDB settingDB=new SettingDB(this);
            APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
            // Requests the order with the stored session, vis_id and this id; Retrofit runs the
            // callbacks on the main thread, so views can be touched directly.
            apiInterface.GetOrder(   settingDB.GetSetting("session")
                    ,settingDB.GetSetting("vis_id")
                    ,id
            ).enqueue(new Callback<OrderResponse>() {
                @Override
                public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()){
                        // An HTTP success can still carry an application error code in the body,
                        // so the body code picks the branch.
                        switch (response.body().getCode()){
                            case 200:
                                header=response.body().getHeader();
                                detail=response.body().getDetail();
                                ((TextView) findViewById(R.id.txt_date)).setText(getString(R.string.date)+": "+header.getStartDate());
                                // The date line is shown only if the start date is non-blank after
                                // removing spaces; for example " " becomes "" and the line is
                                // hidden.
                                if (header.getStartDate().replace(" ","").length()>0)
                                    findViewById(R.id.txt_date).setVisibility(View.VISIBLE);
                                else findViewById(R.id.txt_date).setVisibility(View.GONE);
                                TextView desc = findViewById(R.id.txt_desc);
                                // API 24 and above need the flags argument, and older versions use
                                // the single-argument fromHtml.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    desc.setText(Html.fromHtml(header.getDesc(),Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    desc.setText(Html.fromHtml(header.getDesc()));
                                }
                                desc=findViewById(R.id.txt_cus_name);
                                desc.setText(getString(R.string.cus_name)+": "+header.getCus_name());
                                desc=findViewById(R.id.txt_cus_tell);
                                desc.setText(getString(R.string.tell)+": "+header.getTell());
                                desc=findViewById(R.id.txt_cus_address);
                                desc.setText(getString(R.string.address)+": "+header.getAddress());
                                // A new adapter is built on each load, so a refresh fully replaces
                                // the list.
                                OrderDetailAdapter adapter=new OrderDetailAdapter(detail,OrderSingleActivity.this);
                                RecyclerView recyclerView=findViewById(R.id.recycler);
                                recyclerView.setLayoutManager(new LinearLayoutManager(OrderSingleActivity.this));
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // auto_pay wins over auto_print. Each flag is cleared after its
                                // use so later reloads, such as after a payment, do not repeat it.
                                if (auto_pay) {
                                    findViewById(R.id.toolbar_two).callOnClick();
                                    auto_pay = false;
                                }
                                else if (auto_print){
                                    // The print button is clicked while auto_print is still true,
                                    // so the print screen gets auto_print=true; this screen then
                                    // closes.
                                    findViewById(R.id.toolbar_three).callOnClick();finish();
                                    auto_print=false;
                                }
                                break;
                            default:
                                Globals.ShowMessage(OrderSingleActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                                // A 404 code closes the screen after showing the server's message;
                                // other codes leave it open.
                                if (response.body().getCode()==404)finish();
                                break;
                        }
                    }
                    else {
                        // Non-2xx HTTP responses show only the status code.
                        Globals.ShowMessage(OrderSingleActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(OrderSingleActivity.this,t.getMessage()+getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }catch (Exception ex){
            // Catches exceptions thrown while building the request, such as from client creation,
            // and clears the spinner.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this,getString(R.string.an_error)+"\n"+ex.getMessage(),0,Toast.LENGTH_LONG);
        }
    }

    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as registerForActivityResult requires. Only RESULT_OK triggers the cancel call.
     */
    ActivityResultLauncher<Intent> CancelOrder=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                switch (result.getResultCode()){
                    case RESULT_OK:
                        CancelOrder();
                }
            }
    );
    private void CancelOrder(){
        try{
            // Ignores the cancel while another request is showing the spinner.
            if (refreshLayout.isRefreshing())return;
            // If the order panel holding the spinner is collapsed, it is expanded first so
            // progress is visible.
            if (findViewById(R.id.refresh).getVisibility()!=View.VISIBLE)
                open_info(findViewById(R.id.btn_hide_order_desc)
                        , findViewById(R.id.refresh)
                        , findViewById(R.id.line_order_desc));
            refreshLayout.setRefreshing(true);
            SettingDB settingDB=new SettingDB(this);
            APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
            String KEYAPISANDROID = "YOUR_API_KEY";  String key_api=KEYAPISANDROID;
            // The API key is passed first, then session, vis_id and order id.
            apiInterface.CancelOrder(key_api
                    ,settingDB.GetSetting("session")
                    ,settingDB.GetSetting("vis_id")
                    ,id
            ).enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()){
                        switch (response.body().getCode()){
                            case 200:
                                Globals.ShowMessage(OrderSingleActivity.this,response.body().getMessage(),1,Toast.LENGTH_LONG);
                                // Reloads so the shown order reflects its cancelled state.
                                GetData();
                                break;
                            default:
                                Globals.ShowMessage(OrderSingleActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                                break;
                        }
                    }
                    else {
                        Globals.ShowMessage(OrderSingleActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(OrderSingleActivity.this,getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }catch (Exception ex){
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this,getString(R.string.an_error)+"\n"+ex.getMessage(),0,Toast.LENGTH_LONG);
        }
    }

    private void open_info(View img,View panel,View line){
        // Flips the arrow icon by negating scaleY, for example 1 to -1 and back. Callers choose
        // open or close from the panel's visibility, so the arrow stays in step with the panel.
        img.setScaleY(-1*(img.getScaleY()));
        panel.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }
    private void close_info(View img,View panel,View line){
        img.setScaleY(-1*(img.getScaleY()));
        panel.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_hide_cus_info:
                // Toggles the customer info panel by its current visibility.
                if (findViewById(R.id.lay_cus_info).getVisibility() == View.VISIBLE)
                    close_info(findViewById(R.id.btn_hide_cus_info)
                            , findViewById(R.id.lay_cus_info)
                            , findViewById(R.id.line_cus_info));
                else open_info(findViewById(R.id.btn_hide_cus_info)
                        , findViewById(R.id.lay_cus_info)
                        , findViewById(R.id.line_cus_info));
                break;
            case R.id.btn_hide_order_desc:
                // Toggles the order panel, which is the refresh layout itself.
                if (findViewById(R.id.refresh).getVisibility() == View.VISIBLE)
                    close_info(findViewById(R.id.btn_hide_order_desc)
                            , findViewById(R.id.refresh)
                            , findViewById(R.id.line_order_desc));
                else open_info(findViewById(R.id.btn_hide_order_desc)
                        , findViewById(R.id.refresh)
                        , findViewById(R.id.line_order_desc));
                break;
            case R.id.toolbar_two:
                // Payment is allowed only when the order state is 0 or 5; any other state shows a
                // warning.
                if (header.getState() != 0 && header.getState() != 5) {
                    Globals.ShowMessage(this, getString(R.string.you_cant_pay_order), 3, Toast.LENGTH_LONG);
                }
                else{
                    // Remaining amount is total minus discount plus extra minus already paid, for
                    // example 1000 - 100 + 50 - 300 = 650.
                    double pay_rem = header.getTotal() - header.getOff() + header.getExtra() - header.getPayed();
                    // Only a positive remainder opens the payment screen, with that amount, change
                    // allowed, cash and cheque enabled, and the current auto_pay flag. Zero or a
                    // negative remainder reports it as already paid.
                    if (pay_rem > 0)
                        pay.launch(new Intent(this, PaymentActivity.class)
                                .putExtra("amount", pay_rem)
                                .putExtra("can_change", true)
                                .putExtra("autoPay", auto_pay)
                                .putExtra("cash", true)
                                .putExtra("cheque", true)
                        );
                    else {
                        Globals.ShowMessage(this, getString(R.string.payed_before), 3, Toast.LENGTH_LONG);
                    }
                }
                break;

            case R.id.toolbar_one:
                // Same edit path as the menu item.
                edit.launch(new Intent(this,OrderSingleForEditActivity.class).putExtra("id",id));
                break;
            case R.id.toolbar_three:
                // Passes the current auto_print flag so the print screen knows when it was started
                // automatically.
                Intent intent=new Intent(this,PrintOrderByHtmlToBitmap.class).putExtra("id",id);
                intent.putExtra("auto_print",auto_print);
                startActivity(intent);
                break;
        }
    }

    ActivityResultLauncher<Intent> edit=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                switch (result.getResultCode()){
                    case RESULT_OK:
                        // Reloads only when the edit screen returns RESULT_OK.
                        GetData();
                }
            }
    );

    /**
     * These fields carry the payment result into SetOrderPay, and a retry resends them unchanged.
     */
    boolean auto_print=false;
    boolean auto_pay=false;
    String refid="";
    int type=0;
    double payed_amount=0;
    String description="";
    ActivityResultLauncher<Intent> pay=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                switch (result.getResultCode()){
                    case RESULT_OK:
                        Intent intent=result.getData();
                        // type selects the payment kind, where 0 is the default when the extra is
                        // missing.
                        type=intent.getIntExtra("type",0);
                        String desc=intent.getStringExtra("desc");
                        // A null desc becomes "", while any other value becomes " - " plus desc,
                        // ready to be appended to a label.
                        desc=(desc==null)? "" : " - "+desc;
                        payed_amount=intent.getDoubleExtra("amount",0);
                        // For type 0 with the pos setting on, the reference and description come
                        // from the result's RefNum, TerminalId and Pan extras, and desc is not
                        // used.
                        if (type==0&&new SettingDB(this).GetSetting("pos").equals("true")){
                            refid=intent.getStringExtra("RefNum");
                            description=intent.getStringExtra("TerminalId");
                            description+="- شماره کارت: "+intent.getStringExtra("Pan");
                        }
                        else {
                            // Otherwise types 0, 1 and 2 get a fixed label as refid and the same
                            // label plus desc as description. Any other type leaves both fields
                            // with their previous values.
                            if (type == 0) {
                                refid="تراکنش";
                                description = "تراکنش" + desc;
                            } else if (type == 1) {
                                refid="پرداخت نقدی";
                                description = "پرداخت نقدی" + desc;
                            } else if (type == 2) {
                                refid="پرداخت چک";
                                description = "پرداخت چک" + desc;
                            }
                        }
                        // Sends the payment as soon as the fields are filled.
                        SetOrderPay();
                }
            }
    );
    /**
     * Unlike CancelOrder, there is no busy check here, so a retry starts a new request directly.
     */
    private void SetOrderPay(){
        try{
            refreshLayout.setRefreshing(true);
            SettingDB settingDB=new SettingDB(this);
            APIInterface apiInterface= APIClient.GetClient(this).create(APIInterface.class);
            String KEYAPISANDROID = "YOUR_API_KEY";  String key_api=KEYAPISANDROID;
            // Arguments in order are session, vis_id, customer id from the loaded header, order
            // id, amount, type, refid, description, API key and the fixed "V".
            apiInterface.SetOrderPayment(settingDB.GetSetting("session")
                    ,settingDB.GetSetting("vis_id")
                    ,header.getCus_id()
                    ,id
                    ,payed_amount
                    ,type
                    ,refid
                    ,description
                    ,key_api
                    ,"V"
            )
                    .enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()){
                        switch (response.body().getCode()){
                            case 200:
                                Globals.ShowMessage(OrderSingleActivity.this,response.body().getMessage(),1,Toast.LENGTH_LONG);
                                // Reloads so the paid amount and state are refreshed from the
                                // server.
                                GetData();
                                break;
                            default:
                                Globals.ShowMessage(OrderSingleActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                                // Every failure path calls again(): an application error code, an
                                // HTTP error, a network failure, or an exception while building
                                // the call.
                                again();
                                break;
                        }
                    }
                    else {
                        Globals.ShowMessage(OrderSingleActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                        again();
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(OrderSingleActivity.this,t.getMessage()+getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                    again();
                }
            });
        }catch (Exception ex){
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this,getString(R.string.an_error)+"\n"+ex.getMessage(),0,Toast.LENGTH_LONG);
            again();
        }
    }
    /**
     * Asks whether to resend the payment, passing no_cancel=1 and a custom OK label to the
     * confirmation screen.
     */
    private void again(){
        String title=getString(R.string.again);
        String ques=getString(R.string.do_again_save_payment);
        SavePaymentAgain.launch(new Intent(this,ConfirmationActivity.class)
                .putExtra("title",title)
                .putExtra("ques",ques)
                .putExtra("no_cancel",1)
                .putExtra("ok_text",getString(R.string.again))
        );
    }

    ActivityResultLauncher<Intent> SavePaymentAgain=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                switch (result.getResultCode()){
                    case RESULT_OK:
                        // Resends with the same field values, so the retry loop continues until
                        // the call succeeds or the user declines.
                        SetOrderPay();
                }
            }
    );
}
