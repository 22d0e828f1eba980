/*
 * Gson-mapped catalogue product. All twenty-two fields carry @Expose with a @SerializedName equal
 * to the field name, and the accessors store and return values with no checks. Limits such as min,
 * max, up and box, the price levels and the bonus flag are only held here; applying them is left
 * to callers.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the catalogue. Quantities (stack, min, max, up, box) are floats, prices doubles.
 * ashntn above 0 means the product has bonus rules, listed in ashantions (sent by the server
 * only; the local table keeps them apart).
 */
public class Product {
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
    /**
     * Five price levels sit in price through price5. No method selects one by index, so the caller
     * has to map a level number to a field.
     */
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("price2")
    private double price2;
    @Expose
    @SerializedName("price3")
    private double price3;
    @Expose
    @SerializedName("price4")
    private double price4;
    @Expose
    @SerializedName("price5")
    private double price5;
    /**
     * Consumer (retail) price.
     */
    @Expose
    @SerializedName("consumer")
    private double consumer;
    @Expose
    @SerializedName("off")
    private double off;
    /**
     * stack, min and max default to 0 when their keys are missing, and nothing here checks that
     * min does not exceed max.
     */
    @Expose
    @SerializedName("stack")
    private float stack;
    @Expose
    @SerializedName("min")
    private float min;
    @Expose
    @SerializedName("max")
    private float max;
    /**
     * Order step: quantities must be a multiple of it.
     */
    @Expose
    @SerializedName("up")
    private float up;
    /**
     * Units in one box.
     */
    @Expose
    @SerializedName("box")
    private float box;
    @Expose
    @SerializedName("desc")
    private String desc="";
    /**
     * 0 shows the product in the lists.
     */
    @Expose
    @SerializedName("visibility")
    private int visibility;
    /**
     * cat1 and cat2 are plain ints that read 0 when missing; nothing here checks them against the
     * category ids.
     */
    @Expose
    @SerializedName("cat1")
    private int cat1;
    @Expose
    @SerializedName("cat2")
    private int cat2;
    @Expose
    @SerializedName("ashntn")
    private float ashntn;
    @Expose
    @SerializedName("ashantions")
    private List<Ashantion> ashantions=new ArrayList<>();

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

    public double getPrice2() {
        return price2;
    }

    public void setPrice2(double price2) {
        this.price2 = price2;
    }

    public double getPrice3() {
        return price3;
    }

    public void setPrice3(double price3) {
        this.price3 = price3;
    }

    public double getPrice4() {
        return price4;
    }

    public void setPrice4(double price4) {
        this.price4 = price4;
    }

    public double getPrice5() {
        return price5;
    }

    public void setPrice5(double price5) {
        this.price5 = price5;
    }

    public double getConsumer() {
        return consumer;
    }

    public void setConsumer(double consumer) {
        this.consumer = consumer;
    }

    public double getOff() {
        return off;
    }

    public void setOff(double off) {
        this.off = off;
    }

    public float getStack() {
        return stack;
    }

    public void setStack(float stack) {
        this.stack = stack;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    /**
     * By the step rule, up 6 admits 6, 12 and 18 but not 10. up is 0 when the key is missing, and
     * a remainder test such as q % up then yields NaN, not 0.
     */
    public float getUp() {
        return up;
    }

    public void setUp(float up) {
        this.up = up;
    }

    /**
     * With box 12, a quantity of 48 units is 4 boxes. A box of 0 from a missing key makes such a
     * division give Infinity, or NaN for a quantity of 0.
     */
    public float getBox() {
        return box;
    }

    public void setBox(float box) {
        this.box = box;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * A missing visibility key reads as 0, so such a product counts as shown.
     */
    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getCat1() {
        return cat1;
    }

    public void setCat1(int cat1) {
        this.cat1 = cat1;
    }

    public int getCat2() {
        return cat2;
    }

    public void setCat2(int cat2) {
        this.cat2 = cat2;
    }

    /**
     * ashntn stays 0 when the key is missing, and ashantions starts as an empty list, so a product
     * without bonus data has neither flag nor rules.
     */
    public float getAshntn() {
        return ashntn;
    }

    public void setAshntn(float ashntn) {
        this.ashntn = ashntn;
    }

    /**
     * Returns the held list, not a copy; adding rules through it changes this product.
     */
    public List<Ashantion> getAshantions() {
        return ashantions;
    }

    public void setAshantions(List<Ashantion> ashantions) {
        this.ashantions = ashantions;
    }
}
