/*
 * Holds the mutable record of one install, update or uninstall job that installer classes pass to
 * listeners and that InstallerManager keeps in its processed list. Every field is public and is
 * set directly by other code. Identity for equals and hashCode is the id alone, so two records
 * with the same id match in list lookups even if all their other fields differ.
 */
package com.ixvoza.vodafone360updates.installer;

public class InstallationInfo
{
    public InstallationInfo()
    {

    }

    public InstallationInfo(String packageName)
    {
        this.packageName = packageName;
    }

    public String id;

    public String url;
    public String packageName;
    public String version;
    public String name;
    public String fileHash;
    public Long fileSize;
    public Long installSize;
    /**
     * Stamped by InstallerManager when the job moves to the processed list; package-name lookups
     * compare it with the current time to ignore old entries.
     */
    public long lastProcessedTime;
    public boolean isUpdate;
    public boolean isUninstall;
    public boolean doBatteryCheck;
    public boolean stopOnMemoryError;
    public long downloadProgress;
    public boolean isSilent;
    public String triggerType;
    public boolean invalidSignature;
    public boolean httpError;
    public Class callbackClass;
    public String itemUid;

    public String installedPackageName;
    public boolean isPush;
    public String sessionId;
    public String userExperience;
    public boolean isAutoUpdate;
    /**
     * Starts at -1 until assigned; InstallerManager passes it to
     * InstallCommandHandler.clearNotification when the job is moved to the processed list.
     */
    public long notificationId = -1;
    
    @Override
    public String toString()
    {
        return "InstallationInfo {" +
                "id='" + id + '\'' +
                ", url='" + url +'\'' +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", fileHash='" + fileHash + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", installSize='" + installSize + '\'' +
                (isAutoUpdate ? ", isAutoUpdate=true" : ", isUpdate=" + isUpdate) +
                ", isUninstall=" + isUninstall +
                ", doBatteryCheck=" + doBatteryCheck +
                ", stopOnMemoryError=" + stopOnMemoryError +
                ", downloadProgress=" + downloadProgress +
                ", triggerType=" + triggerType +
                ", invalidSignature=" + invalidSignature +
                ", httpError=" + httpError +
                ", itemUid=" + itemUid +
                ", installedPackageName = " + installedPackageName +
                (isPush ? ", isPush=" + isPush + ", sessionId='" + sessionId + "', userExperience='" + userExperience + "'" : "") +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        InstallationInfo that = (InstallationInfo)o;

        // Two null ids compare equal, and otherwise String.equals decides; this agrees with
        // hashCode, which yields 0 for a null id.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }
}
