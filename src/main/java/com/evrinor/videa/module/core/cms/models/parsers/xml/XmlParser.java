package com.evrinor.videa.module.core.cms.models.parsers.xml;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Parses XML text into a DOM. */
public final class XmlParser
{
    private XmlParser()
    {
    }

    /** Returns the document of the given XML text. */
    public static Node parse(final String xml) throws SAXException, ParserConfigurationException, IOException
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
