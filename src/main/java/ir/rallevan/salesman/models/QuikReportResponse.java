/*
 * Gson-mapped quick-report reply carrying a status code, a message, QuikReport rows under
 * "data_day" and TagValue pairs under "data". Both lists start empty, so a missing key leaves an
 * empty list.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuikReportResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    /**
     * The JSON key is "data_day", but the Java field and its accessors use the name report.
     */
    @Expose
    @SerializedName("data_day")
    private List<QuikReport> report=new ArrayList<>();
    /**
     * Kept apart from report because the JSON sends the two under different keys.
     */
    @Expose
    @SerializedName("data")
    private List<TagValue> data=new ArrayList<>();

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

    public List<QuikReport> getReport() {
        return report;
    }

    public void setReport(List<QuikReport> report) {
        this.report = report;
    }
}
