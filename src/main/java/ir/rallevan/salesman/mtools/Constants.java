package ir.rallevan.salesman.mtools;

import android.content.Context;
import android.location.Location;

import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.models.EditOrderHeader;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.models.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Values the screens hand to each other in memory, for the life of the process.
 */
public class Constants {

    /**
     * The customer the customer screens show; a picker sets it and SettingActivity resets its id.
     */
    public static Customer temp_customer = new Customer();
    /**
     * The orders MapActivity draws: the driver's list, or one pseudo-order for a customer.
     */
    public static List<OrderDriver> temp_order_driver = new ArrayList<>();
    /**
     * The last product download, written to the local tables after it arrives.
     */
    public static List<Product> temp_products = new ArrayList<>();
    public static List<Category> temp_categories = new ArrayList<>();

    /**
     * Order editing: the row being added or edited and the flags that say which happened.
     */
    public static EditOrderDetail tempEditRow = new EditOrderDetail();
    public static boolean rowAdded = false;
    public static boolean rowEdited = false;
    public static EditOrderHeader tempEditHeader = new EditOrderHeader();
    public static List<EditOrderDetail> tempEditDetail = new ArrayList<>();

    /**
     * Set when a customer was picked during a visit, so the picker screens close.
     */
    public static boolean FINISSHING = false;
    public static boolean IS_OFFLINE = false;
    /**
     * The print page is reloaded once per process before it is printed.
     */
    public static boolean print_refreshed = false;

    /**
     * The last location LocationManagerAmatis received; null until the first one.
     */
    public static Location mLocation;

    /**
     * Never null: without a known location it gives a location at 0,0.
     */
    public static Location getmLocation(Context context) {
        if (mLocation == null) {
            Location location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
            return location;
        }
        return mLocation;
    }
}
