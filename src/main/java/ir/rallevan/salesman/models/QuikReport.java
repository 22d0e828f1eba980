/*
 * Gson-mapped row of the quick sales report. All eight fields carry @Expose with a matching
 * @SerializedName, and the accessors pass values through unchecked.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product row of the quick sales report. dbId is the local table's primary key.
 */
public class QuikReport {
    /**
     * dbId is text while id is an int, so the two keys are not interchangeable; a missing dbId key
     * leaves "".
     */
    @Expose
    @SerializedName("dbId")
    private String dbId="";
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name="";
    @Expose
    @SerializedName("code")
    private String code="";
    /**
     * Shamsi "yyyy/MM/dd".
     */
    @Expose
    @SerializedName("date")
    private String date="";
    /**
     * price is a double, and no rounding is applied here.
     */
    @Expose
    @SerializedName("price")
    private double price;
    /**
     * count and count_repeat are ints that read 0 when missing, and they overflow past
     * 2,147,483,647.
     */
    @Expose
    @SerializedName("count")
    private int count;
    @Expose
    @SerializedName("count_repeat")
    private int count_repeat;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The date is kept as a String. Because year, month and day are fixed-width and zero-padded,
     * plain String comparison puts these dates in order.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount_repeat() {
        return count_repeat;
    }

    public void setCount_repeat(int count_repeat) {
        this.count_repeat = count_repeat;
    }
}
