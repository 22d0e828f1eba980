/*
 * Local SQLite store for a sales app that creates and migrates ten tables: products, categories,
 * two carts, visits, orders with their lines, routes, bonus rules and a quick report. Each write
 * turns a model object into ContentValues through a private get...Value mapper and upserts it by
 * primary key. Reads build SQL text, run it with rawQuery and turn the rows back into models
 * through the ...ByCursor helpers. One writable handle, opened in the constructor, is shared by
 * the read and write methods. The Context must be an Activity, because error paths and the upgrade
 * notice cast it. Write and delete methods catch failures and show them as a message, while read
 * methods let exceptions propagate.
 */
package ir.rallevan.salesman.mtools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.models.OrderDetail;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.models.QuikReport;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.models.Visit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extending SQLiteOpenHelper makes the framework call onCreate for a new database file and
 * onUpgrade when the stored version is below DB_VERSION. Table and column names are kept as shared
 * constants so that the create statements, the ContentValues mappers and the cursor readers all
 * use the same spelling.
 */
public class SalesmanDB extends SQLiteOpenHelper {

    /**
     * Writable handle assigned in the constructor and reused by every query and write method. The
     * create helpers take their own parameter instead, because this field is still unset while
     * onCreate runs.
     */
    private SQLiteDatabase db;
    private static final String DB_NAME = "salesman.db";
    /**
     * Raising this number makes the framework call onUpgrade on devices that hold an older file.
     * Most upgrade steps are not gated by version, so they all run again on each bump.
     */
    private static final int DB_VERSION = 9;

    /**
     * Table names. Only the products table name is public; the others are used only inside this
     * class.
     */
    private static final String table_category = "category";
    public static final String table_products = "products";
    private static final String table_cart = "cart";
    private static final String table_cart_ashantion = "cart_ashantion";
    private static final String table_quick_report = "quick_report";
    private static final String table_visit = "visit";
    private static final String table_rout = "rout";
    private static final String table_orders = "orders";
    private static final String table_order_detail = "order_detail";
    private static final String table_ashantion = "ashantion";

    /**
     * Column names are shared across tables (id, name, img and price appear in several), so a
     * query that joins two tables must prefix ambiguous columns with the table name, as
     * GetProductList does.
     */
    public static final String db_id = "db_id";
    public static final String id = "id";
    public static final String name = "name";
    /**
     * Same text as the products table name, but used as a column of the category table.
     */
    public static final String cat_products = "products";
    public static final String code = "code";
    public static final String img = "img";
    public static final String price = "price";
    public static final String price2 = "price2";
    public static final String price3 = "price3";
    public static final String price4 = "price4";
    public static final String price5 = "price5";
    public static final String consumer = "consumer";
    public static final String count = "count";
    public static final String count_repeat = "count_repeat";
    public static final String off = "off";
    public static final String sort = "sort";
    public static final String stack = "stack";
    /**
     * The stored column is spelled "descryption". Existing databases already have that column, so
     * changing the string would make every query and insert on it fail.
     */
    public static final String desc = "descryption";
    public static final String min = "min";
    public static final String box = "box";
    public static final String max = "max";
    public static final String up = "up";
    public static final String visibility = "visibility";
    public static final String cat1 = "cat1";
    public static final String cat2 = "cat2";
    public static final String color = "color";
    public static final String parent = "parent";
    public static final String some = "some";
    public static final String cus_id = "cus_id";
    public static final String vis_id = "vis_id";
    public static final String vis_name = "vis_name";
    public static final String date = "date";
    public static final String date_start = "date_start";
    public static final String date_end = "date_end";
    public static final String time_start = "time_start";
    public static final String time_end = "time_end";
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    public static final String address = "address";
    public static final String tell = "tell";
    public static final String o_id = "o_id";
    public static final String p_id = "p_id";
    public static final String buy = "buy";
    public static final String bonus01 = "bonus01";
    public static final String bonus02 = "bonus02";
    public static final String product01 = "product01";
    public static final String product02 = "product02";
    public static final String ashantion = "ashantion";

    /**
     * Column added to visit and orders by onUpgrade, and created directly by onCreate.
     */
    public static final String uuid = "uuid";

    // Order By Query

    public static final String ORDER_BY_NAME = " ORDER BY name";
    /**
     * Each ORDER BY fragment starts with a space so it can be appended straight onto a query.
     * GetCartList falls back to ORDER_BY_NAME when the stored setting is too short.
     */
    public static final String ORDER_BY_NAME_DESC = " ORDER BY name DESC";
    public static final String ORDER_BY_CODE = " ORDER BY code";
    public static final String ORDER_BY_PRICE = " ORDER BY price";
    public static final String ORDER_BY_PRICE_DESC = " ORDER BY price DESC";
    public static final String ORDER_BY_COUNT = " ORDER BY count";
    public static final String ORDER_BY_COUNT_DESC = " ORDER BY count DESC";

    /**
     * Used for string resources, for SettingDB and, by cast to Activity, for showing messages.
     */
    private Context context;

    /**
     * Calling getWritableDatabase here forces onCreate or onUpgrade to run during construction, so
     * the upgrade notice appears when the first SalesmanDB is built after a version bump.
     */
    public SalesmanDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;

        db = this.getWritableDatabase();
    }

    /**
     * Builds all ten tables with their full current columns, so a fresh install never needs the
     * ALTER steps in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The db parameter is used because this.db is only assigned after getWritableDatabase
        // returns, and that is the call that triggers onCreate.
        this.createTblProducts(db);
        this.createTblCategory(db);
        this.createTblCart(db);
        this.createTblVisit(db);
        this.createTblRout(db);
        this.createTblOrders(db);
        this.createTblOrdersDetail(db);
        this.createTblAhantion(db);
        this.createTblCartAchantion(db);
        this.createTblQuickReport(db);
    }

    /**
     * Additive migration that runs every listed step on each upgrade. It adds columns and tables
     * but drops or rebuilds nothing, so existing rows survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Shows a notice before migrating. The cast means a non-Activity context raises
        // ClassCastException here, before any step runs.
        Globals.ShowMessage((Activity) context, context.getString(R.string.upgrading_db), 2, Toast.LENGTH_LONG);
        // Each ALTER sits in its own try because SQLite rejects adding a column that already
        // exists. For example, upgrading a file that already has price2 makes that statement
        // throw; the error is swallowed and the next step still runs.
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN consumer DOUBLE DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN ashantion FLOAT DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN price2 DOUBLE DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN price3 DOUBLE DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN price4 DOUBLE DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE products ADD COLUMN price5 DOUBLE DEFAULT 0");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE category ADD COLUMN color TEXT DEFAULT ''");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE visit ADD COLUMN uuid TEXT DEFAULT ''");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE orders ADD COLUMN uuid TEXT DEFAULT ''");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE category ADD COLUMN products TEXT DEFAULT ''");
        } catch (Exception e) {
        }
        // Throws if quick_report already exists, and the catch keeps the upgrade going.
        try {
            this.createTblQuickReport(db);
        } catch (Exception e) {
        }
        // Gives an older quick_report a date column. If the table was just created above, it
        // already has date and this ALTER fails silently.
        try {
            db.execSQL("ALTER TABLE quick_report ADD COLUMN date TEXT DEFAULT ''");
        } catch (Exception e) {
        }

        // Both bonus tables share one try, so if the first create throws, the second is skipped
        // too.
        if (oldVersion < 3) {
            try {
                this.createTblAhantion(db);
                this.createTblCartAchantion(db);
            } catch (Exception e) {
            }
        }
    }

    /**
     * id is INTEGER PRIMARY KEY, so the CONFLICT_REPLACE writes overwrite a product with the same
     * id. Under SQLite type affinity, the DOUBLE and FLOAT declarations give these columns REAL
     * affinity.
     */
    private void createTblProducts(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_products + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + code + " TEXT, "
                + img + " TEXT, "
                + price + " DOUBLE, "
                + price2 + " DOUBLE, "
                + price3 + " DOUBLE, "
                + price4 + " DOUBLE, "
                + price5 + " DOUBLE, "
                + consumer + " DOUBLE, "
                + off + " DOUBLE, "
                + stack + " FLOAT, "
                + min + " FLOAT, "
                + max + " FLOAT, "
                + up + " FLOAT, "
                + box + " FLOAT, "
                + desc + " TEXT, "
                + cat1 + " INTEGER, "
                + cat2 + " INTEGER, "
                + ashantion + " FLOAT, "
                + visibility + " INTEGER "
                + ")";
        db.execSQL(sql);
    }

    /**
     * A row with parent 0 is a top-level group for GetCat1List. Other rows point at their parent's
     * id and are listed by GetCat2List.
     */
    private void createTblCategory(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_category + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + img + " TEXT, "
                + color + " TEXT, "
                + sort + " INTEGER, "
                + parent + " INTEGER, "
                + cat_products + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * Keyed by product id (GetCartById and isInCart query id = product_id). updateCart decides
     * from the some column whether to store or delete a row.
     */
    private void createTblCart(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_cart + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + code + " TEXT, "
                + img + " TEXT, "
                + price + " DOUBLE, "
                + off + " DOUBLE, "
                + some + " FLOAT, "
                + desc + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * The primary key is the text db_id, not id, so several rows may share one id. A replace only
     * overwrites a row with the same db_id.
     */
    private void createTblQuickReport(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_quick_report + " ("
                + db_id + " TEXT PRIMARY KEY,"
                + id + " INTEGER , "
                + name + " TEXT, "
                + code + " TEXT, "
                + date + " TEXT, "
                + price + " DOUBLE, "
                + count + " INTEGER, "
                + count_repeat + " INTEGER "
                + ")";
        db.execSQL(sql);
    }

    /**
     * Same columns as cart, so getCartValue and getCartListByCursor serve both tables.
     */
    private void createTblCartAchantion(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_cart_ashantion + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + code + " TEXT, "
                + img + " TEXT, "
                + price + " DOUBLE, "
                + off + " DOUBLE, "
                + some + " FLOAT, "
                + desc + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * An id of INTEGER PRIMARY KEY lets getVisitValue omit id for new rows, and SQLite then
     * assigns one.
     */
    private void createTblVisit(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_visit + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + cus_id + " INTEGER, "
                + vis_id + " INTEGER, "
                + vis_name + " TEXT, "
                + desc + " TEXT, "
                + img + " TEXT, "
                + date_start + " TEXT, "
                + date_end + " TEXT, "
                + time_start + " TEXT, "
                + time_end + " TEXT, "
                + latitude + " DOUBLE, "
                + address + " TEXT, "
                + tell + " TEXT, "
                + longitude + " DOUBLE ,"
                + uuid + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * Routes hold only an id and a name.
     */
    private void createTblRout(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_rout + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * Same columns as visit plus price and off. getOrderValue stores the visit total in price.
     */
    private void createTblOrders(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_orders + " ("
                + id + " INTEGER PRIMARY KEY, "
                + name + " TEXT, "
                + cus_id + " INTEGER, "
                + vis_id + " INTEGER, "
                + vis_name + " TEXT, "
                + desc + " TEXT, "
                + img + " TEXT, "
                + date_start + " TEXT, "
                + date_end + " TEXT, "
                + time_start + " TEXT, "
                + time_end + " TEXT, "
                + latitude + " DOUBLE, "
                + price + " DOUBLE, "
                + off + " DOUBLE, "
                + address + " TEXT, "
                + tell + " TEXT, "
                + longitude + " DOUBLE ,"
                + uuid + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * o_id holds the id of the parent row in orders, and p_id holds a product id. deleteOrder and
     * GetOrderDetailList select rows by o_id.
     */
    private void createTblOrdersDetail(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_order_detail + " ("
                + id + " INTEGER PRIMARY KEY, "
                + o_id + " INTEGER,"
                + p_id + " INTEGER,"
                + name + " TEXT, "
                + code + " TEXT, "
                + img + " TEXT, "
                + price + " DOUBLE, "
                + off + " DOUBLE, "
                + some + " FLOAT, "
                + desc + " TEXT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * This table has no primary key or unique constraint, so CONFLICT_REPLACE in updateAshntion
     * never finds a conflict and each call adds a row. Rows are removed only through
     * emptyAshantions.
     */
    private void createTblAhantion(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + table_ashantion + " ("
                + p_id + " INTEGER, "
                + buy + " FLOAT, "
                + product01 + " INTEGER, "
                + bonus01 + " FLOAT, "
                + product02 + " INTEGER, "
                + bonus02 + " FLOAT "
                + ")";
        db.execSQL(sql);
    }

    /**
     * REPLACE deletes any row with the same id and inserts the new one, so every column is
     * rewritten from the Product and no old value is merged.
     */
    public void updateProduct(Product p) {

        try {
            ContentValues cv = getProductValue(p);

            db.insertWithOnConflict(table_products, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Upserts by category id, rewriting all seven columns.
     */
    public void updateCategory(Category c) {

        try {
            ContentValues cv = getCategoryValue(c);

            db.insertWithOnConflict(table_category, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Stores a cart line, or removes it when the amount is zero or less.
     */
    public void updateCart(Cart cart) {

        try {

            // A non-positive amount deletes the line, and passing the same cart to
            // updateCartAshantion (where some is still at most 0) deletes the matching row from
            // cart_ashantion as well. For example, some = 0 for id 12 removes row 12 from both
            // tables.
            if (cart.getSome() <= 0) {
                db.execSQL(String.format("DELETE FROM %s", table_cart) + " WHERE id = " + cart.getId());
                this.updateCartAshantion(cart);
            } else {
                ContentValues cv = getCartValue(cart);
                db.insertWithOnConflict(table_cart, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Upserts keyed on db_id. Two reports with the same id but different db_id values become
     * separate rows.
     */
    public void updateQuickReport(QuikReport report) {

        try {

            ContentValues cv = getQuickReportValue(report);
            db.insertWithOnConflict(table_quick_report, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same store-or-delete rule as updateCart, applied only to cart_ashantion.
     */
    public void updateCartAshantion(Cart cart) {

        try {

            if (cart.getSome() <= 0)
                db.execSQL(String.format("DELETE FROM %s", table_cart_ashantion) + " WHERE id = " + cart.getId());
            else {
                ContentValues cv = getCartValue(cart);
                db.insertWithOnConflict(table_cart_ashantion, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Whether this inserts or replaces depends on the id. getVisitValue leaves id out when it is 0
     * or less, so SQLite assigns a new one; a positive id overwrites that row.
     */
    public void updateVisit(Visit visit) {

        try {
            ContentValues cv = getVisitValue(visit);

            db.insertWithOnConflict(table_visit, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }

    }

    /**
     * Returns the id of the written row so callers can link order_detail rows to it through o_id.
     */
    public Long updateOrder(Visit visit) {

        // Stays 0 if an exception is caught before the insert returns.
        Long id = 0L;

        try {
            ContentValues cv = getOrderValue(visit);

            // insertWithOnConflict returns the row id, or -1 on error. For a Visit with id 0 the
            // id is assigned by SQLite, usually one more than the largest existing id, so with
            // rows 1 to 4 the result is 5.
            id = db.insertWithOnConflict(table_orders, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }

        // 0 means an exception was caught, and -1 means SQLite reported a failed insert.
        return id;
    }

    /**
     * Inserts a new line when the detail's id is 0 or less, and replaces the row with that id
     * otherwise.
     */
    public void updateOrderDetail(OrderDetail detail) {

        try {
            ContentValues cv = getOrderDetailValue(detail);

            db.insertWithOnConflict(table_order_detail, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            // This catch reports the error twice: once as a short Toast and once through
            // Globals.ShowMessage.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Upserts a route by id.
     */
    public void updateRout(Rout rout) {

        try {
            ContentValues cv = getRoutValue(rout);

            db.insertWithOnConflict(table_rout, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * With no key on this table, each call appends a rule row. Calling emptyAshantions for the
     * product first keeps earlier rules from accumulating.
     */
    public void updateAshntion(Ashantion ashantion) {

        try {
            ContentValues cv = getAshantionValue(ashantion);

            db.insertWithOnConflict(table_ashantion, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Removes every cart row but leaves cart_ashantion untouched; emptyCartAshntion clears that
     * one.
     */
    public void emptyCart() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_cart));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    public void emptyCartAshntion() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_cart_ashantion));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Clears the whole catalogue, usually ahead of reloading it with updateProduct.
     */
    public void emptyProducts() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_products));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    public void emptyCategory() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_category));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    public void emptyRout() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_rout));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * A positive pid limits the delete to that product's rules. A pid of 0 or below deletes every
     * rule; for example, emptyAshantions(0) empties the table and emptyAshantions(7) removes only
     * rows with p_id 7.
     */
    public void emptyAshantions(int pid) {
        try {
            String sql = String.format("DELETE FROM %s", table_ashantion);
            if (pid > 0)
                sql += " WHERE p_id = " + pid;
            db.execSQL(sql);
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    public void emptyQuickReports() {
        try {
            db.execSQL(String.format("DELETE FROM %s", table_quick_report));
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Maps all twenty-one product columns, including cat1 and cat2. The list reader
     * getProductListByCursor does not read those two back.
     */
    private ContentValues getProductValue(Product p) {

        ContentValues cv = new ContentValues();
        cv.put(id, p.getId());
        cv.put(name, p.getName());
        cv.put(code, p.getCode());
        cv.put(img, p.getImg());
        cv.put(price, p.getPrice());
        cv.put(price2, p.getPrice2());
        cv.put(price3, p.getPrice3());
        cv.put(price4, p.getPrice4());
        cv.put(price5, p.getPrice5());
        cv.put(consumer, p.getConsumer());
        cv.put(off, p.getOff());
        cv.put(stack, p.getStack());
        cv.put(min, p.getMin());
        cv.put(max, p.getMax());
        cv.put(up, p.getUp());
        cv.put(box, p.getBox());
        cv.put(desc, p.getDesc());
        cv.put(visibility, p.getVisibility());
        cv.put(cat1, p.getCat1());
        cv.put(cat2, p.getCat2());
        cv.put(ashantion, p.getAshntn());

        return cv;
    }

    /**
     * Maps all category columns, including the products text column.
     */
    private ContentValues getCategoryValue(Category category) {

        ContentValues cv = new ContentValues();
        cv.put(id, category.getId());
        cv.put(name, category.getName());
        cv.put(img, category.getImg());
        cv.put(color, category.getColor());
        cv.put(sort, category.getSort());
        cv.put(parent, category.getParent());
        cv.put(cat_products, category.getProducts());

        return cv;
    }

    /**
     * Shared by updateCart and updateCartAshantion, since both tables have the same layout.
     */
    private ContentValues getCartValue(Cart cart) {
        ContentValues cv = new ContentValues();
        cv.put(id, cart.getId());
        cv.put(name, cart.getName());
        cv.put(code, cart.getCode());
        cv.put(img, cart.getImg());
        cv.put(price, cart.getPrice());
        cv.put(off, cart.getOff());
        cv.put(some, cart.getSome());
        cv.put(desc, cart.getDesc());

        return cv;
    }

    /**
     * Maps a Visit onto the visit columns. The customer name goes into name and the customer image
     * into img.
     */
    private ContentValues getVisitValue(Visit c) {

        ContentValues cv = new ContentValues();
        // A positive id is kept so the replace overwrites that visit. Otherwise id is left out and
        // SQLite assigns a new one.
        if (c.getId() > 0)
            cv.put(id, c.getId());
        cv.put(name, c.getCus_name());
        cv.put(cus_id, c.getCus_id());
        cv.put(img, c.getCus_img());
        cv.put(date_start, c.getStartDate());
        cv.put(date_end, c.getEndDate());
        cv.put(time_start, c.getStartTime());
        cv.put(time_end, c.getEndTime());
        cv.put(latitude, c.getLat());
        cv.put(longitude, c.getLng());
        cv.put(address, c.getAddress());
        cv.put(tell, c.getTell());
        cv.put(vis_id, c.getVis_id());
        cv.put(vis_name, c.getVis_name());
        cv.put(desc, c.getDesc());
        cv.put(uuid, c.getUUID());

        return cv;
    }

    /**
     * db_id is included because it is the key the replace matches on.
     */
    private ContentValues getQuickReportValue(QuikReport c) {

        ContentValues cv = new ContentValues();
        cv.put(db_id, c.getDbId());
        cv.put(id, c.getId());
        cv.put(name, c.getName());
        cv.put(code, c.getCode());
        cv.put(price, c.getPrice());
        cv.put(count, c.getCount());
        cv.put(count_repeat, c.getCount_repeat());
        cv.put(date, c.getDate());

        return cv;
    }

    /**
     * Same mapping as getVisitValue, with the total and off added for the orders table.
     */
    private ContentValues getOrderValue(Visit c) {

        ContentValues cv = new ContentValues();
        if (c.getId() > 0)
            cv.put(id, c.getId());
        cv.put(name, c.getCus_name());
        cv.put(cus_id, c.getCus_id());
        cv.put(img, c.getCus_img());
        cv.put(date_start, c.getStartDate());
        cv.put(date_end, c.getEndDate());
        cv.put(time_start, c.getStartTime());
        cv.put(time_end, c.getEndTime());
        cv.put(latitude, c.getLat());
        cv.put(longitude, c.getLng());
        cv.put(address, c.getAddress());
        cv.put(tell, c.getTell());
        cv.put(vis_id, c.getVis_id());
        cv.put(vis_name, c.getVis_name());
        // The orders table has no total column, so the visit total is kept in price and read back
        // by GetOrderById and getOrderListByCursor.
        cv.put(price, c.getTotal());
        cv.put(off, c.getOff());
        cv.put(desc, c.getDesc());
        cv.put(uuid, c.getUUID());
        return cv;
    }

    /**
     * Static, because it uses only the column constants and the given OrderDetail and needs no
     * database handle.
     */
    public static ContentValues getOrderDetailValue(OrderDetail orderDetail) {

        ContentValues cv = new ContentValues();
        // Leaving out a non-positive id makes the insert create a new detail row instead of
        // replacing row 0.
        if (orderDetail.getId() > 0)
            cv.put(id, orderDetail.getId());
        cv.put(o_id, orderDetail.getO_id());
        cv.put(p_id, orderDetail.getP_id());
        cv.put(name, orderDetail.getName());
        cv.put(code, orderDetail.getCode());
        cv.put(img, orderDetail.getImg());
        cv.put(price, orderDetail.getPrice());
        cv.put(off, orderDetail.getOff());
        cv.put(some, orderDetail.getSome());
        cv.put(desc, orderDetail.getDesc());

        return cv;
    }

    /**
     * Maps a route's id and name.
     */
    private ContentValues getRoutValue(Rout rout) {
        ContentValues cv = new ContentValues();
        cv.put(id, rout.getId());
        cv.put(name, rout.getName());

        return cv;
    }

    /**
     * Maps one bonus rule: a p_id and a buy value, plus two product and bonus pairs.
     */
    private ContentValues getAshantionValue(Ashantion ashantion) {
        ContentValues cv = new ContentValues();
        cv.put(p_id, ashantion.getP_id());
        cv.put(buy, ashantion.getBuy());
        cv.put(product01, ashantion.getProduct01());
        cv.put(product02, ashantion.getProduct02());
        cv.put(bonus01, ashantion.getBonus01());
        cv.put(bonus02, ashantion.getBonus02());

        return cv;
    }

    /**
     * In selected mode, returns the rows already in quick_report. Otherwise returns the visible
     * products that are not among those rows, each wrapped as a QuikReport.
     */
    public List<QuikReport> GetQuickReportList(String sort, String filter, boolean selected) {

        List<QuikReport> ret = new ArrayList<>();
        List<QuikReport> ret2 = new ArrayList<>();

        // sort and filter are appended verbatim right after "WHERE date" with no separator.
        // Callers must supply the spaces and keywords that make the combined text valid SQL.
        String query = " SELECT * FROM " + table_quick_report + " WHERE " + date + sort + filter;
        Cursor cursor = db.rawQuery(query + "", null);
        // If the query yields no rows, ret stays an empty list. In unselected mode that means no
        // products are excluded.
        if (cursor.moveToFirst())
            ret = getQuikReportByCursor(cursor);
        cursor.close();

        // Builds one exclusion per report row. For example, reports with ids 3 and 8 give " AND
        // products.id != 3 AND products.id != 8". The id is table-qualified because GetProductList
        // joins category, which also has an id column.
        if (!selected) {
            // list the products that are not in the report yet
            String where = "";
            for (int i = 0; i < ret.size(); i++)
                where += " AND " + table_products + "." + id + " != " + ret.get(i).getId();

            // Rewrites report column names to product columns: price becomes products.price and
            // count becomes products.stack. For example, " AND count > 5" becomes " AND
            // products.stack > 5". The replacement works on substrings, so every occurrence of the
            // text is rewritten.
            filter = filter.replace("price", table_products + ".price").replace("count", table_products + ".stack");

            where += " " + filter;

            // GetProductList appends this text after its own WHERE clause, so it has to start with
            // AND or be blank.
            List<Product> p = GetProductList(where);

            // Only name, price and count are filled in. count is the product's stack cast to int,
            // which truncates a value such as 4.7 to 4. Id, code, date and db_id keep the
            // QuikReport defaults.
            for (int i = 0; i < p.size(); i++) {
                QuikReport q = new QuikReport();
                q.setName(p.get(i).getName());
                q.setPrice(p.get(i).getPrice());
                q.setCount((int) p.get(i).getStack());
                ret2.add(q);
            }
        } else
            return ret;

        // In selected mode this line is not reached; that branch returns ret above.
        return ret2;
    }

    /**
     * Returns visible products (visibility = 0) whose cat1 matches an existing category id.
     * Because of the inner join, a product whose cat1 has no category row is left out. The where
     * argument is appended as is and must begin with " AND" or an ORDER BY.
     */
    public List<Product> GetProductList(String where) {
        List<Product> ret = new ArrayList<Product>();

        // products.* keeps the category columns out of the result, so name, id and img in the
        // cursor come from the product.
        String query = " SELECT " + table_products + ".* FROM " + table_products + "," + table_category +
                " WHERE " + visibility + " = 0 " +
                " AND " + table_products + "." + cat1 + "=" + table_category + "." + id;

        query += where;

        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst())
            ret = getProductListByCursor(cursor);
        cursor.close();

        return ret;
    }

    /**
     * Reads every product column, including cat1 and cat2. If no row matches, the new Product
     * comes back with its default values.
     */
    public Product GetProductById(int product_id) {
        Product p = new Product();

        String query = " SELECT * FROM " + table_products + " WHERE " + id + " = " + product_id;
        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst()) {
            p.setId(cursor.getInt(cursor.getColumnIndex(id)));
            p.setName(cursor.getString(cursor.getColumnIndex(name)));
            p.setCode(cursor.getString(cursor.getColumnIndex(code)));
            p.setImg(cursor.getString(cursor.getColumnIndex(img)));
            p.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
            p.setPrice2(cursor.getDouble(cursor.getColumnIndex(price2)));
            p.setPrice3(cursor.getDouble(cursor.getColumnIndex(price3)));
            p.setPrice4(cursor.getDouble(cursor.getColumnIndex(price4)));
            p.setPrice5(cursor.getDouble(cursor.getColumnIndex(price5)));
            p.setConsumer(cursor.getDouble(cursor.getColumnIndex(consumer)));
            p.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
            p.setStack(cursor.getFloat(cursor.getColumnIndex(stack)));
            p.setMin(cursor.getFloat(cursor.getColumnIndex(min)));
            p.setMax(cursor.getFloat(cursor.getColumnIndex(max)));
            p.setUp(cursor.getFloat(cursor.getColumnIndex(up)));
            p.setBox(cursor.getFloat(cursor.getColumnIndex(box)));
            p.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
            p.setVisibility(cursor.getInt(cursor.getColumnIndex(visibility)));
            p.setCat1(cursor.getInt(cursor.getColumnIndex(cat1)));
            p.setCat2(cursor.getInt(cursor.getColumnIndex(cat2)));
            p.setAshntn(cursor.getFloat(cursor.getColumnIndex(ashantion)));
        }
        cursor.close();
        return p;
    }

    /**
     * Returns top-level categories (parent 0), ordered by sort and then by name. A non-zero
     * justGroup adds id > 0, which drops any top-level row whose id is 0 or negative.
     */
    public List<Category> GetCat1List(int justGroup) {

        String like = "";
        if (justGroup != 0)
            like += " AND " + id + " > 0";
        List<Category> ret = new ArrayList<Category>();
        String query = "SELECT * FROM " + table_category + " WHERE " + parent + "= 0 " + like + " ORDER BY " + sort + "," + name;
        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst())
            ret = getCategoryListByCursor(cursor);

        return ret;
    }

    /**
     * Returns the categories whose parent equals parentId, in the same sort-then-name order as
     * GetCat1List.
     */
    public List<Category> GetCat2List(int parentId) {

        List<Category> ret = new ArrayList<Category>();
        String query = "SELECT * FROM " + table_category + " WHERE " + parent + " = " + parentId + " ORDER BY " + sort + "," + name;
        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst())
            ret = getCategoryListByCursor(cursor);

        return ret;
    }

    /**
     * True only if a cart row with this id exists and the id is positive. For product_id 0 the
     * result is false even if row 0 exists.
     */
    public boolean isInCart(int product_id) {
        boolean ret = false;
        String query = "SELECT * FROM " + table_cart + " WHERE " + id + " =  " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            ret = cursor.getInt(cursor.getColumnIndex(id)) > 0;
        cursor.close();

        return ret;
    }

    /**
     * Returns the price stored on the cart line, or 0 when the product is not in the cart.
     */
    public double getPriceInCart(int product_id) {
        double ret = 0;
        String query = "SELECT * FROM " + table_cart + " WHERE " + id + " =  " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            ret = cursor.getDouble(cursor.getColumnIndex(price));

        return ret;
    }

    /**
     * Same check as isInCart, made against cart_ashantion.
     */
    public boolean isInCartAshantion(int product_id) {
        boolean ret = false;
        String query = "SELECT * FROM " + table_cart_ashantion + " WHERE " + id + " =  " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            ret = cursor.getInt(cursor.getColumnIndex(id)) > 0;

        return ret;
    }

    /**
     * With no matching row, an empty Cart is returned whose fields keep the Cart defaults.
     */
    public Cart GetCartById(int product_id) {
        Cart cart = new Cart();
        String query = "SELECT * FROM " + table_cart + " WHERE " + id + " =  " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cart.setId(cursor.getInt(cursor.getColumnIndex(id)));
            cart.setName(cursor.getString(cursor.getColumnIndex(name)));
            cart.setCode(cursor.getString(cursor.getColumnIndex(code)));
            cart.setImg(cursor.getString(cursor.getColumnIndex(img)));
            cart.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
            cart.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
            cart.setSome(cursor.getFloat(cursor.getColumnIndex(some)));
            cart.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
        }
        return cart;
    }

    /**
     * Reads one cart_ashantion line by product id, using the same field mapping as GetCartById.
     */
    public Cart GetCartAshantionById(int product_id) {

        Cart ret = new Cart();

        String query = "SELECT * FROM " + table_cart_ashantion +
                " WHERE " + id + " =  " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            ret.setId(cursor.getInt(cursor.getColumnIndex(id)));
            ret.setName(cursor.getString(cursor.getColumnIndex(name)));
            ret.setCode(cursor.getString(cursor.getColumnIndex(code)));
            ret.setImg(cursor.getString(cursor.getColumnIndex(img)));
            ret.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
            ret.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
            ret.setSome(cursor.getFloat(cursor.getColumnIndex(some)));
            ret.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
        }
        return ret;
    }

    /**
     * Cart lines are sorted by the order_by setting kept in SettingDB.
     */
    public List<Cart> GetCartList() {

        String order_by = new SettingDB(context).GetSetting("order_by");
        // A null setting is treated as empty so that the length check below can run.
        order_by = order_by == null ? "" : order_by;
        // Text with fewer than three non-space characters falls back to ORDER_BY_NAME. For
        // example, "" or " " gives " ORDER BY name", while " ORDER BY price DESC" is used
        // unchanged.
        order_by = order_by.replace(" ", "").length() < 3 ? ORDER_BY_NAME : order_by;

        List<Cart> ret = new ArrayList<Cart>();

        String query = " SELECT * FROM " + table_cart + " " + order_by;

        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst())
            ret = getCartListByCursor(cursor);
        cursor.close();

        return ret;
    }

    /**
     * Lists all cart_ashantion lines with no ordering clause, so the order is whatever SQLite
     * returns.
     */
    public List<Cart> GetCartAhantionList() {

        List<Cart> ret = new ArrayList<Cart>();

        String query = " SELECT * FROM " + table_cart_ashantion;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            ret = getCartListByCursor(cursor);

        return ret;
    }

    /**
     * The current visit is the visit row with id 1. When no such row exists, the result keeps the
     * id 0 set below, which callers can test.
     */
    public Visit GetVisit() {
        Visit ret = new Visit();
        ret.setId(0);

        // Only row 1 is read. In an empty visit table, an insert with no id through updateVisit
        // gets rowid 1 and is found here.
        String query = " SELECT * FROM " + table_visit + " WHERE " + id + " = 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            ret.setId(cursor.getInt(cursor.getColumnIndex(id)));
            ret.setCus_id(cursor.getInt(cursor.getColumnIndex(cus_id)));
            ret.setCus_name(cursor.getString(cursor.getColumnIndex(name)));
            ret.setCus_img(cursor.getString(cursor.getColumnIndex(img)));
            ret.setStartDate(cursor.getString(cursor.getColumnIndex(date_start)));
            ret.setEndDate(cursor.getString(cursor.getColumnIndex(date_end)));
            ret.setStartTime(cursor.getString(cursor.getColumnIndex(time_start)));
            ret.setEndTime(cursor.getString(cursor.getColumnIndex(time_end)));
            ret.setLat(cursor.getDouble(cursor.getColumnIndex(latitude)));
            ret.setLng(cursor.getDouble(cursor.getColumnIndex(longitude)));
            ret.setAddress(cursor.getString(cursor.getColumnIndex(address)));
            ret.setTell(cursor.getString(cursor.getColumnIndex(tell)));
            ret.setVis_id(cursor.getInt(cursor.getColumnIndex(vis_id)));
            ret.setVis_name(cursor.getString(cursor.getColumnIndex(vis_name)));
            ret.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
            ret.setUUID(cursor.getString(cursor.getColumnIndex(uuid)));
        }
        return ret;
    }

    /**
     * Lists every stored order. getOrderListByCursor adds display labels to the values it reads.
     */
    public List<Visit> GetOrdersList() {

        List<Visit> ret = new ArrayList<>();

        Cursor cursor = db.rawQuery(" SELECT * FROM " + table_orders, null);
        if (cursor.moveToFirst())
            ret = getOrderListByCursor(cursor);

        return ret;
    }

    /**
     * The parameter id hides the column constant id, which is why the column is written as
     * SalesmanDB.id throughout.
     */
    public Visit GetOrderById(int id) {
        Visit ret = new Visit();
        ret.setId(0);

        // Without the SalesmanDB prefix, id here would be the int argument and the query would
        // compare a number with itself.
        String query = " SELECT * FROM " + table_orders + " WHERE " + SalesmanDB.id + " = " + id;

        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst()) {
            ret.setId(cursor.getInt(cursor.getColumnIndex(SalesmanDB.id)));
            ret.setCus_id(cursor.getInt(cursor.getColumnIndex(cus_id)));
            ret.setCus_name(cursor.getString(cursor.getColumnIndex(name)));
            ret.setCus_img(cursor.getString(cursor.getColumnIndex(img)));
            ret.setStartDate(cursor.getString(cursor.getColumnIndex(date_start)));
            ret.setEndDate(cursor.getString(cursor.getColumnIndex(date_end)));
            ret.setStartTime(cursor.getString(cursor.getColumnIndex(time_start)));
            ret.setEndTime(cursor.getString(cursor.getColumnIndex(time_end)));
            ret.setLat(cursor.getDouble(cursor.getColumnIndex(latitude)));
            ret.setLng(cursor.getDouble(cursor.getColumnIndex(longitude)));
            ret.setAddress(cursor.getString(cursor.getColumnIndex(address)));
            ret.setTell(cursor.getString(cursor.getColumnIndex(tell)));
            ret.setVis_id(cursor.getInt(cursor.getColumnIndex(vis_id)));
            ret.setVis_name(cursor.getString(cursor.getColumnIndex(vis_name)));
            // Reads the total back from price, where getOrderValue stored it.
            ret.setTotal(cursor.getDouble(cursor.getColumnIndex(price)));
            ret.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
            ret.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
            ret.setUUID(cursor.getString(cursor.getColumnIndex(uuid)));
        }

        return ret;
    }

    /**
     * Returns the lines of one order as Cart objects, selected by o_id.
     */
    public List<Cart> GetOrderDetailList(int id) {

        List<Cart> ret = new ArrayList<>();

        String query = "SELECT * FROM " + table_order_detail
                + " WHERE " + SalesmanDB.o_id + " = " + id;
        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst()) {
            ret = getOrderDetailListByCursor(cursor);
        }

        return ret;
    }

    /**
     * A positive id deletes that order and its lines. An id of 0 or less leaves both WHERE clauses
     * empty and deletes all orders and all lines.
     */
    public void deleteOrder(int id) {
        try {
            String w = "";
            String w2 = "";
            if (id > 0) {
                w += " WHERE " + SalesmanDB.id + " = " + id;
                w2 += " WHERE " + o_id + " = " + id;
            }

            // The order row is deleted first, then its lines. Both deletes share one try, so if
            // the first throws the lines are kept.
            db.execSQL(String.format("DELETE FROM %s", table_orders) + w);
            db.execSQL(String.format("DELETE FROM %s", table_order_detail) + w2);
        } catch (Exception e) {
            Globals.ShowMessage((Activity) context, e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Lists routes ordered by name.
     */
    public List<Rout> GetRoutList() {

        List<Rout> ret = new ArrayList<Rout>();

        Cursor cursor = db.rawQuery(" SELECT * FROM " + table_rout + " ORDER BY " + name, null);
        if (cursor.moveToFirst())
            ret = getRoutListByCursor(cursor);

        return ret;
    }

    /**
     * A missing route gives an empty Rout with its default values.
     */
    public Rout GetRoutById(int _id) {
        Rout rout = new Rout();

        String query = " SELECT * FROM " + table_rout + " WHERE " + id + " = " + _id;
        Cursor cursor = db.rawQuery(query + "", null);
        if (cursor.moveToFirst()) {
            rout.setId(cursor.getInt(cursor.getColumnIndex(id)));
            rout.setName(cursor.getString(cursor.getColumnIndex(name)));
        }
        return rout;
    }

    /**
     * Returns the bonus rules for one product.
     */
    public List<Ashantion> GetAshantionList(int product_id) {

        List<Ashantion> ret = new ArrayList<Ashantion>();

        String query = " SELECT * FROM " + table_ashantion + " WHERE " + p_id + " = " + product_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            ret = getAshantionListByCursor(cursor);
        // Collections.sort uses Ashantion's own compareTo ordering, so the rules come back in that
        // order and not in insertion order.
        Collections.sort(ret);

        return ret;
    }

    /**
     * moveToFirst rewinds the cursor, so the whole result is read even though the caller has
     * already called it once.
     */
    private List<Product> getProductListByCursor(Cursor cursor) {

        List<Product> list = new ArrayList<Product>();
        if (cursor.moveToFirst()) {
            do {
                Product p = new Product();
                p.setId(cursor.getInt(cursor.getColumnIndex(id)));
                p.setName(cursor.getString(cursor.getColumnIndex(name)));
                p.setCode(cursor.getString(cursor.getColumnIndex(code)));
                p.setImg(cursor.getString(cursor.getColumnIndex(img)));
                p.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
                p.setPrice2(cursor.getDouble(cursor.getColumnIndex(price2)));
                p.setPrice3(cursor.getDouble(cursor.getColumnIndex(price3)));
                p.setPrice4(cursor.getDouble(cursor.getColumnIndex(price4)));
                p.setPrice5(cursor.getDouble(cursor.getColumnIndex(price5)));
                p.setConsumer(cursor.getDouble(cursor.getColumnIndex(consumer)));
                p.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
                p.setStack(cursor.getFloat(cursor.getColumnIndex(stack)));
                p.setMin(cursor.getFloat(cursor.getColumnIndex(min)));
                p.setMax(cursor.getFloat(cursor.getColumnIndex(max)));
                p.setUp(cursor.getFloat(cursor.getColumnIndex(up)));
                p.setBox(cursor.getFloat(cursor.getColumnIndex(box)));
                p.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
                p.setVisibility(cursor.getInt(cursor.getColumnIndex(visibility)));
                // cat1 and cat2 are not read here, so products from GetProductList keep the
                // Product defaults for them, unlike GetProductById.
                p.setAshntn(cursor.getFloat(cursor.getColumnIndex(ashantion)));
                list.add(p);

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * db_id is not read back, so the returned reports have the QuikReport default in that field.
     */
    private List<QuikReport> getQuikReportByCursor(Cursor cursor) {

        List<QuikReport> list = new ArrayList<QuikReport>();
        if (cursor.moveToFirst()) {
            do {
                QuikReport q = new QuikReport();
                q.setId(cursor.getInt(cursor.getColumnIndex(id)));
                q.setName(cursor.getString(cursor.getColumnIndex(name)));
                q.setCode(cursor.getString(cursor.getColumnIndex(code)));
                q.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
                q.setCount(cursor.getInt(cursor.getColumnIndex(count)));
                q.setCount_repeat(cursor.getInt(cursor.getColumnIndex(count_repeat)));
                q.setDate(cursor.getString(cursor.getColumnIndex(date)));
                list.add(q);

            } while (cursor.moveToNext());
        }
        return list;
    }


    /**
     * Reads the full category row, including the products text column, into a Category.
     */
    private List<Category> getCategoryListByCursor(Cursor cursor) {

        List<Category> list = new ArrayList<Category>();
        if (cursor.moveToFirst()) {
            do {
                Category c = new Category();
                c.setId(cursor.getInt(cursor.getColumnIndex(id)));
                c.setName(cursor.getString(cursor.getColumnIndex(name)));
                c.setImg(cursor.getString(cursor.getColumnIndex(img)));
                c.setColor(cursor.getString(cursor.getColumnIndex(color)));
                c.setParent(cursor.getInt(cursor.getColumnIndex(parent)));
                c.setSort(cursor.getInt(cursor.getColumnIndex(sort)));
                c.setProducts(cursor.getString(cursor.getColumnIndex(cat_products)));
                list.add(c);
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Shared by the cart and cart_ashantion readers, since both tables have the same columns.
     */
    private List<Cart> getCartListByCursor(Cursor cursor) {

        List<Cart> list = new ArrayList<Cart>();
        if (cursor.moveToFirst()) {
            do {
                Cart c = new Cart();
                c.setId(cursor.getInt(cursor.getColumnIndex(id)));
                c.setName(cursor.getString(cursor.getColumnIndex(name)));
                c.setCode(cursor.getString(cursor.getColumnIndex(code)));
                c.setImg(cursor.getString(cursor.getColumnIndex(img)));
                c.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
                c.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
                c.setSome(cursor.getFloat(cursor.getColumnIndex(some)));
                c.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
                list.add(c);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Builds display-ready orders by prefixing some fields with localized labels, so these values
     * are not the raw stored text.
     */
    private List<Visit> getOrderListByCursor(Cursor cursor) {

        List<Visit> ret = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Visit o = new Visit();
                o.setId(cursor.getInt(cursor.getColumnIndex(id)));
                o.setCus_id(cursor.getInt(cursor.getColumnIndex(cus_id)));
                o.setVis_id(cursor.getInt(cursor.getColumnIndex(vis_id)));
                // The customer name becomes "<customer label>: <name>". Writing such a Visit back
                // through getOrderValue would store the prefix as well.
                o.setCus_name(context.getString(R.string.customer) + ": " + cursor.getString(cursor.getColumnIndex(name)));
                o.setCus_img(cursor.getString(cursor.getColumnIndex(img)));
                o.setStartDate(cursor.getString(cursor.getColumnIndex(date_start)));
                o.setEndDate(cursor.getString(cursor.getColumnIndex(date_end)));
                // Only the start date gets the date label; the end date stays as stored.
                o.setStartDate(context.getString(R.string.date) + ": " + o.getStartDate());
                o.setStartTime(cursor.getString(cursor.getColumnIndex(time_start)));
                o.setEndTime(cursor.getString(cursor.getColumnIndex(time_end)));
                o.setLat(cursor.getDouble(cursor.getColumnIndex(latitude)));
                o.setLng(cursor.getDouble(cursor.getColumnIndex(longitude)));
                o.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
                o.setAddress(cursor.getString(cursor.getColumnIndex(address)));
                o.setTell(cursor.getString(cursor.getColumnIndex(tell)));
                o.setVis_name(context.getString(R.string.save_by) + ": " + cursor.getString(cursor.getColumnIndex(vis_name)));
                o.setTotal(cursor.getDouble(cursor.getColumnIndex(price)));
                o.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
                o.setUUID(cursor.getString(cursor.getColumnIndex(uuid)));
                // Replaces the description read a few lines above with the localized offline
                // label, so the stored desc is not visible in this list.
                o.setDesc(context.getString(R.string.offline));

                ret.add(o);
            } while (cursor.moveToNext());
        }

        return ret;
    }

    /**
     * Turns order lines into Cart objects so they can be shown like cart lines.
     */
    private List<Cart> getOrderDetailListByCursor(Cursor cursor) {

        List<Cart> ret = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Cart cart = new Cart();
                // The Cart id is the line's p_id, not its own row id, so each item is identified
                // by product as a cart line is.
                cart.setId(cursor.getInt(cursor.getColumnIndex(p_id)));
                cart.setName(cursor.getString(cursor.getColumnIndex(name)));
                cart.setCode(cursor.getString(cursor.getColumnIndex(code)));
                cart.setImg(cursor.getString(cursor.getColumnIndex(img)));
                cart.setPrice(cursor.getDouble(cursor.getColumnIndex(price)));
                cart.setOff(cursor.getDouble(cursor.getColumnIndex(off)));
                cart.setSome(cursor.getFloat(cursor.getColumnIndex(some)));
                cart.setDesc(cursor.getString(cursor.getColumnIndex(desc)));
                ret.add(cart);
            } while (cursor.moveToNext());
        }
        return ret;
    }

    /**
     * Reads id and name for each route row.
     */
    private List<Rout> getRoutListByCursor(Cursor cursor) {
        List<Rout> list = new ArrayList<Rout>();
        if (cursor.moveToFirst()) {
            do {
                Rout r = new Rout();
                r.setId(cursor.getInt(cursor.getColumnIndex(id)));
                r.setName(cursor.getString(cursor.getColumnIndex(name)));
                list.add(r);

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Maps each rule row, including both product and bonus pairs, before GetAshantionList sorts
     * them.
     */
    private List<Ashantion> getAshantionListByCursor(Cursor cursor) {
        List<Ashantion> list = new ArrayList<Ashantion>();
        if (cursor.moveToFirst()) {
            do {
                Ashantion a = new Ashantion();

                a.setP_id(cursor.getInt(cursor.getColumnIndex(p_id)));
                a.setBuy(cursor.getFloat(cursor.getColumnIndex(buy)));
                a.setProduct01(cursor.getInt(cursor.getColumnIndex(product01)));
                a.setProduct02(cursor.getInt(cursor.getColumnIndex(product02)));
                a.setBonus01(cursor.getFloat(cursor.getColumnIndex(bonus01)));
                a.setBonus02(cursor.getFloat(cursor.getColumnIndex(bonus02)));

                list.add(a);

            } while (cursor.moveToNext());
        }

        return list;
    }
}
