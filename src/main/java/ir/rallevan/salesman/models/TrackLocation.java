/*
 * Plain record of one position, mapped to JSON by Gson: each private field has @Expose and a
 * @SerializedName equal to its name, and is read and written only through its getter and setter.
 * Strings start empty and coordinates start at 0.0 until they are set.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracked position: Shamsi date, time and coordinates. Stored in TrackingDB and sent
 * as a Gson array with AddTrackLocation.
 */
public class TrackLocation {
    /**
     * date and time start as "" so a point that was never filled still writes both keys, instead
     * of Gson leaving out null fields.
     */
    @Expose
    @SerializedName("date")
    private String date="";
    @Expose
    @SerializedName("time")
    private String time="";
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double lng;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
