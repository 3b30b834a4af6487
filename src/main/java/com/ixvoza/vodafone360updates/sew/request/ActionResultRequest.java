/*
 * Builds the encrypted XML body that reports the outcome of an install, uninstall, report or other
 * command to the server, and parses the encrypted reply. buildBody writes a header, picks at most
 * one body writer by the command field (an install result when command is null), then closes with
 * a footer and encrypts the text. The install and uninstall writers also create, fill and send a
 * reporting event held in the inherited listener field, and clear it afterwards. parseResponse
 * wires SAX listeners that copy the root type, result code and command rows into a ListResponse.
 * It then sends the event and accepts only a successful push command or error code 18.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.data.api.response.ListResponse;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.utils.DeviceInformation2;
import com.ixvoza.vodafone360updates.utils.DeviceXmlWriter;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ActionResultRequest extends BaseRequest {

    /**
     * Action name passed to writeHeader; it is compared against push_result, installation_result,
     * update_result and uninstall_result to choose attributes and events.
     */
    private String actionType;

    private String applicationId;

    private String serviceName;

    private String serviceVersion;

    private String errorCode;

    /**
     * Written as via_updates 1 or 0, and for install and uninstall results it picks the Updates or
     * oobeCore event category instead of External.
     */
    private boolean viaUpdates;

    private String sessionId;

    /**
     * Selects the body writer in buildBody; null means a plain install result, and any non-null
     * value also opens a command tag.
     */
    private String command;

    /**
     * Written as the command tag's requestId attribute and added as request_id to events; being
     * non-null is enough on its own to open the command tag.
     */
    private String requestId;

    private String userExperience;

    /**
     * Writer for all device, inventory and single-element XML in the body; it also saves hashes
     * after an accepted reply.
     */
    private DeviceXmlWriter settings;

    /**
     * When true, install, uninstall, report_details and report_inventory bodies create their own
     * reporting events. Among install results, only update_result gets an event without it.
     */
    private boolean pushRequest;

    protected ActionResultRequest() {
        super(null);
    }

    /**
     * Reads the stored responseBytes through fetchAndParse. The overload below parses an already
     * decrypted stream directly and skips the default result_code payload.
     */
    @Override
    public Object parse(Context context) {
        return fetchAndParse(context);
    }

    @Override
    public Object parse(Context context, InputStream stream) {
        return parseResponse(context, stream);
    }

    /**
     * Maps an error id to its protocol name. Valid error values are:
     * download, install, uninstall, memory, battery, already, not_present, application_running_not_killed, general_error, none
     *
     * @param errorId the error id
     * @return the error name, "none" for unknown ids
     */
    public static String getErrorName(int errorId) {
        String errorName;
        // Id 5 and any id outside 1 to 10 have no case, so for example getErrorName(5) and
        // getErrorName(0) both give none.
        switch (errorId) {
            case 1:
                errorName = "download";
                break;
            case 2:
                errorName = "install";
                break;
            case 3:
                errorName = "memory";
                break;
            case 4:
                errorName = "general_error";
                break;
            case 6:
                errorName = "already";
                break;
            case 7:
                errorName = "not_present";
                break;
            case 8:
                errorName = "uninstall";
                break;
            case 9:
                errorName = "battery";
                break;
            case 10:
                errorName = "application_running_not_killed";
                break;
            default:
                errorName = "none";
                break;
        }
        return errorName;
    }

    @Override
    public byte[] buildBody() {
        // Stays null if anything below throws, so callers get null rather than a half-written
        // body.
        byte[] httpBodyBytes = null;
        Application application = (Application) requestManager.getContext().getApplicationContext();
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            Logger.log("ActionResultRequest: buildHttpRequest: type("
                + actionType + ")");

            // writeHeader gets the same StringWriter, and writer's text is what gets encrypted at
            // the end, so all serializer output must go through this pair.
            writeHeader(xmlSerializer, writer, actionType);

            // The sessionId attribute must follow writeHeader directly, while its start tag is
            // still open, because XmlSerializer accepts attributes only before any content is
            // written.
            if (actionType.equalsIgnoreCase("push_result")) {
                xmlSerializer.attribute("", "sessionId", sessionId);
            }

            // At most one writer runs. Commands are matched case-insensitively here, and an
            // unrecognised command leaves only the header and footer in the body.
            if (null == command) {
                sendInstallResult(application, xmlSerializer);
            } else if (command.equalsIgnoreCase("install") || command.equalsIgnoreCase("uninstall")) {
                sendInstallOrUninstall(application, xmlSerializer);
            } else if (command.equalsIgnoreCase("report_details")) {
                // For pushed report requests, a fresh device-details event replaces the current
                // listener and is tagged with the session and request ids before
                // writeReportDetails receives it.
                if (pushRequest) {
                    listener = SmapiReportingController
                            .deviceDetailsUpdateEvent(requestManager.getAgentName(), null);
                    SmapiReportingController.addPayload(listener, "session_id", sessionId);
                    SmapiReportingController.addPayload(listener, "request_id", requestId);
                }
                writeReportDetails(application, xmlSerializer, listener);
            } else if (command.equalsIgnoreCase("report_inventory")) {
                if (pushRequest) {
                    listener = SmapiReportingController.applicationInventoryUpdateEvent(
                            requestManager.getAgentName(), null);
                    SmapiReportingController.addPayload(listener, "session_id", sessionId);
                    SmapiReportingController.addPayload(listener, "request_id", requestId);
                }
                writeReportInventory(application, xmlSerializer, listener);
            } else if (command.equalsIgnoreCase("response_delayed")
                    || command.equalsIgnoreCase("user_notified")) {
                // response_delayed and user_notified share one writer that emits device info, the
                // language code and an empty command tag.
                writeResponseDelayed(application, xmlSerializer);
            } else if (command.equalsIgnoreCase("subscription_info")) {
                writeSubscriptionInfo(application, xmlSerializer);
            } else if (command.equalsIgnoreCase("campaign")) {
                writeCampaign(application, xmlSerializer);
            }

            writeFooter(xmlSerializer);
            // The XML text is encrypted into the returned bytes; the plain text is only logged.
            httpBodyBytes = AesCipher.encrypt(writer.toString());
            Logger.log("ActionResult: " + writer.toString());
        } catch (Exception e) {
            Logger.log("ActionResult: An error occurred building the HTTP request.");
            Logger.log(e);
        }

        return httpBodyBytes;
    }

    public void sendInstallOrUninstall(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        Logger.log("ActionResultRequest: sendInstallOrUninstall");

        addDeviceInfo(true, xmlSerializer, null);
        writeLangCode(xmlSerializer);

        // The event is created before writeCommonFields because that method adds package and
        // application payloads to the current listener. These comparisons are case-sensitive,
        // unlike the dispatch in buildBody.
        if (pushRequest && "install".equals(command)) {
            listener = SmapiReportingController.installApplicationEvent("Push", "app-push");
            // installation_type is update when SettingsManager reports an update installation,
            // otherwise install.
            String type = SettingsManager.isUpdateInstallation(application) ? "update" : "install";
            SmapiReportingController.addPayload(listener, "installation_type", type);
        } else if (pushRequest && "uninstall".equals(command)) {
            listener = SmapiReportingController.uninstallApplicationEvent("Push", "app-push");
        }

        startCommandTag(xmlSerializer);

        writeCommonFields(application, xmlSerializer);

        endCommandTag(xmlSerializer);

        SmapiReportingController.addPayload(listener, "user_experience", userExperience);
        SmapiReportingController.addPayload(listener, "session_id", sessionId);
        SmapiReportingController.addPayload(listener, "request_id", requestId);
        // The event is sent after the XML is written, so it carries every payload added by
        // writeCommonFields.
        SmapiReportingController.sendEvent(listener);
        // Clearing the field keeps fetchAndParse from adding result_code to, and resending, the
        // event already sent here.
        listener = null;
    }

    /**
     * Uses the listener argument, not the field, for device info; buildBody passes the field,
     * which for pushed requests is the fresh details event.
     */
    public void writeReportDetails(Application application,
            XmlSerializer xmlSerializer, EventWrapper listener) throws IOException {
        addDeviceInfo(true, xmlSerializer, listener);

        writeLangCode(xmlSerializer);
        startCommandTag(xmlSerializer);

        // The details are nested inside the command tag; writeSubscriptionInfo calls the same
        // writer with false and no command tag.
        settings.writeDetails(application, xmlSerializer, true);

        endCommandTag(xmlSerializer);
    }

    public void writeReportInventory(Application application,
            XmlSerializer xmlSerializer, EventWrapper listener) throws IOException {
        addDeviceInfo(true, xmlSerializer, listener);
        writeLangCode(xmlSerializer);
        startCommandTag(xmlSerializer);

        settings.writeInventory(application, xmlSerializer, true);

        endCommandTag(xmlSerializer);
    }

    public void writeResponseDelayed(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        addDeviceInfo(true, xmlSerializer, null);
        writeLangCode(xmlSerializer);
        startCommandTag(xmlSerializer);
        endCommandTag(xmlSerializer);
    }

    /**
     * Writes the ActionResult XML fragment for install, update and uninstall
     * results and sends the matching reporting event.
     *
     * @param application the application.
     * @param xmlSerializer the xml serializer.
     * @throws IOException if there are errors writing to the XML serializer.
     */
    public void sendInstallResult(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        Logger.log("ActionResultRequest: sendInstallUninstallNotAppPushCommands");

        addDeviceInfo(true, xmlSerializer, null);

        writeLangCode(xmlSerializer);

        // Worked case: update_result with viaUpdates true on a core install gives an oobeCore/core
        // event with installation_type update or install. Without viaUpdates the event is
        // External/non-update with type install. installation_result needs pushRequest, while
        // update_result does not.
        if ((pushRequest && "installation_result".equals(actionType))
                || ("update_result".equals(actionType))) {
            String type = "install";
            if (viaUpdates) {
                String category = "Updates";
                String subCategory = "normal";
                if (SettingsManager.isCoreInstall(application)) {
                    category = "oobeCore";
                    subCategory = "core";
                }
                if (SettingsManager.isUpdateInstallation(application)) {
                    type = "update";
                }
                listener = SmapiReportingController.installApplicationEvent(category, subCategory);
            } else {
                listener = SmapiReportingController.installApplicationEvent("External", "non-update");
            }
            SmapiReportingController.addPayload(listener, "installation_type", type);
        } else if ((pushRequest && "uninstall_result".equals(actionType))) {
            if (viaUpdates) {
                listener = SmapiReportingController.uninstallApplicationEvent("Updates", "normal");
            } else {
                listener = SmapiReportingController.uninstallApplicationEvent("External", "non-update");
            }
        }

        // No command tag is opened on this path, so the fields follow the language code directly.
        writeCommonFields(application, xmlSerializer);

        // sendEvent is handed a null listener when neither branch above matched.
        SmapiReportingController.sendEvent(listener);
        listener = null;
    }

    /**
     * Writes the subscription_info response.
     *
     * @param application the application.
     * @param xmlSerializer the xml serializer.
     * @throws IOException if there are errors writing to the XML serializer.
     */
    public void writeSubscriptionInfo(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        // Unlike the other writers, this one passes false to addDeviceInfo and writes neither a
        // language code nor a command tag.
        addDeviceInfo(false, xmlSerializer, null);

        // write MSISDN
        settings.writeMsisdn(application, xmlSerializer);
        // write Device Details
        settings.writeDetails(application, xmlSerializer, false);
        // write Application Inventory
        settings.writeInventory(application, xmlSerializer, false);
    }

    public void writeCampaign(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        addDeviceInfo(true, xmlSerializer, null);
        writeLangCode(xmlSerializer);
        startCommandTag(xmlSerializer);
        // Campaign bodies carry only the application id inside the command tag.
        writeApplicationId(application, xmlSerializer);
        endCommandTag(xmlSerializer);
    }

    /**
     * Starts the command tag which must be wrapping all commands and closed
     * before the footer.
     *
     * @param xmlSerializer the xml serializer.
     * @throws IOException if there are errors writing to the XML serializer.
     */
    private void startCommandTag(XmlSerializer xmlSerializer) throws IOException {
        // The tag opens when either field is set, so a requestId without a command gives a command
        // tag with only a requestId attribute. Both attributes must be written here, before any
        // child content.
        if ((null != command) || (null != requestId)) {
            xmlSerializer.startTag("", "command");
        }

        if (null != command) {
            xmlSerializer.attribute("", "type", command);
        }

        if (null != requestId) {
            xmlSerializer.attribute("", "requestId", requestId);
        }
    }

    /**
     * Ends the command tag.
     *
     * @param xmlSerializer the xml serializer.
     * @throws IOException if there are errors writing to the XML serializer.
     */
    private void endCommandTag(XmlSerializer xmlSerializer) throws IOException {
        // Uses the same condition as startCommandTag, so command and requestId must not change
        // between the two calls or the tags will not balance.
        if ((null != command) || (null != requestId)) {
            xmlSerializer.endTag("", "command");
        }
    }

    /**
     * Writes the application fields shared by install and uninstall results
     * and adds them to the current event.
     *
     * @param xmlSerializer the xml serializer.
     * @throws IOException if there are errors writing to the XML serializer.
     */
    private void writeCommonFields(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        // The first inventory entry, index 0, supplies the package name below.
        DeviceInformation2 mDeviceDetails = settings.createInventory();

        // via_updates is only written when no command is set
        if (null == command) {
            settings.writeElement(xmlSerializer, "via_updates", viaUpdates ? "1" : "0");
        }

        settings.writeElement(xmlSerializer, "id", applicationId);

        settings.writeElement(xmlSerializer, "name", serviceName);

        settings.writeElement(xmlSerializer, "version", serviceVersion);

        settings.writeElement(xmlSerializer, "error", errorCode);

        // The client type is preloaded when the application reports itself as a system client, and
        // vanilla otherwise.
        String clientType = "vanilla";
        if (((HugoApplication) application).isSystemClient()) {
            clientType = "preloaded";
        }

        settings.writeElement(xmlSerializer, "client_type", clientType);

        String packageName = mDeviceDetails.getAppPackage(0);
        settings.writeElement(xmlSerializer, "package_name", packageName);

        // These payloads go to whatever event the caller set up beforehand; sendInstallOrUninstall
        // and sendInstallResult create it before calling here.
        SmapiReportingController.addPayload(listener, "package_name", packageName);
        SmapiReportingController.addPayload(listener, "application_id", applicationId);
        SmapiReportingController.addPayload(listener, "service_name", serviceName);
        SmapiReportingController.addPayload(listener, "service_version", serviceVersion);
        SmapiReportingController.addPayload(listener, "error", errorCode);

        // Skipped for uninstall results and uninstall commands. For example, command install, or a
        // null command with installation_result, writes both elements.
        if ((null == actionType || !actionType.equals("uninstall_result"))
            && (command == null || !command.equals("uninstall"))) {
            settings.writeElement(xmlSerializer, "application_name",
                    mDeviceDetails.getAppVersion(0));

            settings.writeElement(xmlSerializer, "install_date", mDeviceDetails.getAppSize(0));
        }
    }

    public void writeApplicationId(Application application,
            XmlSerializer xmlSerializer) throws IOException {
        settings.writeElement(xmlSerializer, "id", applicationId);
    }

    public ListResponse fetchAndParse(Context context) {
        // Records result_code 1 up front; a result element in the reply adds its real code to the
        // same event during parsing.
        listener = SmapiReportingController.addPayload(listener, "result_code", "1");

        Logger.log("ActionResult: Parsing server response.");
        InputStream stream = AesCipher.decryptStream(responseBytes);
        // On decryption failure the event is sent below with the default code, because
        // parseResponse, which normally sends it, is not reached.
        if (stream != null) {
            return parseResponse(context, stream);
        }
        SmapiReportingController.sendEvent(listener);
        return null;
    }

    public ListResponse parseResponse(Context context, InputStream stream) {
        ListResponse response = new ListResponse(true);

        // Setup parsing and listeners
        RootElement root = new RootElement("hugo_response");
        // The listeners share one ListResponse: the root type goes to setCode, read back by
        // execute, and the result code goes to setVersion, read back by getVersion.
        Element command = root.getChild("command");
        Element resultCode = root.getChild("result");
        // One buffer is reused for every command row; ActionResultCommandListener copies and
        // clears it at each command end.
        ContentValues values = new ContentValues();

        root.setStartElementListener(new ActionResultTypeListener(this, response));
        resultCode.setStartElementListener(new ActionResultCodeListener(this, response));
        command.setElementListener(new ActionResultCommandListener(this, response, values));
        command.getChild("userExperienceType").setEndTextElementListener(
                new UserExperienceTypeListener(this));
        command.getChild("userExperienceText").setEndTextElementListener(
                new UserExperienceTextListener(this));
        try {
            Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
            stream.close();
        } catch (Exception e) {
            Logger.log("ActionResultRequest: Failed to parse server's response.");
            Logger.log(e);
            // The event is still sent on a parse failure, so each call reports once before
            // returning null.
            SmapiReportingController.sendEvent(listener);
            return null;
        }
        // Sent after parsing so it includes the result_code payload added by
        // ActionResultCodeListener.
        SmapiReportingController.sendEvent(listener);

        // execute() is null when the root element has no type attribute, and that case is
        // treated as a different type.
        if (!"push_command".equals(response.execute())) {
            Logger.log("ActionResultRequest: Received Message from a different type: "
                + response.execute());
            // Worked case: type error with code 18 means no command is available, so hashes are
            // saved and the response is returned as a success. Any other type, or error with
            // another code, falls through to null.
            if ("error".equals(response.execute()) && "18".equals(response.getVersion())) {
                Logger.log("ActionResultRequest: Received a No command available");
                settings.saveHashes((Application) requestManager.getContext());
                return response;
            }
        } else if (!response.getVersion().equals("0")) {
            Logger.log("ActionResultRequest: Received Message with ERROR code: "
                + response.getVersion());
        } else {
            Logger.log("ActionResultRequest: Successfully parsed response.");
            // Hashes are saved only on the two accepted outcomes, never when null is returned.
            settings.saveHashes((Application) requestManager.getContext());
            return response;
        }

        return null;
    }

    /**
     * Writes the languageinuse setting as lang_code text; a failure is logged and swallowed so the
     * rest of the body is still attempted.
     */
    private void writeLangCode(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.startTag("", "lang_code");
            xmlSerializer.text(SettingsManager
                    .getStringSetting((Application) requestManager.getContext(),
                            "languageinuse"));
            xmlSerializer.endTag("", "lang_code");
        } catch (Exception e) {
            Logger.log("ApplicationPushRequest: Failed to insert language code in XML. Info: "
                + e.getMessage());
        }
    }
}
