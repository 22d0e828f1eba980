/*
 * Gson envelope for a catalogue download: a status code, a message, the products, the categories
 * and the default price level, each passed through by plain accessors.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Missing keys keep the empty defaults below, but explicit JSON nulls replace them.
 */
public class ProductResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    @Expose
    @SerializedName("data")
    private List<Product> data=new ArrayList<>();
    @Expose
    @SerializedName("categories")
    private List<Category> categories=new ArrayList<>();
    /**
     * The customer's default price level (0 to 4), stored as setting default_price.
     */
    @Expose
    @SerializedName("def_price")
    private int def_price;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * getData and getCategories return the held lists, not copies, so callers that filter them in
     * place change this response.
     */
    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
        this.data = data;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * def_price reads 0 when the key is missing, and no check keeps it within 0 to 4, so a value
     * such as 7 passes through unchanged.
     */
    public int getDef_price() {
        return def_price;
    }

    public void setDef_price(int def_price) {
        this.def_price = def_price;
    }
}
