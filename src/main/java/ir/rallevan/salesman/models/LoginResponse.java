/*
 * Gson-mapped login reply carrying a status code, a message, a list of TagValue pairs under "data"
 * and the visitor's routes under "data_rout". Each list starts empty, so a missing key leaves an
 * empty list rather than null.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoginResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    @Expose
    @SerializedName("data")
    private List<TagValue> data=new ArrayList<>();
    /**
     * The JSON key "data_rout" maps to the routs field; these are the same Rout type that
     * SelectRoutAdapter displays.
     */
    @Expose
    @SerializedName("data_rout")
    private List<Rout> routs=new ArrayList<>();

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

    public List<TagValue> getData() {
        return data;
    }

    public void setData(List<TagValue> data) {
        this.data = data;
    }

    public List<Rout> getRouts() {
        return routs;
    }

    public void setRouts(List<Rout> routs) {
        this.routs = routs;
    }
}
