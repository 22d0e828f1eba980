/*
 * Gson-mapped customer record read from the server. All fourteen fields carry @Expose with a
 * @SerializedName equal to the field name, and the accessors read and write them without checks.
 * Gson fills it through the implicit no-argument constructor, so keys absent from the JSON keep
 * the "" strings, the zero numbers and the false flag. Dates, balance and coordinates are held
 * raw; no method parses, rounds or converts them.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customer of a route. Strings default to "" so the list filters and adapters can call
 * String methods on them; h_id is the customer's id in the accounting program (cheques and
 * factors are keyed by it).
 */
public class Customer {
    /**
     * The two ids differ in type: id is numeric and h_id is text, so matches on h_id need a String
     * comparison such as equals rather than ==.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name="";
    @Expose
    @SerializedName("code")
    private String code="";
    @Expose
    @SerializedName("mobile")
    private String mobile="";
    @Expose
    @SerializedName("phone")
    private String phone="";
    @Expose
    @SerializedName("address")
    private String address="";
    /**
     * Image path relative to the "api" setting.
     */
    @Expose
    @SerializedName("img")
    private String img="";
    /**
     * Last visit and last order dates, "yyyy/MM/dd" Shamsi.
     */
    @Expose
    @SerializedName("last_visit")
    private String last_visit="";
    @Expose
    @SerializedName("last_order")
    private String last_order="";
    /**
     * Above 0 the customer owes (bed), below 0 is owed (bes).
     */
    @Expose
    @SerializedName("account")
    private double account;
    /**
     * A missing black_list key reads as false, so such a customer counts as not listed.
     */
    @Expose
    @SerializedName("black_list")
    private boolean black_list;
    /**
     * lat and lng default to 0, so a customer without stored coordinates reads as the point 0,0,
     * and these fields alone cannot tell it from one really placed there.
     */
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double lng;
    @Expose
    @SerializedName("h_id")
    private String h_id="";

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLast_visit() {
        return last_visit;
    }

    public void setLast_visit(String last_visit) {
        this.last_visit = last_visit;
    }

    public String getLast_order() {
        return last_order;
    }

    public void setLast_order(String last_order) {
        this.last_order = last_order;
    }

    /**
     * Zero falls on neither side of the sign rule. As a double, a balance built from decimal
     * amounts may carry binary rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    public double getAccount() {
        return account;
    }

    public void setAccount(double account) {
        this.account = account;
    }

    public boolean isBlack_list() {
        return black_list;
    }

    public void setBlack_list(boolean black_list) {
        this.black_list = black_list;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getH_id() {
        return h_id;
    }

    public void setH_id(String h_id) {
        this.h_id = h_id;
    }
}
