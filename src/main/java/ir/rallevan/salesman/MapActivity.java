/*
 * Shows the delivery orders in the shared list Constants.temp_order_driver on a Google map and
 * lets the driver act on one of them. The intent extra id chooses what is drawn: the whole list as
 * a route with colored markers, or a single order. Tapping a marker finds its order from the
 * number at the start of the marker title, stores it in the order field and opens an info card
 * whose buttons work on that order. A long press on save calls TahvilKon. A long press on cancel
 * first collects a reason from GetDescActivity and then calls BargashtKon. Each call posts to the
 * web service and closes the screen after a reply with code 200.
 */
package ir.rallevan.salesman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.LocationManagerAmatis;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the marker, click and long-click listener, so the switch statements on view
 * ids route all input on this screen.
 */
public class MapActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener , View.OnClickListener , View.OnLongClickListener{
    /**
     * Set in onMapReady and null until the map fragment delivers the map.
     */
    GoogleMap map;
    /**
     * Guards prepare so that listeners and the map request are set up once, even though
     * onPostResume runs on every resume.
     */
    boolean prepared=false;
    /**
     * Index into Constants.temp_order_driver, or negative to draw the whole list; reread from the
     * intent on each resume, with -1 when the extra is absent.
     */
    int id=0;
    /**
     * Holds a fresh OrderDriver until onMarkerClick replaces it; the buttons and both server calls
     * read it.
     */
    OrderDriver order = new OrderDriver();//سفارشی که مارکرش انتخاب شده است
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts. On RESULT_OK the reason arrives as the desc extra and is passed
     * to BargashtKon; any other result does nothing.
     */
    ActivityResultLauncher<Intent> getDesc = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    BargashtKon(result.getData().getStringExtra("desc"));
                }
            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }
    @Override
    protected void onPostResume() {
        // Read before prepare so that DrawPoints, which runs later from the map callback, sees the
        // current value.
        id=getIntent().getIntExtra("id",-1);
        if(!prepared) prepare();
        super.onPostResume();
    }

    /**
     * Sets prepared first. It then switches the layout direction to that of the fa locale, tints
     * both action buttons and the action bar with the color setting, wires the buttons to this
     * activity's listeners and finally asks for the map.
     */
    private void prepare() {
        prepared=true;
        LocationManagerAmatis locationManagerAmatis=new LocationManagerAmatis(MapActivity.this);
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle("نقشه");
        SettingDB settingDB=new SettingDB(MapActivity.this);
        //تغییر رنگ ها
        String color=settingDB.GetSetting("color");
        findViewById(R.id.btnSave).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((TextView)findViewById(R.id.btnSave)).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.btnCancel).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((TextView)findViewById(R.id.btnCancel)).setTextColor(getResources().getColor(R.color.white));
        Globals.PrepareActivity(MapActivity.this,color,findViewById(R.id.lay_search),null,null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btnSave).setOnLongClickListener(MapActivity.this);
        findViewById(R.id.btnSave).setOnClickListener(MapActivity.this);
        findViewById(R.id.btnCancel).setOnLongClickListener(MapActivity.this);
        findViewById(R.id.btnCancel).setOnClickListener(MapActivity.this);
        findViewById(R.id.btnSee).setOnClickListener(MapActivity.this);
        findViewById(R.id.order_loc).setOnClickListener(MapActivity.this);
        findViewById(R.id.customer_loc).setOnClickListener(MapActivity.this);
        findViewById(R.id.info_close_btn).setOnClickListener(MapActivity.this);
        initialMap();
    }
    /**
     * The up arrow enabled in prepare behaves like the back button.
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
    private void initialMap(){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fr_map);
        // getMapAsync returns at once; the map and everything drawn on it exist only once
        // onMapReady runs on the main thread.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The camera first goes to the device location from Constants.getmLocation at zoom
                // 14.5; DrawPoints may move it again right after.
                Location l = Constants.getmLocation(MapActivity.this);
                LatLng latLng=new LatLng(l.getLatitude(),l.getLongitude());
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,14.5f));
                map.setOnMarkerClickListener(MapActivity.this);
                // The my-location layer needs fine or coarse location permission, so it is turned
                // on only when one of them is granted; without that permission
                // setMyLocationEnabled throws a SecurityException.
                if (ActivityCompat.checkSelfPermission(MapActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                DrawPoints();
                // The loading overlay is hidden only after the markers have been drawn.
                findViewById(R.id.lay_loading).setVisibility(View.GONE);
            }
        });
    }
    /**
     * Adds one marker per order and a blue geodesic polyline through their points in list order,
     * then centers the camera on the first order.
     */
    private void DrawPoints() {
        List<OrderDriver>orders  = new ArrayList<>();
        // With a negative id the shared list itself is drawn. Otherwise a new one-element list
        // holds the order at index id, so a single order never gets the start or end icon.
        if(id<0)  orders = Constants.temp_order_driver;
        else     orders.add(Constants.temp_order_driver.get(id));
        PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
        for (int i=0;i<orders.size();i++) {
            String title=orders.get(i).getO_id()+" - "+orders.get(i).getCus_name();
            try {
                BitmapDescriptor des;
                // Start and end icons are used only when the whole list is drawn and the order
                // number is positive. In a list of one, index 0 is both first and last, and the
                // start icon wins because it is tested first.
                if(i==0&&id<0&&orders.get(i).getO_id() > 0) des = BitmapDescriptorFactory.fromResource(R.mipmap.start_marker);
                else if(i==orders.size()-1&&id<0&&orders.get(i).getO_id() > 0)   des = BitmapDescriptorFactory.fromResource(R.mipmap.end_marker);
                else {
                    // Hue examples: i=1 gives 0 and i=5 gives 40. Hues wrap at 360, so i=37 gives
                    // 0 and i=38 gives 10. i=0 gives -10, which is clamped to 0.
                    int col=10*(i-1);
                    col%=360;
                    if(col<0) col=0;
                    des= BitmapDescriptorFactory.defaultMarker(col);
                }
                LatLng latLng = new LatLng(orders.get(i).getO_lat(),orders.get(i).getO_lng());
                polylineOptions.add(latLng);
                map.addMarker(new MarkerOptions().position(latLng).title(title).icon(des));
            } catch (Exception e) {
                // A failure for one order is shown as a message and the loop goes on. If the
                // failure happens before the point is added, that order adds neither a marker nor
                // a polyline vertex.
                Globals.ShowMessage(MapActivity.this,e.getMessage(),0,Toast.LENGTH_LONG);
            }
        }
        // The polyline is added even when it has fewer than two points.
        map.addPolyline(polylineOptions);
        // An empty tour has no first order, so the camera stays on the device location.
        if(orders.isEmpty()) return;
        LatLng latLng;
        float zoom=14.5f;
        // A first order at exactly 0,0 has no position of its own, so the camera goes to a fixed
        // fallback point at zoom 20 instead of the order at zoom 14.5.
        if(orders.get(0).getO_lat()==0&&orders.get(0).getO_lng()==0) { latLng = new LatLng(31.599974, 42.0420128); zoom=20; }
        else latLng = new LatLng(orders.get(0).getO_lat(),orders.get(0).getO_lng());

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));
    }
    /**
     * Example: a marker titled 125 - name gives s_id 125, which is parsed and matched against o_id
     * across the whole shared list, and the first match wins. A customer pin from the customer_loc
     * button has only the customer name as its title, so it usually does not parse and the method
     * returns false without opening the card.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        int index=-1;
        String s_id= marker.getTitle().split(" - ")[0];
        try{
            int o_id= Integer.parseInt(Numbers.ChangeToEnglish(s_id));
            for (int i=0;i< Constants.temp_order_driver.size();i++){
                if (o_id== Constants.temp_order_driver.get(i).getO_id()){
                    index=i;
                    break;
                }
            }
        }catch (Exception e){
            return false;
        }
        // When no order matches, the previous selection stays in place.
        if(index<0) return false;
        String info_txt="";
        order=Constants.temp_order_driver.get(index);
        // Only orders with a positive number get the action buttons, the change-location panel and
        // an order number line. Others show only name, mobile and address.
        if(order.getO_id()>0){
            findViewById(R.id.cardView_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_change_loc).setVisibility(View.VISIBLE);
            info_txt+=getString(R.string.order_number)+": "+order.getO_id()+"\n";
        }else{
            findViewById(R.id.cardView_buttons).setVisibility(View.GONE);
            findViewById(R.id.lay_change_loc).setVisibility(View.GONE);
        }
        info_txt+=order.getCus_name()+" - "+order.getMobile()+"\n";
        info_txt+=order.getAddress();
        ((TextView)findViewById(R.id.txt_info)).setText(info_txt);
        findViewById(R.id.cardView_info).setVisibility(View.VISIBLE);
        // Returning false keeps the map's default marker behavior, which centers the camera on the
        // marker and opens its info window.
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                // A short tap on save or cancel only shows the long_take message; the real actions
                // run on a long press in onLongClick.
                Globals.ShowMessage(MapActivity.this,getString(R.string.long_take),2,Toast.LENGTH_LONG);
                break;
            case R.id.btnCancel:
                Globals.ShowMessage(MapActivity.this,getString(R.string.long_take),2,Toast.LENGTH_LONG);
                break;
            case R.id.btnSee:
                // Opens the order detail screen, passing the order number as the id extra, and
                // only when that number is positive.
                if(order.getO_id()>0){
                    startActivity(new Intent(MapActivity.this,OrderSingleDriverActivity.class).putExtra("id",order.getO_id()));
                }else{
                    Globals.ShowMessage(MapActivity.this,getString(R.string.cant_continue),3,Toast.LENGTH_LONG);
                }
                break;
            case R.id.customer_loc:
                // Each tap adds a new customer pin at the customer's stored position and zooms to
                // 16.
                LatLng latLng=new LatLng(order.getC_lat(),order.getC_lng());
                map.addMarker(new MarkerOptions().position(latLng).title(order.getCus_name()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.customer_pin)));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,16));
                break;
            case R.id.info_close_btn:
                // Hiding the card also hides the action buttons; onMarkerClick shows them again
                // for an order with a positive number.
                findViewById(R.id.cardView_info).setVisibility(View.GONE);
                findViewById(R.id.cardView_buttons).setVisibility(View.GONE);
                break;
            case R.id.order_loc:
                // Moves the camera back to the order's own position at zoom 16, the same zoom the
                // customer view uses.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(order.getO_lat(),order.getO_lng()),16));
                break;
        }
    }
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the short-click message in onClick is not
        // shown as well; other views fall through to false.
        switch (v.getId()){
            case R.id.btnSave:
                TahvilKon();
                return true;
            case R.id.btnCancel:
                String cause=getString(R.string.cancel_cause);
                // GetDescActivity shows the title and opts extras for the user to pick a reason;
                // the result comes back through getDesc, which calls BargashtKon.
                getDesc.launch(new Intent(MapActivity.this, GetDescActivity.class).putExtra("title",cause).putExtra("opts","• آدرس پیدا نشد-• مشتری در محل نبود-• مشتری سفارش را تحویل نگرفت-• سایر"));
                return true;
        }
        return false;
    }
    /**
     * Sends the selected order number, with the stored session and vis_id settings, to the
     * TahvilingOrder endpoint. The loading overlay is shown before the call and hidden on every
     * outcome. Body code 200 shows the server message and closes the screen 200 ms later. Any
     * other body code shows the server message, an HTTP error shows its status code, and a network
     * failure shows a connection error.
     */
    private void TahvilKon() {
        try{
            // Orders numbered zero or less are rejected before any network work.
            if(order.getO_id()<=0){Globals.ShowMessage(MapActivity.this,getString(R.string.cant_continue),3,Toast.LENGTH_LONG);return;}
            findViewById(R.id.lay_loading).setVisibility(View.VISIBLE);
            SettingDB settingDB=new SettingDB(MapActivity.this);
            APIInterface APIService = APIClient.GetClient(MapActivity.this).create(APIInterface.class);
            Call<ActionResponse> call = APIService.TahvilingOrder(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"),order.getO_id());
            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can update views directly.
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    findViewById(R.id.lay_loading).setVisibility(View.GONE);
                    if(response.isSuccessful()){
                        // A successful HTTP status is not enough; the code inside the body must
                        // also be 200.
                        if (response.body().getCode()==200)
                        {
                            Globals.ShowMessage(MapActivity.this,response.body().getMessage(),1,Toast.LENGTH_LONG);
                            // Handler() binds to the main thread's looper here, so finish runs
                            // there 200 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);

                        }else{
                            Globals.ShowMessage(MapActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                        }
                    }else{
                        Globals.ShowMessage(MapActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                    }
                }
                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    findViewById(R.id.lay_loading).setVisibility(View.GONE);
                    Globals.ShowMessage(MapActivity.this,getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            // Catches errors thrown while building or queuing the call; errors inside the
            // callbacks are not caught here.
            findViewById(R.id.lay_loading).setVisibility(View.GONE);
            Globals.ShowMessage(MapActivity.this,getString(R.string.an_error)+"\n"+e.getMessage(),0,Toast.LENGTH_LONG);}
    }

    /**
     * Follows the same flow as TahvilKon, but calls BargashtingOrder and also sends desc, the
     * reason returned by GetDescActivity.
     */
    private void BargashtKon(String desc) {
        try{
            if(order.getO_id()<=0){Globals.ShowMessage(MapActivity.this,getString(R.string.cant_continue),3,Toast.LENGTH_LONG);return;}
            findViewById(R.id.lay_loading).setVisibility(View.VISIBLE);
            SettingDB settingDB=new SettingDB(MapActivity.this);
            APIInterface APIService = APIClient.GetClient(MapActivity.this).create(APIInterface.class);
            Call<ActionResponse> call = APIService.BargashtingOrder(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"),order.getO_id(),desc);
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    findViewById(R.id.lay_loading).setVisibility(View.GONE);
                    if(response.isSuccessful()){
                        if (response.body().getCode()==200)
                        {
                            Globals.ShowMessage(MapActivity.this,response.body().getMessage(),1,Toast.LENGTH_LONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);

                        }else{
                            Globals.ShowMessage(MapActivity.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                        }
                    }else{
                        Globals.ShowMessage(MapActivity.this,getString(R.string.an_error)+": "+response.code(),0,Toast.LENGTH_LONG);
                    }
                }
                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    findViewById(R.id.lay_loading).setVisibility(View.GONE);
                    Globals.ShowMessage(MapActivity.this,getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            // Same fallback as in TahvilKon for failures that happen before the request is queued.
            findViewById(R.id.lay_loading).setVisibility(View.GONE);
            Globals.ShowMessage(MapActivity.this,getString(R.string.an_error)+"\n"+e.getMessage(),0,Toast.LENGTH_LONG);}

    }
    }
