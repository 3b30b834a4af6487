package com.ixvoza.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Host part: Android parses XML with its native Expat library, which Robolectric does not load. This shadow gives
 * android.util.Xml.parse the JDK's namespace-aware SAX parser instead, so the app's android.sax parsers run.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware so elements reach the handler with their URI and local name, which
            // android.sax matches on.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            InputSource source = new InputSource(in);
            // The enum names use underscores, for example UTF_8 and ISO_8859_1; the parser wants
            // UTF-8 and ISO-8859-1.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            // Wrapped because parse declares only IOException and SAXException.
            throw new SAXException(e);
        }
    }
}
