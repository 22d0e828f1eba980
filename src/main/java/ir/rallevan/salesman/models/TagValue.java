package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One setting from the server: tag is the setting's key, value its text.
 */
public class TagValue {
    @Expose
    @SerializedName("tag")
    private String tag="";
    @Expose
    @SerializedName("value")
    private String value="";

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
