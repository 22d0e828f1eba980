/*
 * Gson-mapped reply listing a visitor's visits, with today's under "data_today" and yesterday's
 * under "data_yesterday", together with a status code and message. Both are lists of the Visit
 * type that VisitsAdapter shows, and each starts empty, so a missing key gives an empty list.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VisitorLastVisitsResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    /**
     * Today's visits, kept in the order the JSON array gives them.
     */
    @Expose
    @SerializedName("data_today")
    private List<Visit> data_today=new ArrayList<>();
    /**
     * Yesterday's visits, in a separate list from today's, so a caller can bind either one to its
     * own adapter.
     */
    @Expose
    @SerializedName("data_yesterday")
    private List<Visit> data_yesterday=new ArrayList<>();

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

    public List<Visit> getData_today() {
        return data_today;
    }

    public void setData_today(List<Visit> data_today) {
        this.data_today = data_today;
    }

    public List<Visit> getData_yesterday() {
        return data_yesterday;
    }

    public void setData_yesterday(List<Visit> data_yesterday) {
        this.data_yesterday = data_yesterday;
    }
}
