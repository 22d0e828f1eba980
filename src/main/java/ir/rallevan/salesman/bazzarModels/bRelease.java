/*
 * Gson-mapped release entry holding its creation date, Persian and English changelogs,
 * auto-publish flag, staged rollout percentage and the bPackage builds that belong to it.
 */
package ir.rallevan.salesman.bazzarModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class bRelease {
    /**
     * Declared as Object, so Gson accepts whatever JSON shape arrives here, whether a string,
     * null, object or array, and produces its default types. Callers must check the runtime type.
     */
    @SerializedName("changelog_fa")
    @Expose
    private Object changelogFa;
    @SerializedName("creation_date")
    @Expose
    private String creationDate;
    /**
     * Null when the "packages" key is absent; otherwise each element is mapped as a bPackage.
     */
    @SerializedName("packages")
    @Expose
    private List<bPackage> packages = null;
    @SerializedName("auto_publish")
    @Expose
    private boolean autoPublish;
    /**
     * Held as an int, so fractional values cannot be stored; it stays 0 when the key is missing.
     */
    @SerializedName("staged_rollout_percentage")
    @Expose
    private int stagedRolloutPercentage;

    /**
     * Unlike changelogFa, this is typed as String, so a non-string JSON value here makes Gson fail
     * to parse it.
     */
    @SerializedName("changelog_en")
    @Expose
    private String changelogEn;

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public List<bPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<bPackage> packages) {
        this.packages = packages;
    }

    public boolean isAutoPublish() {
        return autoPublish;
    }

    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    public int getStagedRolloutPercentage() {
        return stagedRolloutPercentage;
    }

    public void setStagedRolloutPercentage(int stagedRolloutPercentage) {
        this.stagedRolloutPercentage = stagedRolloutPercentage;
    }

    public Object getChangelogFa() {
        return changelogFa;
    }

    public void setChangelogFa(Object changelogFa) {
        this.changelogFa = changelogFa;
    }

    public String getChangelogEn() {
        return changelogEn;
    }

    public void setChangelogEn(String changelogEn) {
        this.changelogEn = changelogEn;
    }
}
