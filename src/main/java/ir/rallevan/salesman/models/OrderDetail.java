/*
 * Gson-mapped row of an offline order. It holds the same product, price, quantity and note fields
 * as an edited row, plus o_id, which links it to its local order. All ten fields carry @Expose,
 * and the accessors store and return values with no checks.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of an order saved offline (table order_detail). o_id is the local order id.
 */
public class OrderDetail {
    /**
     * Three ids sit side by side: id for this row, o_id for the order it belongs to, and p_id for
     * the product. Mixing them up links a row to the wrong order or product without any error
     * here.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("o_id")
    private int o_id;
    @Expose
    @SerializedName("p_id")
    private int p_id;
    @Expose
    @SerializedName("name")
    private String name="";
    @Expose
    @SerializedName("code")
    private String code="";
    @Expose
    @SerializedName("img")
    private String img="";
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("off")
    private double off;
    @Expose
    @SerializedName("some")
    private float some;
    @Expose
    @SerializedName("desc")
    private String desc="";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getO_id() {
        return o_id;
    }

    public void setO_id(int o_id) {
        this.o_id = o_id;
    }

    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOff() {
        return off;
    }

    public void setOff(double off) {
        this.off = off;
    }

    /**
     * some is a float: 2.5 units can be stored, but whole counts above 2^24 (16,777,216) lose
     * exactness.
     */
    public float getSome() {
        return some;
    }

    public void setSome(float some) {
        this.some = some;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
