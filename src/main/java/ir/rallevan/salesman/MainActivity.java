/*
 * The salesman's home screen. onCreate starts CalenderService and the location updater, asks for
 * the quick report once, and wires the buttons. onResume re-reads name, picture, colour and the
 * visit button's visibility from settings on every return. The visit button either opens
 * VisitActivity directly or first replaces the product, category and bonus tables from the server.
 * Network answers are written to SettingDB and SalesmanDB, which other screens read.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.models.ProductResponse;
import ir.rallevan.salesman.models.QuikReport;
import ir.rallevan.salesman.models.QuikReportResponse;
import ir.rallevan.salesman.models.TagValue;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.LocationManagerAmatis;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The salesman's home: the salesman and company, the screens nothing else opens, the date
 * notification, and the quick report that the reports screen reads.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Settings store used by every handler here, including the network callbacks.
     */
    SettingDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        db = new SettingDB(this);
        startService(new Intent(this, CalenderService.class));
        // Keeps Constants.mLocation current for the screens that only read it (the shift's point).
        new LocationManagerAmatis(this);
        // Runs only in onCreate, so the report is not fetched again when returning to this screen.
        GetQuickReport();
        findViewById(R.id.btn_routs).setOnClickListener(this);
        findViewById(R.id.btn_products).setOnClickListener(this);
        findViewById(R.id.btn_visit).setOnClickListener(this);
        findViewById(R.id.btn_reports).setOnClickListener(this);
        findViewById(R.id.btn_offline_orders).setOnClickListener(this);
        findViewById(R.id.btn_attendance).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        // Exit has both a tap and a long-press listener. The setting read in onClick decides
        // whether a tap alone closes the screen.
        findViewById(R.id.btn_exit).setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in settings show when returning here.
        ((TextView) findViewById(R.id.txtTitle)).setText(db.GetSetting("name"));
        ((TextView) findViewById(R.id.txt_v_name)).setText(db.GetSetting("vis_name"));
        // Shown only when visit_button is exactly "true". Any other value, including an empty one,
        // hides it.
        findViewById(R.id.btn_visit).setVisibility(db.GetSetting("visit_button").equals("true") ? View.VISIBLE : View.GONE);
        Globals.PrepareActivity(this, db.GetSetting("color"), findViewById(R.id.backGrnd), null, null);
        String vis_img = db.GetSetting("vis_img");
        // Spaces are removed before the length check, so a path of three or fewer non-space
        // characters counts as no picture and the layout's image stays.
        if (vis_img.replace(" ", "").length() > 3) {
            Glide.with(this)
                    .load(db.GetSetting("api") + vis_img)
                    .error(R.mipmap.maleprofile)
                    .into((ImageView) findViewById(R.id.profile_image));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_routs:
                startActivity(new Intent(this, RoutsActivity.class));
                break;
            case R.id.btn_products:
                startActivity(new Intent(this, AreaListActivity.class));
                break;
            case R.id.btn_visit:
                // Written every time, before either path below opens VisitActivity.
                db.SetSetting("can_change_customer_on_visit", "true");
                // In ordering mode with a default customer the visit starts without a customer,
                // on the products downloaded here.
                if (db.GetSetting("ordering").equals("true") && db.GetSetting("default_customer").equals("true"))
                    UpdateProductsAndVisit();
                else
                    startActivity(new Intent(this, VisitActivity.class));
                break;
            case R.id.btn_reports:
                startActivity(new Intent(this, ReportsActivity.class));
                break;
            case R.id.btn_offline_orders:
                // Opens LastOrders with "offline" set to true.
                startActivity(new Intent(this, LastOrders.class).putExtra("offline", true));
                break;
            case R.id.btn_attendance:
                startActivity(new Intent(this, AttendanceActivity.class));
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_exit:
                // With exit_by_long_press set to "true", a tap only shows a hint. Otherwise a tap
                // closes the screen.
                if (db.GetSetting("exit_by_long_press").equals("true"))
                    Globals.ShowMessage(this, getString(R.string.long_take), 2, Toast.LENGTH_SHORT);
                else
                    finish();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press always closes the screen, whatever the setting.
        finish();
        // Returning true consumes the long press, so onClick does not run for it as well.
        return true;
    }

    private void UpdateProductsAndVisit() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The progress bar is hidden in both callbacks, so it stays visible until the request
        // ends.
        APIClient.GetClient(this).create(APIInterface.class)
                .GetProducts(db.GetSetting("vis_id"), "API_KEY_PLACEHOLDER")
                .enqueue(new Callback<ProductResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        if (!response.isSuccessful()) {
                            // Any failure leaves the user here with a message, and the visit is
                            // not opened.
                            Globals.ShowMessage(MainActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                        } else if (response.body().getCode() != 200) {
                            Globals.ShowMessage(MainActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                        } else {
                            SalesmanDB salesmanDB = new SalesmanDB(MainActivity.this);
                            // Both tables are emptied before filling, so they hold only what this
                            // response lists.
                            salesmanDB.emptyProducts();
                            salesmanDB.emptyCategory();
                            for (Category category : response.body().getCategories())
                                salesmanDB.updateCategory(category);
                            for (Product product : response.body().getData()) {
                                salesmanDB.updateProduct(product);
                                // Each product's bonus rows are cleared, then written back only
                                // when getAshntn() is above 0. A product with getAshntn() of 0
                                // therefore ends with no bonus rows, even if its list is not
                                // empty.
                                salesmanDB.emptyAshantions(product.getId());
                                if (product.getAshntn() > 0)
                                    for (int i = 0; i < product.getAshantions().size(); i++)
                                        salesmanDB.updateAshntion(new Ashantion(product.getId(), product.getAshantions().get(i)));
                            }
                            // The visit opens only after all the rows are written.
                            startActivity(new Intent(MainActivity.this, VisitActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        Globals.ShowMessage(MainActivity.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * The quick report: its tag/values (order_sum, order_count, visit_count) become settings and
     * its per-day rows fill the quick_report table that the reports screen lists.
     */
    private void GetQuickReport() {
        // Uses the session and vis_id settings, as the other requests from this screen's flow do.
        APIClient.GetClient(this).create(APIInterface.class)
                .GetQuickReport(db.GetSetting("session"), db.GetSetting("vis_id"))
                .enqueue(new Callback<QuikReportResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<QuikReportResponse> call, @NonNull Response<QuikReportResponse> response) {
                        // Needs both an HTTP success and code 200. Otherwise nothing changes and
                        // no message is shown.
                        if (response.isSuccessful() && response.body().getCode() == 200) {
                            for (TagValue tagValue : response.body().getData())
                                db.SetSetting(tagValue.getTag(), tagValue.getValue());
                            SalesmanDB salesmanDB = new SalesmanDB(MainActivity.this);
                            // Emptied and refilled in one pass, so an empty report list leaves the
                            // table empty.
                            salesmanDB.emptyQuickReports();
                            for (QuikReport quikReport : response.body().getReport())
                                salesmanDB.updateQuickReport(quikReport);
                        }
                    }

                    // A failure is ignored, and the earlier settings and table rows stay as they
                    // were.
                    @Override
                    public void onFailure(@NonNull Call<QuikReportResponse> call, @NonNull Throwable t) {
                    }
                });
    }
}
