/*
 * Parses a DIAL application description XML string once, in the constructor, and keeps the text of
 * its name and state elements; getName returns the name and isRunning compares the state with
 * "running".
 */
package com.orange.labs.cast.network.dial.responses;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A DIAL application description: {@code <service><name>..</name><state>running|stopped</state>..</service>}.
 */
public class ApplicationDetails {

    private final String mName;
    private final String mState;

    public ApplicationDetails(String xml) throws SAXException, ParserConfigurationException, IOException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        mName = text(doc, "name");
        mState = text(doc, "state");
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        // Only the first matching element counts, wherever it sits in the document; a missing tag
        // gives "", so isRunning is false when no state is given.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Never null ("" when the description names none).
     */
    public String getName() {
        return mName;
    }

    public boolean isRunning() {
        return "running".equals(mState);
    }
}
