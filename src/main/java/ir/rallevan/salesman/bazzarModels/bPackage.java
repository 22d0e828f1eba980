/*
 * Gson-mapped description of one uploaded build, covering its size, SHA-1 hash, version code and
 * name, minimum and target API level, upload date, CPU architectures, dpi and locale. Each field
 * pairs @SerializedName, which maps a snake_case JSON key to the camelCase field, with @Expose,
 * which only matters when Gson is built with excludeFieldsWithoutExposeAnnotation. The setters and
 * getters store and return values as they are, with no checks. bRelease holds these objects in its
 * packages list.
 */
package ir.rallevan.salesman.bazzarModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class bPackage {
    /**
     * Typed as List<Object>, so Gson fills the elements with its default types (maps, lists,
     * strings, doubles). The field stays null when the key is absent.
     */
    @SerializedName("additional_files")
    @Expose
    private List<Object> additionalFiles = null;
    /**
     * An int, so it holds sizes up to Integer.MAX_VALUE; it stays 0 when the key is missing.
     */
    @SerializedName("apk_size")
    @Expose
    private int apkSize;
    /**
     * Kept as the raw string from the JSON, with no check on length or format.
     */
    @SerializedName("sha1_hash")
    @Expose
    private String sha1Hash;
    @SerializedName("version_code")
    @Expose
    private int versionCode;
    @SerializedName("version_name")
    @Expose
    private String versionName;
    /**
     * Like the other int fields here, it stays 0 when its key is missing from the JSON.
     */
    @SerializedName("api_level")
    @Expose
    private int apiLevel;
    @SerializedName("target_api_level")
    @Expose
    private int targetApiLevel;
    @SerializedName("upload_date")
    @Expose
    private String uploadDate;
    /**
     * A single String rather than a list, so several architectures arrive in whatever text form
     * the server sends.
     */
    @SerializedName("cpu_architectures")
    @Expose
    private String cpuArchitectures;
    @SerializedName("dpi")
    @Expose
    private int dpi;
    @SerializedName("locale")
    @Expose
    private String locale;

    /**
     * Returns the field itself rather than a copy, so changes made by the caller affect this
     * object.
     */
    public List<Object> getAdditionalFiles() {
        return additionalFiles;
    }

    public void setAdditionalFiles(List<Object> additionalFiles) {
        this.additionalFiles = additionalFiles;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public String getSha1Hash() {
        return sha1Hash;
    }

    public void setSha1Hash(String sha1Hash) {
        this.sha1Hash = sha1Hash;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public int getTargetApiLevel() {
        return targetApiLevel;
    }

    public void setTargetApiLevel(int targetApiLevel) {
        this.targetApiLevel = targetApiLevel;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getCpuArchitectures() {
        return cpuArchitectures;
    }

    public void setCpuArchitectures(String cpuArchitectures) {
        this.cpuArchitectures = cpuArchitectures;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Stored as given; null is accepted.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

}
