/*
 * Gson-mapped delivery-list entry that can be ordered by distance. Every field except
 * distance_to_me carries @Expose, the accessors pass values through, and compareTo ranks entries
 * by distance_to_me alone. The distance has to be set on each entry before sorting, since the
 * comparison reads only that field.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order on the driver's delivery list. o_lat/o_lng is the delivery point, c_lat/c_lng the
 * customer's stored location. Sorted nearest first by distance_to_me.
 */
public class OrderDriver implements Comparable<OrderDriver> {
    @Expose
    @SerializedName("o_id")
    private int o_id;
    @Expose
    @SerializedName("cus_name")
    private String cus_name="";
    @Expose
    @SerializedName("date")
    private String date="";
    @Expose
    @SerializedName("mobile")
    private String mobile="";
    @Expose
    @SerializedName("address")
    private String address="";
    @Expose
    @SerializedName("vis_name")
    private String vis_name="";
    /**
     * The coordinates default to 0 when their keys are missing, so an entry without a delivery
     * point reads as 0,0.
     */
    @Expose
    @SerializedName("o_lat")
    private double o_lat;
    @Expose
    @SerializedName("o_lng")
    private double o_lng;
    @Expose
    @SerializedName("c_lat")
    private double c_lat;
    @Expose
    @SerializedName("c_lng")
    private double c_lng;
    /**
     * Metres from the device, set on the phone after download.
     */
    private float distance_to_me;

    public int getO_id() {
        return o_id;
    }

    public void setO_id(int o_id) {
        this.o_id = o_id;
    }

    public String getCus_name() {
        return cus_name;
    }

    public void setCus_name(String cus_name) {
        this.cus_name = cus_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVis_name() {
        return vis_name;
    }

    public void setVis_name(String vis_name) {
        this.vis_name = vis_name;
    }

    public double getO_lat() {
        return o_lat;
    }

    public void setO_lat(double o_lat) {
        this.o_lat = o_lat;
    }

    public double getO_lng() {
        return o_lng;
    }

    public void setO_lng(double o_lng) {
        this.o_lng = o_lng;
    }

    public double getC_lat() {
        return c_lat;
    }

    public void setC_lat(double c_lat) {
        this.c_lat = c_lat;
    }

    public double getC_lng() {
        return c_lng;
    }

    public void setC_lng(double c_lng) {
        this.c_lng = c_lng;
    }

    public float getDistance_to_me() {
        return distance_to_me;
    }

    public void setDistance_to_me(float distance_to_me) {
        this.distance_to_me = distance_to_me;
    }

    @Override
    public int compareTo(OrderDriver o) {
        // Float.compare returns a negative value when this entry is nearer; for example, 80
        // against 120.5 gives a result below 0, so an ascending sort puts it first. Entries never
        // measured keep 0 and sort ahead of any positive distance, and NaN sorts after every
        // number. Equal distances return 0, and a stable sort such as Collections.sort leaves
        // those entries in list order.
        return Float.compare(distance_to_me, o.getDistance_to_me());
    }
}
