/*
 * Gson envelope for a customer download: a status code, a message and the customers as a list,
 * with accessors that only pass the fields through.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Missing keys keep the empty defaults below, but explicit JSON nulls replace them.
 */
public class CustomerResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    @Expose
    @SerializedName("data")
    private List<Customer> data=new ArrayList<>();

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
     * Returns the held list itself, not a copy, so a caller that sorts or filters it in place
     * changes this response.
     */
    public List<Customer> getData() {
        return data;
    }

    public void setData(List<Customer> data) {
        this.data = data;
    }
}
