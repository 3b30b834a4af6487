/*
 * Represents one application entry in a catalogue on top of the shared CatalogueItem data. It is
 * filled either from JSON through the annotated fields or from a stored row through the
 * ContentValues constructor, and toContentValues writes it back. The constructor and
 * toContentValues must agree on keys and encodings: booleans as 1/0, releaseDate as epoch
 * milliseconds, and missing ids or counters turned into defaults. appStatus, updateNotified and
 * errorCount are local state that is persisted but never read from JSON. The status predicates
 * feed isValidToNotify, and isNew judges newness from viewed state and release date.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CustomDateTypeConverter;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.Date;

@JsonObject
public class ApplicationCatalogueItem extends CatalogueItem {

    /**
     * Always passed to the parent constructor as the item type, whatever the stored row holds.
     */
    public static final String TYPE_IDENTIFIER = "app";
    /**
     * Sentinel for "no id". It survives when JSON omits the field and is restored when a stored
     * row has no applicationId.
     */
    public static final int DEFAULT_APPLICATION_ID = -1;

    @JsonField
    private String packageName;

    @JsonField
    private int applicationId = DEFAULT_APPLICATION_ID;

    @JsonField
    private String installType;

    @JsonField(name = "appVersion")
    private String version;

    @JsonField(name = "appVersionCode")
    private String versionCode;

    @JsonField
    private boolean highlight;

    @JsonField
    private boolean mandatoryUpdate;

    @JsonField(typeConverter = CustomDateTypeConverter.class)
    private Date releaseDate;

    @JsonField
    private String displayName;

    @JsonField
    private String subtitle;

    @JsonField
    private String updateDescription;

    @JsonField
    private String description;

    @JsonField
    private String shortDescription;

    @JsonField
    private String showIf;

    @JsonField
    private String installPriority;

    @JsonField
    private boolean allowLaunch;

    /**
     * These three fields have no JsonField annotation, so JSON neither reads nor writes them. They
     * come only from a stored row or from the setters.
     */
    private AppInstallStatus appStatus;
    private int updateNotified;
    private int errorCount;

    /**
     * Needed by the JSON mapper, which creates an empty instance and then fills it field by field.
     */
    public ApplicationCatalogueItem() {
    }

    public ApplicationCatalogueItem(final String id, final boolean viewed, final Integer objectType, final String entityId,
                                    final String entityType, final Date timeStamp,
                                    final String link, final boolean isInterested, final boolean isDeleted, final ContentValues contentValues) {
        super(id, viewed, objectType, entityId, TYPE_IDENTIFIER, entityType, timeStamp, link, isInterested, isDeleted, contentValues);
        packageName = contentValues.getAsString("packageName");
        // getAsInteger gives null for a missing or null column, which is mapped back to
        // DEFAULT_APPLICATION_ID.
        Integer appId = contentValues.getAsInteger("applicationId");
        applicationId = appId != null ? appId : DEFAULT_APPLICATION_ID;
        installType = contentValues.getAsString("installType");
        version = contentValues.getAsString("appVersion");
        versionCode = contentValues.getAsString("appVersionCode");
        // toContentValues stores booleans as 1 or 0, so reading the value as a string and
        // comparing it with "1" recovers true. A null or any other value gives false.
        highlight = "1".equals(contentValues.getAsString("highlight"));
        mandatoryUpdate = "1".equals(contentValues.getAsString("mandatoryUpdate"));
        // toContentValues stores getTime() epoch milliseconds. A null column leaves releaseDate
        // null, and text that is not a number makes Long.valueOf throw NumberFormatException.
        String releaseDateString = contentValues.getAsString("releaseDate");
        if (releaseDateString != null) {
            releaseDate = new Date(Long.valueOf(releaseDateString));
        }
        displayName = contentValues.getAsString("displayName");
        subtitle = contentValues.getAsString("subtitle");
        updateDescription = contentValues.getAsString("updateDescription");
        description = contentValues.getAsString("description");
        shortDescription = contentValues.getAsString("shortDescription");
        showIf = contentValues.getAsString("showIf");
        installPriority = contentValues.getAsString("installPriority");
        allowLaunch = "1".equals(contentValues.getAsString("allowLaunch"));
        appStatus = AppInstallStatus.getStatus(contentValues.getAsString("status"));
        // Counters that are missing from the row start at 0.
        Integer errorValue = contentValues.getAsInteger("errorCount");
        setErrorCount(errorValue != null ? errorValue : 0);
        Integer updateValue = contentValues.getAsInteger("updateNotified");
        setUpdateNotified(updateValue != null ? updateValue : 0);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getApplicationId() {
        return applicationId;
    }

    /**
     * For example, an id of 42 gives "42", and an item without an id gives "-1".
     */
    public String getApplicationIdString() {
        return String.valueOf(applicationId);
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public void setMandatoryUpdate(boolean mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getShowIf() {
        return showIf;
    }

    public void setShowIf(String showIf) {
        this.showIf = showIf;
    }

    public String getInstallPriority() {
        return installPriority;
    }

    public void setInstallPriority(String installPriority) {
        this.installPriority = installPriority;
    }

    public boolean isAllowLaunch() {
        return allowLaunch;
    }

    public void setAllowLaunch(boolean allowLaunch) {
        this.allowLaunch = allowLaunch;
    }

    public AppInstallStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppInstallStatus appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Calling equals on the constant lets a null appStatus pass without a NullPointerException.
     * With a null status, all three predicates return false.
     */
    public boolean isInstalled() {
        return AppInstallStatus.APP_INSTALLED.equals(appStatus);
    }

    public boolean isUpdate() {
        return AppInstallStatus.APP_UPDATE.equals(appStatus);
    }

    public boolean isNotInstalled() {
        return AppInstallStatus.APP_NOT_INSTALLED.equals(appStatus);
    }

    public int getErrorCount() { return errorCount; }

    public void setErrorCount(int errorCount) { this.errorCount = errorCount; }

    public int getUpdateNotified() { return updateNotified; }

    public void setUpdateNotified(int updateNotified) { this.updateNotified = updateNotified; }

    /**
     * Requires the parent's checks and a status of either not installed or update available. An
     * installed app, or one with a null status, is never valid to notify.
     */
    @Override
    public boolean isValidToNotify() {
        return super.isValidToNotify() &&
                (isNotInstalled() || isUpdate());
    }

    /**
     * Each link level is null-checked before use, and an empty or null href counts as having no
     * APK.
     */
    public boolean hasApk() {
        return getLinks() != null &&
                getLinks().getApk() != null &&
                !TextUtils.isEmpty(getLinks().getApk().getHref());
    }

    @Override
    public ContentValues toContentValues() {
        // Starting from the parent's values puts the base columns and the app columns into one
        // row.
        ContentValues values = super.toContentValues();
        values.put("packageName", packageName);
        values.put("applicationId", applicationId);
        values.put("installType", installType);
        values.put("appVersion", version);
        values.put("appVersionCode", versionCode);
        values.put("highlight", highlight ? 1 : 0);
        values.put("mandatoryUpdate", mandatoryUpdate ? 1 : 0);
        // A null date is left out, so the ContentValues constructor reads null and leaves
        // releaseDate null.
        if (releaseDate != null) {
            values.put("releaseDate", releaseDate.getTime());
        }
        values.put("displayName", Helper.toStringOrEmpty(displayName));
        values.put("subtitle", Helper.toStringOrEmpty(subtitle));
        values.put("updateDescription", Helper.toStringOrEmpty(updateDescription));
        values.put("description", Helper.toStringOrEmpty(description));
        values.put("shortDescription", Helper.toStringOrEmpty(shortDescription));
        values.put("showIf", Helper.toStringOrEmpty(showIf));
        values.put("installPriority", Helper.toStringOrEmpty(installPriority));
        values.put("allowLaunch", allowLaunch ? 1 : 0);
        // A null status is stored as APP_NOT_INSTALLED's status string, so a saved row always
        // carries a status.
        values.put("status", appStatus == null ? AppInstallStatus.APP_NOT_INSTALLED.getStatus() : appStatus.getStatus());
        values.put("updateNotified", updateNotified);
        values.put("errorCount", errorCount);
        return values;
    }

    @Override
    public String getItemNotificationType() {
        return "app_notification";
    }

    @Override
    public String toString() {
        return "ApplicationCatalogueItem{" +
                "packageName='" + packageName + "'" +
                "applicationId='" + applicationId + "'" +
                ", installType='" + installType + "'" +
                ", version='" + version + "'" +
                ", highlight=" + highlight +
                ", mandatoryUpdate=" + mandatoryUpdate +
                ", releaseDate=" + releaseDate +
                ", displayName='" + displayName + "'" +
                ", subtitle='" + subtitle + "'" +
                ", updateDescription='" + updateDescription + "'" +
                ", description='" + description + "'" +
                ", shortDescription='" + shortDescription + "'" +
                ", showIf='" + showIf + "'" +
                ", installPriority='" + installPriority + "'" +
                ", allowLaunch=" + allowLaunch +
                "} : " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Any non-null CatalogueItem that passes super.equals counts as equal, and none of the
        // app-specific fields are compared. hashCode also delegates to the parent, which keeps the
        // two consistent.
        return this == o
                || !(o == null || !(o instanceof CatalogueItem)) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * A viewed item is never new. An unviewed item counts as new unless it has a release date and
     * the current time is past Helper.addDays(releaseDate, period); in that case it is logged and
     * reported as not new. An unviewed item with a null releaseDate is always new.
     */
    @Override
    public boolean isNew(int period) {
        if(!isViewed()) {
            Date currentDay = new Date();

            if(releaseDate != null && currentDay.after(Helper.addDays(releaseDate, period))) {

                AppLog.log("Application " + this.getName() + " is not new, current day: " + currentDay + " + " + period + " after release date:" + releaseDate);

                return false;
            }

            return true;
        }

        return false;
    }
}
