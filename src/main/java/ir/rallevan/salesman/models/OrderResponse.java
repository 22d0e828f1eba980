/*
 * Gson envelope for one order: a status code, a message, a Visit header and the order's rows as
 * Cart items, all passed through by plain accessors.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Missing keys keep the empty defaults below, but explicit JSON nulls replace them.
 */
public class OrderResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    @Expose
    @SerializedName("header")
    private Visit header=new Visit();
    /**
     * Header and rows are filled independently; a missing detail key leaves an empty list.
     */
    @Expose
    @SerializedName("detail")
    private List<Cart> detail=new ArrayList<>();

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

    public Visit getHeader() {
        return header;
    }

    public void setHeader(Visit header) {
        this.header = header;
    }

    /**
     * Returns the held list itself, so changes made by the caller reach this response.
     */
    public List<Cart> getDetail() {
        return detail;
    }

    public void setDetail(List<Cart> detail) {
        this.detail = detail;
    }
}
