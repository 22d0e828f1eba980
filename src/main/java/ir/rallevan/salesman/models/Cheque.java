/*
 * Gson-mapped cheque record with a number, serial, amount, bank, direction, description, status
 * and several dates. It declares no accessors, so its private fields are only filled or read by
 * Gson's reflection.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cheque {
    @Expose
    @SerializedName("check_number")
    private String check_number;
    /**
     * A double, which can round decimal amounts.
     */
    @Expose
    @SerializedName("amount")
    private double amount;
    @Expose
    @SerializedName("check_serial")
    private String check_serial;
    /**
     * This and the other date fields are kept as raw strings, with no parsing or format check.
     */
    @Expose
    @SerializedName("receive_date")
    private String receive_date;
    @Expose
    @SerializedName("bank")
    private String bank;
    @Expose
    @SerializedName("issue_date")
    private String issue_date;
    @Expose
    @SerializedName("direction")
    private String direction;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("dou_date")
    private String dou_date;
    @Expose
    @SerializedName("status")
    private String status;

}
