/*
 * Gson-mapped holder for one cart or order row. All nine fields carry @Expose and a
 * @SerializedName equal to the field name, and the accessors read and write the fields with no
 * checks or conversion. Gson builds it through the implicit no-argument constructor, so a missing
 * key leaves strings at "" and numbers at 0.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cart or order row. id is the product id.
 */
public class Cart {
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
    @SerializedName("img")
    private String img="";
    @Expose
    @SerializedName("price")
    private double price;
    /**
     * Discount per unit.
     */
    @Expose
    @SerializedName("off")
    private double off;
    /**
     * Quantity.
     */
    @Expose
    @SerializedName("some")
    private float some;
    @Expose
    @SerializedName("desc")
    private String desc="";
    @Expose
    @SerializedName("unit")
    private String unit="";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters store what they get, so setName(null) here, or a null passed to any other String
     * setter, brings back the null that the "" defaults avoid.
     */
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
     * A float quantity holds fractions such as 2.5, but whole counts above 16,777,216 (2^24) can
     * no longer all be stored exactly.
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
