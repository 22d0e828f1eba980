package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Header of an order being edited, as the server sends it with GetOrderForEdit and takes it
 * back with the edited rows.
 */
public class EditOrderHeader {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("cus_id")
    private int cus_id;
    @Expose
    @SerializedName("cus_name")
    private String cus_name="";
    @Expose
    @SerializedName("desc")
    private String desc="";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCus_id() {
        return cus_id;
    }

    public void setCus_id(int cus_id) {
        this.cus_id = cus_id;
    }

    public String getCus_name() {
        return cus_name;
    }

    public void setCus_name(String cus_name) {
        this.cus_name = cus_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
