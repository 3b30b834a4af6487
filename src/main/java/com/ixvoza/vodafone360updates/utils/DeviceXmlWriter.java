/*
 * Writes device_inventory and device_details elements into a caller's XmlSerializer, plus an
 * optional msisdn element. Each write hashes the current data and compares it with the hash saved
 * through SettingsManager; when the data changed or isForce is set it writes the children,
 * otherwise it marks the element with status="not_modified". New hashes wait in lastInventoryHash
 * and lastDetailsHash until saveHashes stores them, so if saveHashes is never called the same data
 * is reported as changed again. writeElement and writeDetail drop null or empty values instead of
 * writing empty elements.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Application;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.managers.IdmLifecycleManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the device inventory and the device details as XML.
 * 
 * inventory: <br>
 * --device_inventory<br>
 * ----application(id)<br>
 * ------package_name, name, version, install_date<br>
 * 
 * details: <br>
 * --device_details<br>
 * ----detail(code)<br>
 */
public class DeviceXmlWriter {
    /**
     * Null when the last write found no change, so saveHashes leaves the stored value alone.
     */
    private Long lastInventoryHash;
    private Long lastDetailsHash;

    public DeviceXmlWriter() {}

    public DeviceInformation2 writeInventory(Application app, XmlSerializer xs, boolean isForce) throws IOException {
        xs.startTag("", "device_inventory");

        DeviceInformation2 infoList = new DeviceInformation2(this);
        // Overwritten on every call; a later call that finds no change sets it back to null.
        lastInventoryHash = checkInventoryChanged(app, infoList);

        if (isForce || (lastInventoryHash != null)) {
            int length = infoList.getCount();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // One application element per entry, with the entry's getAppName value as the
                    // id attribute.
                    xs.startTag("", "application");
                    xs.attribute("", "id", infoList.getAppName(i));
                    writeElement(xs, "package_name", infoList.getAppPackage(i));
                    writeElement(xs, "name", infoList.getAppVersion(i));
                    writeElement(xs, "version", infoList.getAppPath(i));
                    writeElement(xs, "install_date", infoList.getAppSize(i));
                    xs.endTag("", "application");
                }
            }
        } else {
            // XmlSerializer accepts attributes only right after startTag, which is why the status
            // goes on before any child or end tag.
            xs.attribute("", "status", "not_modified");
        }

        xs.endTag("", "device_inventory");
        return infoList;
    }

    public void writeDetails(Application app, XmlSerializer xs, boolean isForce) throws IOException {
        xs.startTag("", "device_details");

        // Builds a fresh DeviceInformation, so each call re-reads every device property.
        DeviceInformation infoList = new DeviceInformation(app);
        lastDetailsHash = checkDetailsChanged(app, infoList);

        if (isForce || (lastDetailsHash != null)) {
            writeDetail(xs, "detail", "code", "language", infoList.getLanguage());
            writeDetail(xs, "detail", "code", "manufacturer", infoList.getManufacturer());
            writeDetail(xs, "detail", "code", "model", infoList.getModel());
            writeDetail(xs, "detail", "code", "platform", infoList.getPlatform());
            writeDetail(xs, "detail", "code", "platform_version", infoList.getPlatformVersion());
            writeDetail(xs, "detail", "code", "connection_type", infoList.getConnectionType());
            writeDetail(xs, "detail", "code", "roaming_flag", infoList.getRoamingFlag());
            writeDetail(xs, "detail", "code", "data_flag", infoList.getDataFlag());
            writeDetail(xs, "detail", "code", "updates_version", infoList.getUpdatesVersion());
            writeDetail(xs, "detail", "code", "updates_client_type", infoList.getUpdatesClientType());
            writeDetail(xs, "detail", "code", "platform_baseband_version", infoList.getBasebandVersion());
            writeDetail(xs, "detail", "code", "platform_kernel_version", infoList.getKernelVersion());
            writeDetail(xs, "detail", "code", "platform_build_number", infoList.getBuildNumber());
        } else {
            xs.attribute("", "status", "not_modified");
        }

        xs.endTag("", "device_details");
    }

    public void writeMsisdn(Application app, XmlSerializer xs) throws IOException {
        /*
         * Refresh the MSISDN first if it is not available yet.
         */
        if (!IdmLifecycleManager.isMsisdnAvailable(app)) {
            IdmLifecycleManager.updateMsisdn(app);
        }
        String value = ((HugoApplication)app).getSetupWizardController().getDatabaseController().getIdmInfoTable().getValue("msisdn");

        // The "unableToVerify" marker is turned into empty so no msisdn element is written for it.
        if ("unableToVerify".equals(value)) {
            value = "";
        }

        if ((value != null) && !("".equals(value))) {
            writeElement(xs, "msisdn", value);
        }
    }

    private synchronized Long checkInventoryChanged(Application app, DeviceInformation2 info) {
        long hashBefore = SettingsManager.getListOfApplicationHashCode(app);
        long hashNow = info.computeHash();

        // A stored -1 counts as no previous hash, so the first run always reports a change; the
        // Long result uses null for unchanged.
        if ((hashBefore == -1) || (hashNow != hashBefore)) {
            Logger.log("DeviceInformationUtils: Device List Of Applications has changed.");
            return hashNow;
        } else {
            Logger.log("DeviceInformationUtils: Device List Of Applications has not changed.");
            return null;
        }
    }

    private synchronized Long checkDetailsChanged(Application app, DeviceInformation info) {
        long hashBefore = SettingsManager.getDeviceInfoHashCode(app);
        long hashNow = info.computeHash();

        // Same rule as the inventory check, against the separately stored device info hash.
        if ((hashBefore == -1) || (hashNow != hashBefore)) {
            Logger.log("DeviceInformationUtils: Device information has changed.");
            return hashNow;
        } else {
            Logger.log("DeviceInformationUtils: Device information has not changed.");
            return null;
        }
    }

    private void writeDetail(XmlSerializer s, String tag, String attrTag, String attrValue, String value) throws IOException {
        Logger.log("DeviceInformationUtils: detail(" + tag + ") codeAttTag(" + attrTag + ") codeAttValue(" + attrValue + ")");

        // Null or empty values write nothing, not even the code attribute.
        if ((value != null) && !("".equals(value))) {
            s.startTag("", tag);
            s.attribute("", attrTag, attrValue);
            s.text(value);
            s.endTag("", tag);
        }
    }

    public void writeElement(XmlSerializer s, String tag, String value) throws IOException {
        Logger.log("DeviceInformationUtils: name(" + tag + ") value(" + value + ")");
        if ((value != null) && !("".equals(value))) {
            s.startTag("", tag);
            s.text(value);
            s.endTag("", tag);
        }
    }

    /**
     * Returns a new inventory without touching the hash fields.
     */
    public DeviceInformation2 createInventory() {
        return new DeviceInformation2(this);
    }

    public synchronized void saveHashes(Application app) {
        // Only hashes from writes that found a change are stored; synchronized with the check
        // methods on this instance.
        if (lastDetailsHash != null) {
            SettingsManager.setDeviceInfoHashCode(app, lastDetailsHash);
        }

        if (lastInventoryHash != null) {
            SettingsManager.setListOfApplicationHashCode(app, lastInventoryHash);
        }

    }
}
