/*
 * Plain data holder mapped to JSON by Gson: each private field has @Expose and a @SerializedName
 * equal to its name, except uuid, which is read and written under the key "UUID". It has no logic,
 * and every value goes through its getter and setter pair. Strings start as "" and numbers at 0,
 * so a Visit that was never filled still writes every key rather than Gson leaving out nulls.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A visit, and also an order header: the local visit row (id 1), offline orders and the
 * server's order lists all use it. startDate/endDate are Shamsi dates, startTime/endTime
 * "HH:mm:ss". desc and cm are HTML; code is a colour for history rows.
 */
public class Visit {
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * cus_id and vis_id are plain ints. A key missing from incoming JSON leaves them at 0 rather
     * than null.
     */
    @Expose
    @SerializedName("cus_id")
    private int cus_id;
    @Expose
    @SerializedName("cus_name")
    private String cus_name="";
    @Expose
    @SerializedName("cus_img")
    private String cus_img="";
    /**
     * Dates and times are kept as text. Nothing here parses or checks their format, so any
     * comparison or sorting is up to the caller.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate="";
    @Expose
    @SerializedName("endDate")
    private String endDate="";
    @Expose
    @SerializedName("startTime")
    private String startTime="";
    @Expose
    @SerializedName("endTime")
    private String endTime="";
    /**
     * Coordinates default to 0.0, which looks the same as a real position at 0,0.
     */
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double lng;
    @Expose
    @SerializedName("address")
    private String address="";
    @Expose
    @SerializedName("tell")
    private String tell="";
    @Expose
    @SerializedName("vis_id")
    private int vis_id;
    @Expose
    @SerializedName("vis_name")
    private String vis_name="";
    @Expose
    @SerializedName("desc")
    private String desc="";
    /**
     * The Java field is uuid, but the JSON key is "UUID" and the accessors are getUUID and
     * setUUID. Renaming one side does not change the others.
     */
    @Expose
    @SerializedName("UUID")
    private String uuid="";
    /**
     * total, off, extra and payed are doubles, so amounts can hold fractions and sums of them can
     * show floating-point rounding.
     */
    @Expose
    @SerializedName("total")
    private double total;
    @Expose
    @SerializedName("off")
    private double off;
    /**
     * Tax amount; extra_tag is its name.
     */
    @Expose
    @SerializedName("extra")
    private double extra;
    @Expose
    @SerializedName("extra_tag")
    private String extra_tag="";
    @Expose
    @SerializedName("payed")
    private double payed;
    /**
     * state is an int that defaults to 0; this class gives its values no meaning.
     */
    @Expose
    @SerializedName("state")
    private int state;
    @Expose
    @SerializedName("cm")
    private String cm="";
    @Expose
    @SerializedName("code")
    private String code="";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCus_id() {
        return cus_id;
    }

    public void setCus_id(int cus_id) {
        this.cus_id = cus_id;
    }

    public String getCus_name() {
        return cus_name;
    }

    public void setCus_name(String cus_name) {
        this.cus_name = cus_name;
    }

    public String getCus_img() {
        return cus_img;
    }

    public void setCus_img(String cus_img) {
        this.cus_img = cus_img;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public int getVis_id() {
        return vis_id;
    }

    public void setVis_id(int vis_id) {
        this.vis_id = vis_id;
    }

    public String getVis_name() {
        return vis_name;
    }

    public void setVis_name(String vis_name) {
        this.vis_name = vis_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getOff() {
        return off;
    }

    public void setOff(double off) {
        this.off = off;
    }

    public double getExtra() {
        return extra;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public String getExtra_tag() {
        return extra_tag;
    }

    public void setExtra_tag(String extra_tag) {
        this.extra_tag = extra_tag;
    }

    public double getPayed() {
        return payed;
    }

    public void setPayed(double payed) {
        this.payed = payed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
