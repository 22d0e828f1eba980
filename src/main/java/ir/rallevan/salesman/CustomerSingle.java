/*
 * Shows the customer held in Constants.temp_customer and sends its buttons to the report, payment
 * and map screens. Ordering runs StartOrdering, then an optional ConfirmationActivity, then
 * StartFastVisit. StartFastVisit downloads the customer's products, asynInsertData stores them on
 * a background thread, and VisitActivity opens at the end. During this, two CountDownTimers
 * animate one shared ProgressDialog, and the fields secondary and update_rate choose which bar
 * mTimer advances and by how much. prepare sets up the toolbar and listeners once, while
 * onPostResume refills the texts on every resume.
 */
package ir.rallevan.salesman;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.models.ProductResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSingle extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request for the customer's products, replaced by each StartFastVisit call.
     */
    Call<ProductResponse> getProductCall;
    /**
     * Starts empty and is replaced from Constants.temp_customer in onPostResume; onClick, the
     * timers and the download all read its fields.
     */
    Customer cus = new Customer();
    /**
     * Passed to VisitActivity as the "continue" extra. StartOrdering resets it to false, and only
     * an OK result from ConfirmationActivity sets it to true.
     */
    boolean continue_ordering = false;
    /**
     * Guards prepare(). onPostResume calls it on every resume, and a second run would add another
     * toolbar_default to the toolbar.
     */
    boolean prepared = false;
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. Whatever the user answers, a fresh product download follows; only
     * the flag differs.
     */
    ActivityResultLauncher<Intent> continueVisit = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    continue_ordering = true;
                } else {
                    continue_ordering = false;
                }
                StartFastVisit();
            });
    /**
     * Created anew by each StartFastVisit call; the timers, the Retrofit callbacks and
     * asynInsertData all dereference it, so none of them may run before StartFastVisit.
     */
    ProgressDialog progressDoalog;
    /**
     * False while connecting, so mTimer fills the secondary bar; set true after a good response,
     * so mTimer advances the primary bar instead.
     */
    boolean secondary = false;
    /**
     * Step added to the primary progress per tick. For example, 15 products plus 5 categories
     * gives 100 / 20 = 5.
     */
    int update_rate = 1;
    // Animates the progress dialog while products are downloaded and stored
    CountDownTimer mTimer = new CountDownTimer(5200, 50) {
        public void onTick(long millisUntilFinished) {
            if (progressDoalog.getProgress() < 100) {
                try {
                    if (secondary)
                        progressDoalog.setProgress(progressDoalog.getProgress() + update_rate);
                    else
                        progressDoalog.setSecondaryProgress(progressDoalog.getSecondaryProgress() + 1);
                } catch (Exception ignored) {
                }
            }
        }

        public void onFinish() {
        }

    };

    // Fills the remaining progress, then opens the visit screen
    CountDownTimer mLastTimer = new CountDownTimer(1000, 20) {
        public void onTick(long millisUntilFinished) {
            if (progressDoalog.getProgress() < 100) {
                try {
                    progressDoalog.setProgress(progressDoalog.getProgress() + update_rate);
                } catch (Exception ignored) {
                }
            } else {
                // Cancelling stops onFinish from running too, so VisitActivity is started only
                // once.
                mLastTimer.cancel();
                progressDoalog.cancel();
                startActivity(new Intent(CustomerSingle.this, VisitActivity.class)
                        .putExtra("continue", continue_ordering)
                        .putExtra("cus_id", cus.getId()).putExtra("cus_name", cus.getName())
                        .putExtra("cus_img", cus.getImg()).putExtra("cus_address", cus.getAddress())
                        .putExtra("cus_tell", cus.getMobile()));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        }

        // Reached only if progress stayed under 100 for the whole second; it opens VisitActivity
        // anyway.
        public void onFinish() {
            progressDoalog.cancel();
            startActivity(new Intent(CustomerSingle.this, VisitActivity.class)
                    .putExtra("continue", continue_ordering)
                    .putExtra("cus_id", cus.getId()).putExtra("cus_name", cus.getName())
                    .putExtra("cus_img", cus.getImg()).putExtra("cus_address", cus.getAddress())
                    .putExtra("cus_tell", cus.getMobile()));
            overridePendingTransition(R.anim.fadein, R.anim.fadein);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_single);
    }

    @Override
    protected void onPostResume() {
        // Read on every resume, so changes made to the shared customer on other screens show when
        // the user returns here.
        cus = Constants.temp_customer;
        // Must come after cus is assigned, because prepare reads cus.isBlack_list(); the blocked
        // look is therefore fixed once per activity instance.
        prepare();
        SettingDB db = new SettingDB(this);
        if (db.GetSetting("holoo").equals("true"))
            findViewById(R.id.lay_holoo_report).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.lay_holoo_report).setVisibility(View.GONE);
        // finish() only schedules closing; the rest of this method still runs with the invalid
        // customer.
        if (cus.getId() <= 0) {
            finish();
        }
        // Loads an image only when the path has more than 3 non-space characters. The URL is the
        // "api" setting with the image path appended, and the default customer icon is used on
        // error.
        if (!cus.getImg().replace(" ", "").isEmpty() && cus.getImg().replace(" ", "").length() > 3) {
            Glide.with(this).load(db.GetSetting("api") + cus.getImg()).error(R.mipmap.customer).into((ImageView) findViewById(R.id.profile_image));
        }
        ((TextView) findViewById(R.id.txt_cus_name)).setText(cus.getName());
        ((TextView) findViewById(R.id.txt_cus_code)).setText(cus.getCode());
        ((TextView) findViewById(R.id.txt_cus_tell)).setText(getString(R.string.tell) + ": " + cus.getMobile());
        // The landline is appended only when it is longer than 3 characters.
        if (cus.getPhone().length() > 3)
            ((TextView) findViewById(R.id.txt_cus_tell)).append(" - " + cus.getPhone());
        ((TextView) findViewById(R.id.txt_cus_address)).setText(getString(R.string.address) + ": " + cus.getAddress());
        String last_visit = cus.getLast_visit();
        // Dates are compared as plain strings with today's Shamsi date; an equal value is shown as
        // the "today" label instead.
        if (last_visit.equals(MyDate.getCurrentShamsidate()))
            last_visit = getString(R.string.today);
        ((TextView) findViewById(R.id.txt_cus_last_visit)).setText(getString(R.string.last_visit) + ": " + last_visit);
        String last_order = cus.getLast_order();
        if (last_order.equals(MyDate.getCurrentShamsidate()))
            last_order = getString(R.string.today);
        ((TextView) findViewById(R.id.txt_cus_last_order)).setText(getString(R.string.last_order) + ": " + last_order);
        // Zero shows the "nothing" state. A positive balance takes the bed label; a negative one
        // is shown as its absolute value with the bes label, so -1250000 is formatted from
        // 1250000.
        if (cus.getAccount() == 0) {
            ((TextView) findViewById(R.id.txt_cus_account)).setText(getString(R.string.state_nothing));
        } else {
            String type = getString(R.string.bed);
            double am = cus.getAccount();
            if (cus.getAccount() < 0) {
                am = cus.getAccount() * -1;
                type = getString(R.string.bes);
            }
            String account = getString(R.string.state)+" "+Numbers.PriceProgress(am,",",3)+" "+db.GetSetting("unit")+" "+type;
            ((TextView) findViewById(R.id.txt_cus_account)).setText(account);
        }
        // The superclass call comes last, after all views have been filled.
        super.onPostResume();
    }

    private void prepare() {
        if (prepared) return;
        prepared = true;
        // Forces the layout direction from the Persian locale, which is right-to-left, before the
        // toolbar is built.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        SettingDB db = new SettingDB(this);
        String color = db.GetSetting("color");
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Inflated without a parent and then added to the toolbar; its toolbar_one image serves as
        // the blocked indicator.
        View child = getLayoutInflater().inflate(R.layout.toolbar_default, null);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        ((TextView) child.findViewById(R.id.toolbar_title)).setText("");
        toolbar.addView(child);
        child.findViewById(R.id.toolbar_one).setOnClickListener(this);
        ((ImageView) child.findViewById(R.id.toolbar_one)).setImageDrawable(getDrawable(R.drawable.baseline_block_24));
        // Color.parseColor throws IllegalArgumentException if the "color" setting is not a
        // parseable colour string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, null, findViewById(R.id.cardViewTitle), findViewById(R.id.btn_register_order));
        // For a blacklisted customer the order button is disabled and tinted orange, and the block
        // icon appears; tapping the icon shows the blocked message through onClick.
        if (cus.isBlack_list()) {
            // Context.getColor(int) needs API 23, so on older devices the button is only disabled,
            // not re-tinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById(R.id.btn_register_order).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.orange)));
            }
            findViewById(R.id.btn_register_order).setEnabled(false);
            child.findViewById(R.id.toolbar_one).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_register_order).setEnabled(true);
            child.findViewById(R.id.toolbar_one).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_last_visits).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_last_orders).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_orders_report).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_see_on_map).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_add_payment).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_last_cheques).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btn_last_factors).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        // Every button shares this activity as its listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.btn_register_order).setOnClickListener(this);
        findViewById(R.id.btn_last_visits).setOnClickListener(this);
        findViewById(R.id.btn_last_orders).setOnClickListener(this);
        findViewById(R.id.btn_orders_report).setOnClickListener(this);
        findViewById(R.id.btn_see_on_map).setOnClickListener(this);
        findViewById(R.id.btn_add_payment).setOnClickListener(this);
        findViewById(R.id.btn_last_cheques).setOnClickListener(this);
        findViewById(R.id.btn_last_factors).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Makes the toolbar's up arrow act like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_order:
                // Written before StartOrdering, so the flag already reads false when the ordering
                // flow begins.
                SettingDB db = new SettingDB(this);
                db.SetSetting("can_change_customer_on_visit", "false");
                StartOrdering();
                break;
            case R.id.btn_last_visits:
                startActivity(new Intent(this, CustomerLastVisits.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_last_orders:
                startActivity(new Intent(this, LastOrders.class).putExtra("id", cus.getId()).putExtra("name", cus.getName()));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_last_cheques:
                // CustomerLastVisits is reused: no extra shows visits, type 1 shows cheques and
                // type 2 shows factors.
                startActivity(new Intent(this, CustomerLastVisits.class).putExtra("type", 1));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_last_factors:
                startActivity(new Intent(this, CustomerLastVisits.class).putExtra("type", 2));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_orders_report:
                startActivity(new Intent(this, OrdersReport.class).putExtra("id", cus.getId()).putExtra("name", cus.getName()));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_add_payment:
                startActivity(new Intent(this, AddPeymentActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.btn_see_on_map:
                // A negative id marks the entry as a customer location rather than an order
                OrderDriver od = new OrderDriver();
                od.setO_id((cus.getId() * -1));
                od.setCus_name(cus.getName());
                od.setMobile(cus.getMobile());
                od.setAddress(cus.getAddress());
                od.setO_lat(cus.getLat());
                od.setO_lng(cus.getLng());
                // Replaces the shared list with a single entry, so MapActivity receives only this
                // customer.
                Constants.temp_order_driver = new ArrayList<>();
                Constants.temp_order_driver.add(od);
                startActivity(new Intent(this, MapActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                break;
            case R.id.toolbar_one:
                Globals.ShowMessage(this, getString(R.string.mes_customer_is_blocked), 3, Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * A saved visit can be resumed only when its id is 1, it started today, it belongs to this
     * customer and the cart is not empty; only then is the user asked through
     * ConfirmationActivity.
     */
    private void StartOrdering() {
        continue_ordering = false;
        Visit visit = new SalesmanDB(this).GetVisit();
        if (visit.getId() == 1 && visit.getStartDate().equals(MyDate.getCurrentShamsidate()) && visit.getCus_id() == cus.getId()) {
            if (!new SalesmanDB(this).GetCartList().isEmpty()) {
                String title = getString(R.string.continue_visit);
                // The question string must contain a "-", because ques[1] is read. The visit's
                // customer name is placed between the two halves.
                String[] ques = getString(R.string.continue_visit_ques).split("-");
                String text = ques[0] + " (" + getString(R.string.cus_name) + ": " + visit.getCus_name() + ") " + ques[1];
                continueVisit.launch(new Intent(this, ConfirmationActivity.class)
                        .putExtra("title", title)
                        .putExtra("ques", text));
            } else {
                StartFastVisit();
            }
        } else {
            StartFastVisit();
        }
    }

    /**
     * Resets the progress state and shows a dialog that cannot be cancelled, then starts mTimer in
     * connecting mode and enqueues the product request. Everything after that runs in the Retrofit
     * callbacks.
     */
    private void StartFastVisit() {
        try {
            secondary = false;
            update_rate = 1;
            progressDoalog = new ProgressDialog(this);
            progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDoalog.setTitle(R.string.please_wait);
            progressDoalog.setMessage(getResources().getString(R.string.connecting));
            progressDoalog.setCancelable(false);
            // The secondary bar starts at 10 so the connecting phase shows some movement at once.
            progressDoalog.setSecondaryProgress(10);
            progressDoalog.show();
            mTimer.start();
            SettingDB db = new SettingDB(this);
            APIInterface apiInterface = APIClient.GetClient(CustomerSingle.this).create(APIInterface.class);
            getProductCall = apiInterface.GetProductsForCustomer(db.GetSetting("vis_id"), cus.getId(), "YOUR_API_KEY");
            getProductCall.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                    // The timer is cancelled on arrival and restarted below in primary mode, so
                    // its 5.2 s count begins again from the response.
                    mTimer.cancel();
                    if (response.isSuccessful()) {
                        // An HTTP success is not enough; the body must also carry code 200,
                        // otherwise the server's message is shown.
                        if (response.body().getCode() == 200) {
                            SettingDB db = new SettingDB(CustomerSingle.this);
                            String clear_products = db.GetSetting("clear_products");
                            // When clear_products is "true", local products are wiped before the
                            // new list is written.
                            if (clear_products.equals("true")) {
                                new SalesmanDB(CustomerSingle.this).emptyProducts();
                            }
                            db.SetSetting("default_price", "" + response.body().getDef_price());
                            Constants.temp_products = response.body().getData();
                            Constants.temp_categories = response.body().getCategories();
                            if (!Constants.temp_products.isEmpty()) {
                                // Integer division: 30 products plus 10 categories gives 100 / 40
                                // = 2, and 150 items gives 0, which is raised to 1. The
                                // empty-products guard keeps the divisor above zero; with no
                                // products the step stays at 1.
                                update_rate = 100 / (Constants.temp_products.size() + Constants.temp_categories.size());
                                if (update_rate < 1) {
                                    update_rate = 1;
                                }
                            }
                            // The secondary bar is shown full and the primary bar starts at 5 for
                            // the storing phase.
                            progressDoalog.setSecondaryProgress(100);
                            progressDoalog.setProgress(5);
                            progressDoalog.setMessage(getResources().getString(R.string.receiving_data));
                            // execute returns at once, and onPostExecute runs later on the main
                            // thread, so the two lines after this still take effect before the
                            // insert finishes.
                            new asynInsertData().execute();
                            secondary = true;
                            mTimer.start();
                        } else {
                            mTimer.cancel();
                            progressDoalog.cancel();
                            Globals.ShowMessage(CustomerSingle.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                        }
                    } else {
                        // A non-2xx HTTP reply shows its status code.
                        progressDoalog.cancel();
                        mTimer.cancel();
                        Globals.ShowMessage(CustomerSingle.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                    // A network or parsing failure shows the exception message under the
                    // connection error.
                    progressDoalog.cancel();
                    mTimer.cancel();
                    Globals.ShowMessage(CustomerSingle.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                }
            });
        } catch (Exception ex) {
            // Catches exceptions thrown synchronously while building the dialog or the request.
            progressDoalog.cancel();
            mTimer.cancel();
            Globals.ShowMessage(CustomerSingle.this, getString(R.string.an_error) + "\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    // Stores the received categories, products and their ashantions in the local database
    private class asynInsertData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... Details) {
            SalesmanDB db = new SalesmanDB(CustomerSingle.this);
            try {
                // Errors from clearing categories are ignored, and the categories are then
                // rewritten from the received list.
                db.emptyCategory();
            } catch (Exception ignored) {
            }
            int i;
            for (i = 0; i < Constants.temp_categories.size(); i++) {
                db.updateCategory(Constants.temp_categories.get(i));
            }
            for (i = 0; i < Constants.temp_products.size(); i++) {
                db.updateProduct(Constants.temp_products.get(i));
                // Each product's ashantions are cleared before being reinserted, so repeated
                // downloads do not pile up duplicates; only products with getAshntn() above 0 get
                // new rows.
                db.emptyAshantions(Constants.temp_products.get(i).getId());
                if (Constants.temp_products.get(i).getAshntn() > 0) {
                    for (int j = 0; j < Constants.temp_products.get(i).getAshantions().size(); j++) {
                        db.updateAshntion(new Ashantion(Constants.temp_products.get(i).getId(), Constants.temp_products.get(i).getAshantions().get(j)));
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // If mTimer has not filled the bar, mLastTimer finishes it in steps of 5 and then
            // opens VisitActivity. If it is already full, for example because 3 items gave a step
            // of 33, the visit opens at once.
            mTimer.cancel();
            if (progressDoalog.getProgress() < 100) {
                update_rate = 5;
                mLastTimer.start();
            } else {
                startActivity(new Intent(CustomerSingle.this, VisitActivity.class)
                        .putExtra("continue", continue_ordering)
                        .putExtra("cus_id", cus.getId()).putExtra("cus_name", cus.getName())
                        .putExtra("cus_img", cus.getImg()).putExtra("cus_address", cus.getAddress())
                        .putExtra("cus_tell", cus.getMobile()));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                progressDoalog.cancel();
                super.onPostExecute(result);
            }

        }
    }
}
