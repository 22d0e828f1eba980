/*
 * Loads one existing order from the web service for editing, shows its rows in a list with a
 * running total, and hands the edited header and rows to a confirmation screen through static
 * fields on Constants. Once the order arrives, the product and category catalogue is downloaded
 * and written to the local SalesmanDB in a background task, while two countdown timers animate a
 * progress dialog. New products can be added only after that download succeeds. Row edits and
 * additions come back through Constants flags and tempEditRow, which onPostResume applies and then
 * clears. A confirmed result from the confirmation screen is passed back to this activity's
 * caller.
 */
package ir.rallevan.salesman;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.EditOrderAdapter;
import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.models.EditOrderHeader;
import ir.rallevan.salesman.models.EditOrderResponse;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.models.ProductResponse;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSingleForEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Order id taken from the "id" extra; onCreate calls finish for any value at or below zero.
     */
    int id=0;
    EditOrderHeader header=new EditOrderHeader();
    /**
     * Rows shown by the adapter. GetData replaces this list object with the server's list, so the
     * adapter is rebuilt there, and onPostResume and calculateTotal always work on whichever list
     * is current.
     */
    List<EditOrderDetail> detail=new ArrayList<>();
    EditOrderAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Guards prepare, which onPostResume calls on every resume, so toolbar, button and refresh
     * setup run only once.
     */
    boolean prepared=false;
    /**
     * Chooses what mTimer advances: false moves the secondary bar while waiting for the product
     * list, and true moves the main bar while the local database is being filled.
     */
    boolean secondary=false;
    /**
     * Main-bar step per timer tick. UpdateProducts derives it from the size of the downloaded
     * catalogue, and onPostExecute raises it to 5 for the final run.
     */
    int update_rate=1;
    Call<ProductResponse> getProductCall;
    /**
     * Set to true only after the catalogue download of the current load succeeds; until then the
     * add-product menu item is refused.
     */
    boolean updated=false;
    ProgressDialog progressDoalog;
    /**
     * Runs about 104 ticks of 50 ms and stops at 100. Each tick adds one point to the secondary
     * bar, or update_rate points to the main bar when secondary is set. Exceptions, such as those
     * raised after the dialog has gone, are swallowed.
     */
    CountDownTimer mTimer=new CountDownTimer(5200, 50)
    {

        @Override
        public void onTick(long millisUntilFinished) {
            if(progressDoalog.getProgress()<100)
                try {
                    if(secondary)
                        progressDoalog.setProgress(progressDoalog.getProgress()+update_rate);
                    else
                        progressDoalog.setSecondaryProgress(progressDoalog.getSecondaryProgress() +1);
                }catch (Exception ignored){}


        }

        @Override
        public void onFinish() {

        }
    };
    /**
     * Finishing animation of about 50 ticks of 20 ms. With update_rate 5, a bar at 40 reaches 100
     * after 12 ticks, which cancels both this timer and the dialog. If 100 is not reached in time,
     * onFinish closes the dialog.
     */
    CountDownTimer mLastTimer=new CountDownTimer(1000, 20)
    {

        @Override
        public void onTick(long millisUntilFinished) {
            if(progressDoalog.getProgress()<100)
                try {
                    progressDoalog.setProgress(progressDoalog.getProgress()+update_rate);
                }catch (Exception ignored){}
            else
            {
                mLastTimer.cancel();
                progressDoalog.cancel();
            }


        }

        @Override
        public void onFinish() {
            progressDoalog.cancel();
        }
    };

    /**
     * Launches the confirmation screen. On RESULT_OK its data becomes this activity's own result
     * and the activity finishes; on any other code the editor stays open.
     */
    ActivityResultLauncher<Intent> order=registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
            , result -> {
        if(result.getResultCode()==RESULT_OK)
        {
            setResult(RESULT_OK,result.getData());
            finish();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_single_for_edit);
        // finish only schedules closing, so the setup and GetData below still run with the invalid
        // id.
        if((id=getIntent().getIntExtra("id",0))<=0)
            finish();
        adapter=new EditOrderAdapter(detail,this);
        // Both flags are cleared so values left over from an earlier screen are not applied by the
        // first onPostResume.
        Constants.rowEdited=false;
        Constants.rowAdded=false;
        prepare();
        GetData();
    }

    @Override
    protected void onPostResume() {
        prepare();
        super.onPostResume();
        // A returned edit replaces the price, discount, quantity and description of the row whose
        // row id and product id both match. It then refreshes that item and the total.
        if(Constants.rowEdited)
        {
            int i;
            for (i=0;i<detail.size();i++)
                if(detail.get(i).getId()==Constants.tempEditRow.getId() && detail.get(i).getP_id()==Constants.tempEditRow.getP_id())
                {
                    detail.get(i).setPrice(Constants.tempEditRow.getPrice());
                    detail.get(i).setOff(Constants.tempEditRow.getOff());
                    detail.get(i).setSome(Constants.tempEditRow.getSome());
                    detail.get(i).setDesc(Constants.tempEditRow.getDesc());
                    adapter.notifyItemChanged(i);
                    calculateTotal();
                    break;
                }
            // No match: an added product whose editor was confirmed joins the order now.
            if(i==detail.size())
            {
                detail.add(Constants.tempEditRow);
                adapter.notifyItemInserted(i);
                calculateTotal();
            }

        }
        // A newly selected product is rejected when any row already holds the same product id,
        // whatever its row id, so adding never creates a second row for a product already in the
        // order.
        if(Constants.rowAdded)
        {
            for (int i=0;i<detail.size();i++)
                if(detail.get(i).getP_id()==Constants.tempEditRow.getP_id())
                {
                    Globals.ShowMessage(OrderSingleForEditActivity.this,getString(R.string.row_is_exist),0,Toast.LENGTH_LONG);
                    Constants.rowAdded=false;
                    break;
                }
        }
        if(Constants.rowAdded)
        {
            // The new row is opened for editing; it is appended only when the editor confirms it.
            // Both flags are cleared first so this resume does not apply it again.
            Constants.rowAdded=false;
            Constants.rowEdited=false;
            startActivity(new Intent(this, EditOrderRowActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("id",Constants.tempEditRow.getId())
                    .putExtra("pid",Constants.tempEditRow.getP_id())
                    .putExtra("price",Constants.tempEditRow.getPrice())
                    .putExtra("some",Constants.tempEditRow.getSome())
                    .putExtra("desc",Constants.tempEditRow.getDesc())
                    .putExtra("off",Constants.tempEditRow.getOff()));

        }
        // Both flags are cleared on every resume, so a later resume after another screen does not
        // apply the same tempEditRow again.
        Constants.rowEdited=false;
        Constants.rowAdded=false;
    }

    private void prepare(){
        if(prepared)
            return;
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout direction through the Persian locale before views are
        // styled; updateConfiguration applies it to this activity's resources.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.edit_order));

        SettingDB db=new SettingDB(this);
        // Toolbar and screen colour come from the stored "color" setting. Color.parseColor throws
        // IllegalArgumentException when the setting is not a valid colour string.
        String color = db.GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color,
                this.findViewById(R.id.menu),
                this.findViewById(R.id.lay_total), null);

        // View.setBackgroundTintList exists only from API 23, so older devices keep the button's
        // default background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.btnOK).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
        }
        findViewById(R.id.btnOK).setOnClickListener(this);


        refreshLayout=findViewById(R.id.refresh);
        // Pull-to-refresh reloads the whole order from the server, which replaces the row list and
        // drops unconfirmed local changes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });
        prepared=true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnu_add: {
                if(updated) {
                    // rowAdded is cleared before the product picker opens, so onPostResume acts
                    // only on a selection made after this point.
                    Constants.rowAdded=false;
                    startActivity(new Intent(this, SelectProductAcitivy.class));
                }
                else
                    Globals.ShowMessage(OrderSingleForEditActivity.this,getString(R.string.information_not_completed),3,Toast.LENGTH_LONG);
                return true;
            }
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_order_menu,menu);
        return true;
    }

    /**
     * Fetches the order header and rows using the stored "session" and "vis_id" settings. On code
     * 200 the lists and adapter are replaced and the catalogue refresh starts. Any other code
     * shows the server message, and 404 also closes the screen. HTTP errors and failures only show
     * a message and leave the current rows in place.
     */
    private void GetData(){
        try {
            // updated is reset so products cannot be added until this load's catalogue refresh
            // completes.
            updated=false;
            refreshLayout.setRefreshing(true);
            SettingDB db=new SettingDB(this);
            APIClient.GetClient(this).create(APIInterface.class)
                    .GetOrderForEdit(
                            "API_KEY_PLACEHOLDER",
                            db.GetSetting("session"),
                            db.GetSetting("vis_id"),
                            id
                    ).enqueue(new Callback<EditOrderResponse>() {
                @Override
                public void onResponse(@NonNull Call<EditOrderResponse> call, @NonNull Response<EditOrderResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if(response.isSuccessful())
                    {
                        if(response.body().getCode()==200)
                        {
                            header=response.body().getHeader();
                            detail=response.body().getDetail();
                            // A new adapter is needed because detail now refers to a new list
                            // object that the old adapter does not hold.
                            adapter=new EditOrderAdapter(detail,OrderSingleForEditActivity.this);
                            RecyclerView recycler=findViewById(R.id.recycler);
                            recycler.setLayoutManager(new LinearLayoutManager(OrderSingleForEditActivity.this));
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            calculateTotal();
                            UpdateProducts();
                        }
                        else
                        {
                            Globals.ShowMessage(OrderSingleForEditActivity.this,response.body().getMessage() ,0,Toast.LENGTH_LONG);
                            if(response.body().getCode()==404)
                                finish();
                        }
                    }
                    else
                        Globals.ShowMessage(OrderSingleForEditActivity.this,getString(R.string.an_error) + ": " + response.code(),0,Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(@NonNull Call<EditOrderResponse> call, @NonNull Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(OrderSingleForEditActivity.this,t.getMessage() + getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });

        }
        catch (Exception ex){
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(OrderSingleForEditActivity.this,getString(R.string.an_error)
                    + "\n" + ex.getMessage(),0,Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and downloads products and categories for the
     * "vis_id" setting. On success it stores them in Constants, sets updated and starts
     * asynInsertData. A non-200 code only closes the dialog, while a network failure or exception
     * also closes the activity 200 ms later.
     */
    private void UpdateProducts()
    {
        try {
            // The shared lists are emptied first so catalogue data from an earlier load is not
            // left in Constants.
            Constants.temp_products = new ArrayList<>();
            Constants.temp_categories = new ArrayList<>();
            secondary=false;
            update_rate=1;
            progressDoalog = new ProgressDialog(this);
            progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDoalog.setTitle(R.string.please_wait);
            progressDoalog.setMessage(getResources().getString(R.string.connecting));
            progressDoalog.setCancelable(false);
            // The secondary bar starts at 10 and creeps up one point per mTimer tick until the
            // server answers.
            progressDoalog.setSecondaryProgress(10);
            progressDoalog.show();
            mTimer.start();
            getProductCall=APIClient.GetClient(this).create(APIInterface.class)
                    .GetProducts(new SettingDB(this).GetSetting("vis_id"),
                            "API_KEY_PLACEHOLDER");
            getProductCall.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                    mTimer.cancel();
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200) {
                            Constants.temp_products = response.body().getData();
                            Constants.temp_categories = response.body().getCategories();
                            if(Constants.temp_products.size()>0)
                            {
                                // One main-bar step per catalogue entry. For example, 30 products
                                // and 20 categories give 100 / 50 = 2, while 150 entries give 0 by
                                // integer division, which is raised to 1. With no products the
                                // rate stays 1.
                                update_rate=100 / (Constants.temp_products.size()+Constants.temp_categories.size());
                                if(update_rate<1)
                                    update_rate=1;
                            }

                            progressDoalog.setSecondaryProgress(100);
                            progressDoalog.setProgress(5);
                            progressDoalog.setMessage(getResources().getString(R.string.receiving_data));
                            updated=true;
                            // The task starts before secondary is set and mTimer restarts, so the
                            // timer and the task run together; onPostExecute cancels the timer
                            // when the task ends.
                            new asynInsertData().execute();

                            secondary=true;
                            mTimer.start();
                        } else {
                            mTimer.cancel();
                            progressDoalog.cancel();
                            Globals.ShowMessage(OrderSingleForEditActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                        }
                    }
                    else
                    {
                        progressDoalog.cancel();
                        mTimer.cancel();
                        Globals.ShowMessage(OrderSingleForEditActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                    progressDoalog.cancel();
                    mTimer.cancel();
                    Globals.ShowMessage(OrderSingleForEditActivity.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                    // The short delay lets the message appear before the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
            }
            });
        }
        catch (Exception ex)
        {
            progressDoalog.cancel();
            mTimer.cancel();
            Globals.ShowMessage(OrderSingleForEditActivity.this, getString(R.string.an_error) + "\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }

    }
    /**
     * Writes the downloaded catalogue to SalesmanDB off the main thread. It then fills the display
     * fields of the order rows and finishes the progress animation on the main thread.
     */
    private class asynInsertData extends AsyncTask<String, String , String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            SalesmanDB db = new SalesmanDB(OrderSingleForEditActivity.this);
            for (int j = 0; j < Constants.temp_categories.size(); j++) {
                db.updateCategory(Constants.temp_categories.get(j));
            }
            for (int j = 0; j < Constants.temp_products.size(); j++) {
                db.updateProduct(Constants.temp_products.get(j));
                // Each product's ashantion rows are deleted before any are re-inserted, so a
                // product whose getAshntn is now zero keeps none.
                db.emptyAshantions(Constants.temp_products.get(j).getId());
                if(Constants.temp_products.get(j).getAshntn()>0)
                {
                    for (int i=0;i<Constants.temp_products.get(j).getAshantions().size();i++)
                        db.updateAshntion(new Ashantion(Constants.temp_products.get(j).getId(), Constants.temp_products.get(j).getAshantions().get(i)));
                }
            }

            // Add the quantities of the edited order's rows back to the local stock
            for (int i=0;i<detail.size();i++)
            {
                // Runs after the catalogue update, so each row's quantity is added on top of the
                // freshly downloaded stock rather than an older local value.
                Product product=db.GetProductById(detail.get(i).getP_id());
                product.setStack(product.getStack()+detail.get(i).getSome());
                db.updateProduct(product);
            }

            return "";

        }

        @Override
        protected void onPostExecute(String s) {
            mTimer.cancel();
            SalesmanDB db=new SalesmanDB(OrderSingleForEditActivity.this);
            for (int i=0;i<detail.size();i++)
            {
                // Name, image and code are filled from the refreshed local product table by
                // product id.
                Product p=db.GetProductById(detail.get(i).getP_id());
                detail.get(i).setName(p.getName());
                detail.get(i).setImg(p.getImg());
                detail.get(i).setCode(p.getCode());
            }
            adapter.notifyDataSetChanged();
            // If the timer stopped before the main bar reached 100, mLastTimer animates the
            // remainder quickly at 5 points per tick. Otherwise the dialog closes at once.
            if(progressDoalog.getProgress()<100)
            {
                update_rate=5;
                mLastTimer.start();
            }
            else
            {
                progressDoalog.cancel();
                super.onPostExecute(s);
            }


        }
    }

    @Override
    public void onClick(View view) {
        int viewId=view.getId();

        if(viewId==R.id.btnOK)
        {
            // calculateTotal also refreshes the totals text. A total of zero or less, for example
            // when every row has quantity zero, blocks confirmation.
            if(calculateTotal()>0)
            {
                // The confirmation screen reads the order from these static fields. They now refer
                // to the same list object as this activity, not a copy.
                Constants.tempEditHeader=header;
                Constants.tempEditDetail=detail;
                order.launch(new Intent(this,OrderEditConfirmActivity.class));
            }
            else
                Globals.ShowMessage(OrderSingleForEditActivity.this,getString(R.string.edit_order_is_empty),0,Toast.LENGTH_LONG);

        }
    }

    /**
     * Sums (price - off) * some over all rows and shows that sum with the stored "unit" setting,
     * plus the number of rows with a quantity above zero. It returns the sum. For example, rows
     * (1000, 100, 2) and (500, 0, 0) give 900 * 2 = 1800 and a count of 1.
     */
    private double calculateTotal() {
        double total = 0;
        int counter = 0;
        for (int i = 0; i < detail.size(); i++) {
            if(detail.get(i).getSome()<=0)
                counter++;
            total=total + ((detail.get(i).getPrice() - detail.get(i).getOff()) * detail.get(i).getSome());
        }
        String data = getResources().getString(R.string.cart_total) + " " + Numbers.PriceProgress(total, ",", 3)
                + " " + new SettingDB(this).GetSetting("unit");
        data=data+
                "\n"+getResources().getString(R.string.cart_count) +" " + (detail.size()-counter) ;
        ((TextView)findViewById(R.id.txt_totall)).setText(data);
        return total;
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped and the dialog dismissed so no tick touches the dialog of a destroyed
        // activity. The shared edit fields are reset so the next edit screen starts empty.
        mTimer.cancel();
        mLastTimer.cancel();
        if (progressDoalog != null) progressDoalog.dismiss();
        Constants.tempEditHeader=new EditOrderHeader();
        Constants.tempEditDetail=new ArrayList<>();
        super.onDestroy();
    }
}
