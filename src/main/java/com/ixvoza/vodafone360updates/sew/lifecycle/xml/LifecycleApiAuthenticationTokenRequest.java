/*
 * Fetches a user profile by authentication token and turns the XML reply into a
 * MsisdnFinderResponse. execute builds the endpoint from the environment URL template, inserts the
 * token and issues the request. parse then works on the stored response. parseResponse attaches
 * one android.sax listener per element path, and all of them share a single MsisdnFinderResponse,
 * so individual, msisdn, email and service data build up in it as the parser walks the document. A
 * reporting event is created in execute and sent on the null-response, successful-parse and
 * failed-parse paths.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.http.engine.HttpResponse;
import com.ixvoza.vodafone360updates.http.engine.LifecycleHttpEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request to the Lifecycle API endpoint that returns the profile information
 * of the user to whom the authentication token passed in the URL belongs.
 */
public class LifecycleApiAuthenticationTokenRequest extends LifecycleApiRequest {

    /**
     * Authentication token placed in the endpoint URL.
     */
    private String token;

    /**
     * Constructor.
     */
    public LifecycleApiAuthenticationTokenRequest(HttpClientEngine requestManager, String token) {
        // The superclass keeps the engine. execute casts it to LifecycleHttpEngine, so the engine
        // passed here must be one, or a ClassCastException follows.
        super(requestManager);
        // A null token is accepted; execute uses an empty string in its place.
        this.token = token;

    }

    @Override
    public boolean execute() {

        // The token reaches the URL only if this template contains the {authenticationtoken}
        // placeholder that replaceId looks for.
        endpoint = EnvironmentSetup.getIdmUrl(7, (HugoApplication) requestManager.getContext());

        // Example: a template ending "/{authenticationtoken}/attributes" with token " abc "
        // becomes "/abc/attributes". A null token gives "//attributes".
        endpoint = replaceId(endpoint, (token != null) ? token.trim() : "");

        // Trims the whole URL, which trimming only the token does not cover.
        endpoint = endpoint.trim();

        // Listener that gathers the relevant values of this request for
        // reporting
        listener = SmapiReportingController.idmTokenAttributesEvent(endpoint, null);

        ((LifecycleHttpEngine) requestManager).shortVersion("getAttributes".trim());
        // Stores the result in the inherited response field that parse reads later. params and
        // listener are also inherited state.
        response = ((LifecycleHttpEngine) requestManager).get3(endpoint, params, listener);

        // True only means a response object came back. The HTTP status is checked later, in
        // parseResponse.
        return (response != null);
    }

    /**
     * Must run after execute, because it reads the response field that execute fills.
     */
    @Override
    public Object parse(Context context) {

        Object lifecycleApiResponse = null;

        Logger.log("LifecyleApiAuthenticationTokenRequest: Parsing server response.");

        // result_code is recorded as 0 for any non-null response, before the HTTP status has been
        // looked at.
        if (response != null) {
            // Add here the result code
            listener = SmapiReportingController.addPayload(listener, "result_code", "0");
            // From here on, parseResponse decides whether the reporting event is sent.
            lifecycleApiResponse = parseResponse(context, response);
        } else {
            // With no response, the reporting event is still sent.
            SmapiReportingController.sendEvent(listener);
        }

        // Null when there was no response, the status was not 200, or parsing failed; otherwise
        // the populated MsisdnFinderResponse.
        return lifecycleApiResponse;
    }

    /**
     * Works on its response parameter, which shadows the inherited field, so it can parse any
     * HttpResponse it is given.
     */
    public Object parseResponse(Context context, HttpResponse response) {
        MsisdnFinderResponse lifecycleApiResponse = new MsisdnFinderResponse();

        // The status is copied first so that the 200 check below can read it back from the
        // response object.
        lifecycleApiResponse.setHttpCode(response.statusCode);

        Logger.log("LifecyleApiAuthenticationTokenRequest: Request Http Code("
                + lifecycleApiResponse.getHttpCode() + ")");

        byte[] buffer = response.body;
        // The body is decoded with the platform default charset only for this log line; the parser
        // below reads the raw bytes as UTF-8.
        Logger.log("LifecyleApiAuthenticationTokenRequest: Request Response was "
                + new String(buffer) + " ");

        InputStream inputStream = new ByteArrayInputStream(buffer);

        // A non-200 answer skips parsing and sending the reporting event, and yields null.
        if (lifecycleApiResponse.getHttpCode() != 200) {
            lifecycleApiResponse = null;
        } else {
            /**
             * List that collects each of the services names as they are
             * parsed.
             */
            List<String> registeredServices = new ArrayList<String>();

            // The root must match this namespace and local name exactly. The children below use
            // the empty namespace, and each attribute's name and value use a second, separate
            // namespace.
            RootElement root = new RootElement("http://www.operator.example/op/gig/lifecycle/login/types/v1_0",
                    "individualExtended");

            // Path for each of the entities we want to parse
            Element individualIdPath = root.getChild("", "individualId");
            // Each Element is a path from the root, so this matches only the root's own version
            // child, not the version children under msisdn, email or service.
            Element individualVersionPath = root.getChild("", "version");
            Element individualAttributePath = root.getChild("", "attributes").getChild("",
                    "attribute");
            Element individualAttributeNamePath = individualAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "name");
            Element individualAttributeValuePath = individualAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "value");

            // The msisdn entry contains a child with the same name. msisdnPath marks each entry,
            // and msisdnMsisdnPath holds its number text.
            Element msisdnPath = root.getChild("", "msisdns").getChild("", "msisdn");
            Element msisdnMsisdnPath = msisdnPath.getChild("", "msisdn");
            Element msisdnVersionPath = msisdnPath.getChild("", "version");
            Element msisdnAttributePath = msisdnPath.getChild("", "attributes").getChild("",
                    "attribute");
            Element msisdnAttributeNamePath = msisdnAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "name");
            Element msisdnAttributeValuePath = msisdnAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "value");

            Element emailPath = root.getChild("", "emails").getChild("", "email");
            Element emailVersionPath = emailPath.getChild("", "version");
            Element emailAddressPath = emailPath.getChild("", "address");
            Element emailAttributePath = emailPath.getChild("", "attributes").getChild("",
                    "attribute");
            Element emailAttributeNamePath = emailAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "name");
            Element emailAttributeValuePath = emailAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "value");

            // The service name here is a plain child in the empty namespace, separate from the
            // attribute name in the second namespace.
            Element servicePath = root.getChild("", "services").getChild("", "service");
            Element serviceVersionPath = servicePath.getChild("", "version");
            Element serviceNamePath = servicePath.getChild("", "name");
            Element serviceAttributePath = servicePath.getChild("", "attributes").getChild("",
                    "attribute");
            Element serviceAttributeNamePath = serviceAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "name");
            Element serviceAttributeValuePath = serviceAttributePath.getChild(
                    "http://www.operator.example/op/core_common/types/v0_4", "value");

            // Individual Info
            root.setStartElementListener(new IndividualStartListener(this, lifecycleApiResponse));
            // Every listener gets the same response object, so they pass data to each other
            // through its state. For example, each attribute name listener stores a key with
            // setServiceId, and the matching value listener reads it back.
            individualIdPath.setEndTextElementListener(new IndividualIdListener(this,
                    lifecycleApiResponse));
            individualVersionPath.setEndTextElementListener(new IndividualVersionListener(this,
                    lifecycleApiResponse));
            individualAttributeNamePath
                    .setEndTextElementListener(new IndividualAttributeNameListener(this,
                            lifecycleApiResponse));
            individualAttributeValuePath
                    .setEndTextElementListener(new IndividualAttributeValueListener(this,
                            lifecycleApiResponse));

            // MSISDNS
            msisdnPath.setStartElementListener(new MsisdnStartListener(this, lifecycleApiResponse));
            msisdnMsisdnPath.setEndTextElementListener(new MsisdnListener(this,
                    lifecycleApiResponse));
            msisdnVersionPath.setEndTextElementListener(new MsisdnVersionListener(this,
                    lifecycleApiResponse));
            msisdnAttributeNamePath.setEndTextElementListener(new MsisdnAttributeNameListener(
                    this, lifecycleApiResponse));
            msisdnAttributeValuePath.setEndTextElementListener(new MsisdnAttributeValueListener(
                    this, lifecycleApiResponse));

            // EMAILS
            emailPath.setStartElementListener(new EmailStartListener(this, lifecycleApiResponse));
            emailVersionPath.setEndTextElementListener(new EmailVersionListener(this,
                    lifecycleApiResponse));
            emailAddressPath.setEndTextElementListener(new EmailAddressListener(this,
                    lifecycleApiResponse));
            emailAttributeNamePath.setEndTextElementListener(new EmailAttributeNameListener(this,
                    lifecycleApiResponse));
            emailAttributeValuePath.setEndTextElementListener(new EmailAttributeValueListener(this,
                    lifecycleApiResponse));

            // SERVICES
            servicePath.setStartElementListener(new ServiceStartListener(this, lifecycleApiResponse));
            // Only the service name listener also gets the list. It appends each service name in
            // document order and keeps duplicates.
            serviceNamePath.setEndTextElementListener(new ServiceNameListener(this,
                    lifecycleApiResponse, registeredServices));
            serviceVersionPath.setEndTextElementListener(new ServiceVersionListener(this,
                    lifecycleApiResponse));
            serviceAttributeNamePath.setEndTextElementListener(new ServiceAttributeNameListener(
                    this, lifecycleApiResponse));
            serviceAttributeValuePath.setEndTextElementListener(new ServiceAttributeValueListener(
                    this, lifecycleApiResponse));

            // Xml.parse calls the listeners synchronously, so every value is in the response once
            // it returns.
            try {
                Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
                inputStream.close();
                // The collected names are attached only after a complete parse; if parsing fails,
                // they are discarded along with the response.
                lifecycleApiResponse.setRegisteredServices(registeredServices);

            } catch (Exception e) {
                Logger.log("LifecyleApiAuthenticationTokenRequest: Failed to parse response.");
                Logger.log(e);
                SmapiReportingController.sendEvent(listener);
                // A parse failure returns null, after the reporting event is sent as on success.
                return null;
            }

            // Sent once per successful parse, after the response is fully populated.
            SmapiReportingController.sendEvent(listener);
        }

        // Null for a non-200 status; otherwise the populated response.
        return lifecycleApiResponse;
    }

    /**
     * Writes nothing, so the inherited buildBody would produce only the empty individual wrapper
     * element.
     */
    @Override
    protected void writeBody(XmlSerializer xmlSerializer) {

    }

    /**
     * Replaces the base class's {id} placeholder with {authenticationtoken}. String.replace
     * substitutes every occurrence, and a template without the placeholder comes back unchanged.
     */
    @Override
    public String replaceId(String _endpoint, String entityId) {
        return _endpoint.replace("{authenticationtoken}", entityId);
    }

}
