/*
 * Loads an order's print page from the server into a WebView, draws the whole page into one
 * bitmap, saves it as a PNG and shows it in a zoomable preview. Printing then sends the bitmap to
 * a bound POS service or opens the saved file in another app. The order id and the auto_print flag
 * come in as intent extras. The service is bound in onCreate and released in onDestroy, and the
 * page setup runs once per instance on the first onPostResume. Refreshing does not reload the
 * page: it starts a fresh copy of this activity with the same extras. The shared
 * Constants.print_refreshed flag forces one such restart after the first finished load in the
 * process, before any automatic print can happen.
 */
package ir.rallevan.salesman;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jsibbold.zoomage.ZoomageView;

import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyServiceConnection;
import ir.rallevan.salesman.mtools.SettingDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

public class PrintOrderByHtmlToBitmap extends AppCompatActivity implements View.OnClickListener {

    WebView webView;
    /**
     * The rendered page. It is null until onPageFinished draws it and is set back to null if
     * saving the PNG fails. The print handler does nothing while it is null.
     */
    Bitmap bm = null;
    /**
     * Keeps the one-time setup in onPostResume from building the toolbar and loading the page
     * again when the activity resumes later.
     */
    boolean prepared = false;
    /**
     * The order id from the intent. It is sent as order_id in the page URL and passed on to the
     * restarted activity.
     */
    int id;
    SettingDB db;
    View toolbar_view;
    MyServiceConnection connection;
    /**
     * When true, a finished load that is not the first one in the process presses print by itself.
     * A failed print clears it before restarting.
     */
    boolean auto_print = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_order_by_html_to_bitmap);

        id = getIntent().getIntExtra("id", 0);
        // With no positive order id there is no page to ask for, so the activity is closed.
        if (id <= 0) {
            finish();
        }
        auto_print = getIntent().getBooleanExtra("auto_print", false);
        // The bind is requested when the activity is created. The connection object is used only
        // by the print handler and is released in onDestroy.
        initService();
    }

    @Override
    protected void onPostResume() {
        if (!prepared) {
            db = new SettingDB(this);

            final Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("fa"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

            String color = db.GetSetting("color");

            final Toolbar toolbar = findViewById(R.id.toolbar);
            // The custom toolbar layout holds the title and two icon buttons: toolbar_one prints
            // and toolbar_two restarts the activity, as handled in onClick.
            toolbar_view = getLayoutInflater().inflate(R.layout.toolbar_default, null);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            ((TextView) toolbar_view.findViewById(R.id.toolbar_title)).setText(R.string.fish_print_by_url);
            toolbar.addView(toolbar_view);
            toolbar_view.findViewById(R.id.toolbar_one).setOnClickListener(this);
            toolbar_view.findViewById(R.id.toolbar_two).setOnClickListener(this);

            ((ImageView) toolbar_view.findViewById(R.id.toolbar_one)).setImageDrawable(getDrawable(R.drawable.ic_round_local_printshop_24));
            ((ImageView) toolbar_view.findViewById(R.id.toolbar_two)).setImageDrawable(getDrawable(R.drawable.ic_round_refresh_24));

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Globals.PrepareActivity(this, color, null, null, null);

            // The URL is built by joining strings: the "api" setting as the base, then the session
            // token, the visitor id and the order id as query parameters, each appended as stored.
            // For example, api "A/", session "abc", vis_id "7" and id 42 give
            // A/vis_get_order_print.php?visitor_token=abc&visitor_id=7&order_id=42.
            String url = db.GetSetting("api") + "vis_get_order_print.php?visitor_token=" + db.GetSetting("session") + "&visitor_id=" + db.GetSetting("vis_id") + "&order_id=" + id;

            webView = findViewById(R.id.webView);

            // Makes WebView draw the whole document instead of only the part on screen. The
            // capture of the full page in onPageFinished depends on this.
            WebView.enableSlowWholeDocumentDraw();
            webView.setDrawingCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // A wide viewport together with overview mode lays the page out at its own width and
            // zooms it out to fit the view.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebViewClient(new WebViewClient() {

                // Every link the page follows loads inside this same WebView; returning true tells
                // WebView the app has handled it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Both buttons are hidden while loading, so print cannot be tapped before this
                    // load's bitmap exists.
                    findViewById(R.id.toolbar_one).setVisibility(View.GONE);
                    findViewById(R.id.toolbar_two).setVisibility(View.GONE);
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView wView, String url) {
                    super.onPageFinished(wView, url);
                    findViewById(R.id.toolbar_one).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    findViewById(R.id.toolbar_two).setVisibility(View.VISIBLE);
                    try {
                        // render the whole page into a bitmap
                        int wspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        // With UNSPECIFIED specs the WebView measures to the full size of its
                        // content, and layout() applies that size, so draw() covers the whole page
                        // and not just the visible part.
                        webView.measure(wspec, hspec);
                        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

                        webView.setDrawingCacheEnabled(true);
                        webView.buildDrawingCache();
                        // ARGB_8888 takes 4 bytes per pixel, so a page 1080 wide and 8000 tall
                        // needs 1080 × 8000 × 4 = 34,560,000 bytes.
                        bm = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                        Canvas bigcanvas = new Canvas(bm);
                        Paint paint = new Paint();
                        int iHeight = bm.getHeight();
                        bigcanvas.drawBitmap(bm, 0, iHeight, paint);
                        // This call is what fills bm: the laid-out page is painted through
                        // bigcanvas into the bitmap.
                        webView.draw(bigcanvas);

                        System.out.println("1111111111111111111111=" + bigcanvas.getWidth());
                        System.out.println("22222222222222222222222=" + bigcanvas.getHeight());

                        if (bm != null) {
                            try {
                                // The PNG is written at the root of shared external storage under
                                // a fixed name, so each capture replaces the one before. The print
                                // path without POS opens this same file.
                                String path = Environment.getExternalStorageDirectory().toString();
                                OutputStream fOut = null;
                                File file = new File(path, "/printTemp.png");

                                fOut = new FileOutputStream(file);

                                // PNG is lossless, so Bitmap.compress ignores the quality value of
                                // 50.
                                bm.compress(Bitmap.CompressFormat.PNG, 50, fOut);


                                ((ZoomageView) findViewById(R.id.img)).setImageBitmap(bm);

                                fOut.flush();
                                fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // No image was saved: say so, and leave nothing for print to open.
                                Globals.ShowMessage(PrintOrderByHtmlToBitmap.this, "خطای پرینت: " + e.getMessage(), 0, Toast.LENGTH_LONG);
                                bm = null;
                            }
                        }
                        // Constants.print_refreshed is static state shared outside this activity,
                        // and this file only ever sets it to true. The first finished load in the
                        // process sets it and presses refresh once, so the page is loaded again in
                        // a new instance. Only the later loads may print on their own.
                        if (!Constants.print_refreshed) {
                            Constants.print_refreshed = true;
                            findViewById(R.id.toolbar_two).callOnClick();
                        } else {
                            if (auto_print) {
                                findViewById(R.id.toolbar_one).callOnClick();
                            }
                        }
                    } catch (Exception e1) {
                        // A failure while measuring, drawing or previewing shows the error and
                        // restarts through refresh, keeping auto_print as it is.
                        Globals.ShowMessage(PrintOrderByHtmlToBitmap.this, "خطای پرینت: " + e1.getMessage(), 0, Toast.LENGTH_LONG);
                        findViewById(R.id.toolbar_two).callOnClick();
                    }
                }
            });

            webView.loadUrl(url);

            prepared = true;
        }
        super.onPostResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds by explicit package and class name to a POS service in another app. bindService
     * returns false when it cannot bind, but that result is only logged and setup goes on.
     */
    private void initService() {
        connection = new MyServiceConnection(this);

        Intent intent = new Intent();
        intent.setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy");
        Log.i("TAG", "initService() bound value: " + bindService(intent, connection, BIND_AUTO_CREATE));
    }

    private void releaseService() {
        // When connection is already null, only the log line runs, so a second call does not
        // unbind again.
        if (connection != null) {
            unbindService(connection);
            // unbindService does not call onServiceDisconnected, so the callback is called here by
            // hand before the reference is dropped.
            connection.onServiceDisconnected(new ComponentName("ir.sep.android.smartpos",
                    "ir.sep.android.smartpos.ThirdPartyActivity"));
            connection = null;
        }
        Log.d("TAG", "releaseService(): unbound.");
    }

    @Override
    protected void onDestroy() {
        // The service is released before super.onDestroy, while the activity is still a valid
        // context to unbind from.
        releaseService();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_one: {
                // Only the exact string "true" selects the POS service. If no bitmap exists yet, or
                // it could not be saved, the tap does nothing and the screen stays open.
                if (new SettingDB(this).GetSetting("pos").equals("true")) {
                    try {
                        if (bm != null) {
                            connection.getService().PrintByBitmap(bm);
                            // The activity closes only after PrintByBitmap returns without
                            // throwing. A failure restarts the activity so the capture is redone,
                            // without printing on its own again.
                            finish();
                        }
                    } catch (Exception e) {
                        Globals.ShowMessage(PrintOrderByHtmlToBitmap.this, "خطا هنگام چاپ\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
                        auto_print = false;
                        findViewById(R.id.toolbar_two).callOnClick();
                    }
                } else if (bm != null) {
                    try {
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path, "/printTemp.png");
                        Globals.openFile(file, "image/*", PrintOrderByHtmlToBitmap.this);
                        finish();
                    } catch (Exception e) {
                        auto_print = false;
                        findViewById(R.id.toolbar_two).callOnClick();
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.toolbar_two: {
                // The new instance gets the same id and the current auto_print and then repeats
                // binding, loading and capture from the start, because prepared and bm belong to
                // each instance. This instance finishes right after.
                Intent intent = new Intent(this, PrintOrderByHtmlToBitmap.class);
                intent.putExtra("id", id).putExtra("auto_print", auto_print);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

}
