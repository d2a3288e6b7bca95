/*
 * Parses the UPnP XML that DiscoveryClient fetches from a device's LOCATION into a friendly name,
 * manufacturer, model and uuid. It keeps the Application-URL header of that reply beside them for
 * DIAL requests. All values are read once in the constructor and never change.
 */
package com.orange.labs.cast.network.dial;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A DIAL device as its UPnP description tells it, with the Application-URL its server handed.
 */
public class DeviceDescription {

    private final String mDialApplURL;
    private final String mFriendlyName;
    private final String mManufacturer;
    private final String mModelName;
    private final String mUuid;

    /**
     * @param dialApplURL the Application-URL header of the description reply.
     * @param xml         the UPnP device description.
     */
    DeviceDescription(String dialApplURL, String xml) throws SAXException, ParserConfigurationException, IOException {
        // Text containing a DOCTYPE is turned away before the parser sees it, so such a
        // description never becomes a device.
        if (xml.contains("<!DOCTYPE")) {
            throw new SAXException("DOCTYPE is not allowed in a device description");
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        mDialApplURL = dialApplURL;
        mFriendlyName = text(doc, "friendlyName");
        mManufacturer = text(doc, "manufacturer");
        mModelName = text(doc, "modelName");
        String udn = text(doc, "UDN");
        // For example, a UDN of "uuid:1234-ab" gives "1234-ab"; a UDN without the prefix is kept
        // whole, and a missing one leaves null.
        mUuid = udn != null && udn.startsWith("uuid:") ? udn.substring(5) : udn;
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        // Takes the first element with that tag in document order, trimmed, or null when there is
        // none. Elements nested in embedded devices count too, so the outer device's value wins
        // only if it comes first.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public String getDialApplURL() {
        return mDialApplURL;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getModelName() {
        return mModelName;
    }

    /**
     * The UDN without its "uuid:" prefix.
     */
    public String getUuid() {
        return mUuid;
    }
}
