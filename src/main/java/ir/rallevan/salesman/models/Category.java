/*
 * Gson-mapped category record in which every field except selected carries @Expose with a matching
 * @SerializedName, and the accessors only read and write fields. The parent and products values
 * are stored as given; no method here resolves parents or splits the id list.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product category. parent 0 marks a main category. products, when not empty, is a comma
 * list of product ids that replaces the cat1/cat2 filter.
 */
public class Category {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name="";
    @Expose
    @SerializedName("img")
    private String img="";
    @Expose
    @SerializedName("color")
    private String color="";
    /**
     * sort is a plain int that reads 0 when the key is missing; ordering by it is left to callers.
     */
    @Expose
    @SerializedName("sort")
    private int sort;
    @Expose
    @SerializedName("parent")
    private int parent;
    /**
     * Kept as one raw String, for example "12,40,7"; nothing here splits, trims or checks the ids.
     */
    @Expose
    @SerializedName("products")
    private String products="";
    /**
     * Screen state only (the highlighted category), not sent by the server.
     */
    private boolean selected;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    /**
     * A newly built Category starts with selected false, so a highlight set on one instance does
     * not carry over to objects parsed from server JSON that has no selected key.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
