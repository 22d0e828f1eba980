/*
 * Collects a new customer's name, mobile, phone and address, checks them and sends them through
 * the web service's InsertCustomer call. prepare builds the labels, marks required fields with a
 * colored asterisk and wires the buttons. onClick validates the input and hands it to
 * InsertCustomer. The swipe-refresh spinner doubles as a busy flag, so another submit is ignored
 * while a request is in flight. The screen closes 500 ms after the server reports code 200.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewCustomerActivity extends AppCompatActivity implements View.OnClickListener {
    SwipeRefreshLayout refreshLayout;
    /**
     * Set at the end of prepare; onCreate already calls prepare, so the check in onPostResume
     * normally skips it.
     */
    boolean prepared=false;
    /**
     * Taken from the rout intent extra, 0 when absent, and passed unchanged to every
     * InsertCustomer call.
     */
    int rout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);
        prepare();
    }

    @Override
    protected void onPostResume() {
        if (!prepared) prepare();
        super.onPostResume();
    }

    /**
     * Uses the color setting in two ways: as a CSS color inside the label markup, and through
     * Color.parseColor for the button tints and the action bar.
     */
    private void prepare() {
        SettingDB settingDB=new SettingDB(NewCustomerActivity.this);
        String color=settingDB.GetSetting("color");
        String c_name=getString(R.string.cus_name),mob=getString(R.string.mobile),tell=getString(R.string.tell),adress=getString(R.string.address);
        // Required fields get a colored asterisk after the colon. The phone label gets only a
        // colon, which matches onClick never checking the phone.
        c_name+= ": <span style = \"color:"+color+"\">* <span>";
        mob+= ": <span style = \"color:"+color+"\">* <span>";
        tell+=":";
        adress+= ": <span style = \"color:"+color+"\">* <span>";
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the one-argument
        // fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.lbl_cus_name)).setText(Html.fromHtml(c_name, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.lbl_cus_name)).setText(Html.fromHtml(c_name));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.lbl_mobile)).setText(Html.fromHtml(mob, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.lbl_mobile)).setText(Html.fromHtml(mob));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.lbl_address)).setText(Html.fromHtml(adress, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.lbl_address)).setText(Html.fromHtml(adress));
        }
        ((TextView)findViewById(R.id.lbl_tel)).setText(tell);
        findViewById(R.id.btnCancel).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((TextView)findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));

        findViewById(R.id.btnOk).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((TextView)findViewById(R.id.btnOk)).setTextColor(getResources().getColor(R.color.white));

        // Must be set before onClick can run, because InsertCustomer reads it as the busy flag.
        refreshLayout=findViewById(R.id.refresh);
        rout=getIntent().getIntExtra("rout",0);
        // The layout direction follows the fa locale.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.new_cus));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(NewCustomerActivity.this,color,null,null,null);

        findViewById(R.id.btnCancel).setOnClickListener(NewCustomerActivity.this);
        findViewById(R.id.btnOk).setOnClickListener(NewCustomerActivity.this);
        //----------- وقتی هر کدوم از دکمه های سوییپ برای رفرش صدا زده بشن ------------

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe stops the spinner at once; if it stayed on, InsertCustomer would
                // treat the form as busy and ignore every submit.
                refreshLayout.setRefreshing(false);
            }
        });
        prepared=true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOk:
                // The name must have at least 3 characters once spaces are removed. For example, A
                // B becomes AB, length 2, and is rejected.
                String name=Numbers.ChangeToEnglish(((EditText)findViewById(R.id.txt_cus_name)).getText().toString());
                if(name.replace(" ","").length()<3){
                    Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.check_name),3,Toast.LENGTH_LONG);
                    return;
                }
                String mobile=Numbers.ChangeToEnglish(((EditText)findViewById(R.id.txt_mobile)).getText().toString());
                // The length test runs first and short-circuits, so substring is reached only when
                // there are at least 11 non-space characters. Example: 0912 345 678 has 10 such
                // characters and fails, while 09123456789 passes.
                if(mobile.replace(" ","").length()<11||!mobile.substring(0,2).equals("09")){
                    Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.check_mobile),3,Toast.LENGTH_LONG);
                    return;
                }
                // Spaces still count here: 0912 3456789 passes the checks above, but parseDouble
                // rejects the inner space, so it fails too.
                try {
                    Double.parseDouble(mobile);
                }catch (Exception e){
                    Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.check_mobile),3,Toast.LENGTH_LONG);
                    return;
                }

                String adress=Numbers.ChangeToEnglish(((EditText)findViewById(R.id.txt_cus_address)).getText().toString());
                // The address needs at least 10 non-space characters; the phone below has no check
                // and may be empty.
                if(adress.replace(" ","").length()<10){
                    Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.check_address),3,Toast.LENGTH_LONG);
                    return;
                }
                String tell=Numbers.ChangeToEnglish(((EditText)findViewById(R.id.txt_cus_tell)).getText().toString());
                InsertCustomer(name,mobile,tell,adress);
                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
        }
    }

    /**
     * Gson turns the Customer into one JSON string, which is sent together with the session and
     * vis_id settings and rout.
     */
    private void InsertCustomer(String cus_name, String mobile, String tell, String adress) {
        try{
            // A press while a request is pending, with the spinner still on, returns without
            // sending a duplicate.
            if(refreshLayout.isRefreshing()) return;
            refreshLayout.setRefreshing(true);
            Customer customer=new Customer();
            customer.setName(cus_name);
            customer.setAddress(adress);
            customer.setMobile(mobile);
            customer.setPhone(tell);
            Gson gson= new Gson();
            String jsonString= gson.toJson(customer);
            SettingDB settingDB=new SettingDB(NewCustomerActivity.this);
            APIInterface APIService = APIClient.GetClient(NewCustomerActivity.this).create(APIInterface.class);
            Call<ActionResponse> call = APIService.InsertCustomer(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"),jsonString,rout);
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    // Every outcome turns the spinner off so the form can be submitted again.
                    refreshLayout.setRefreshing(false);
                    if(response.isSuccessful()){
                        // Only body code 200 counts as success; the screen then closes 500 ms
                        // after the message is shown.
                        if (response.body().getCode()==200)
                        {
                            Globals.ShowMessage(NewCustomerActivity.this,response.body().getMessage(),1,Toast.LENGTH_LONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);

                        }else{
                            Globals.ShowMessage(NewCustomerActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                        }
                    }else{
                        Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                    }
                }
                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            // Catches failures while building or queuing the request; turning the spinner off here
            // stops the busy guard from blocking later submits.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(NewCustomerActivity.this,getString(R.string.an_error)+"\n"+e.getMessage(),0,Toast.LENGTH_LONG);}
    }

    /**
     * The up arrow enabled in prepare acts as the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
