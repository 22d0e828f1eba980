/*
 * Gson-mapped reply to an order-edit request, carrying a status code, a message, one
 * EditOrderHeader and a list of EditOrderDetail lines. The field initializers give an empty
 * message, an empty detail list and a fresh header, and a key absent from the JSON leaves that
 * default in place.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EditOrderResponse {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message="";
    /**
     * Starts as an empty list, so looping over it is possible without a null check when the key is
     * missing.
     */
    @Expose
    @SerializedName("detail")
    private List<EditOrderDetail> detail=new ArrayList<>();
    /**
     * Starts as a new EditOrderHeader rather than null when the key is absent.
     */
    @Expose
    @SerializedName("header")
    private EditOrderHeader header=new EditOrderHeader();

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

    public EditOrderHeader getHeader() {
        return header;
    }

    public void setHeader(EditOrderHeader header) {
        this.header = header;
    }

    public List<EditOrderDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<EditOrderDetail> detail) {
        this.detail = detail;
    }
}
