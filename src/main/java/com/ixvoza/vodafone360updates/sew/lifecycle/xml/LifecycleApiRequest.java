package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.util.Xml;

import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.http.engine.HttpResponse;
import com.ixvoza.vodafone360updates.sew.request.BaseRequest;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * A base class to inherit from whenever a HTTP request against the
 * Lifecycle API is needed.
 */
public abstract class LifecycleApiRequest extends BaseRequest {

    /**
     * Response of the HTTP interaction.
     */
    protected HttpResponse response;

    /**
     * Constructor.
     */
    public LifecycleApiRequest(HttpClientEngine requestManager) {
        super(requestManager);
    }

    @Override
    public byte[] buildBody() {

        byte[] buffer = null;

        try {

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();

            startXml(xmlSerializer, stringWriter);

            // Subclasses write their elements here, between the opening individual tag and its
            // closing tag, so the order start, body, footer must be kept.
            writeBody(xmlSerializer);

            writeFooter(xmlSerializer);

            // Encoded with the platform default charset, although the declaration written in
            // startXml says UTF-8.
            buffer = stringWriter.toString().getBytes();

            Logger.log("LifecycleApiRequest: Sent " + stringWriter.toString());

        } catch (Exception e) {
            Logger.log("LifecycleApiRequest: An error ocurred building the HTTP request.");
            Logger.log(e);
        }

        return buffer;
    }

    /**
     * Adds the header part of the XML to the StringWriter.
     * 
     * @param xmlSerializer XML Serializer.
     * @param stringWriter String writer.
     */
    protected void startXml(XmlSerializer xmlSerializer, StringWriter stringWriter) {

        try {

            // The serializer must have its output set before startDocument or any tag is written.
            xmlSerializer.setOutput(stringWriter);

            xmlSerializer.startDocument("UTF-8", false);

            // Prefixes are bound before the root tag is opened so the namespace declarations land
            // on the individual element.
            xmlSerializer.setPrefix("lifecycle", "http://www.operator.example/op/gig/lifecycle/types/v1_0");
            xmlSerializer.setPrefix("core", "http://www.operator.example/op/core_common/types/v0_4");

            xmlSerializer.startTag("http://www.operator.example/op/gig/lifecycle/types/v1_0", "individual");

        } catch (Exception e) {
            // The exception itself is not logged, and a failure here still lets writeBody and
            // writeFooter run on the serializer.
            Logger.log("LifecycleApiRequest: initXmlFile");
        }
    }

    /**
     * Adds the footer part of the XML to the StringWriter.
     * 
     * @param xmlSerializer XML Serializer.
     */
    @Override
    protected void writeFooter(XmlSerializer xmlSerializer) {

        try {

            // Closes the root element opened in startXml, so both must use the same namespace and
            // name.
            xmlSerializer.endTag("http://www.operator.example/op/gig/lifecycle/types/v1_0", "individual");

            xmlSerializer.endDocument();

        } catch (Exception e) {
            Logger.log("LifecycleApiRequest: endXmlFile");
        }
    }

    /**
     * Replaces every "{id}" in the endpoint; subclasses may override this to use another
     * placeholder.
     */
    protected String replaceId(String _endpoint, String entityId) {
        return _endpoint.replace("{id}", entityId);
    }

    /**
     * All requests implementing this class must write the main body XML part
     * using this method.
     */
    protected abstract void writeBody(XmlSerializer xmlSerializer);

}
