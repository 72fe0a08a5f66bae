/*
 * Wraps a W3C DOM node as a bindable data source and moves it through streams and parcels as XML
 * text. evaluate splits a path into tokens, drops a leading token that names the root node, and
 * lets findNode walk child nodes by name, with optional ordinal or attribute selectors, until one
 * token remains. That last token names an attribute to read, or is @xmlNodeText for the node's
 * text content. Serialization first turns the node into a standalone Document that keeps namespace
 * declarations inherited from its ancestors, then writes it as UTF-8 XML through a Transformer.
 * Reading back parses that text and keeps its document element.
 */
package com.evrinor.videa.module.core.cms.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.evrinor.commonutilities.functions.Predicate;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.cms.models.parsers.xml.XmlParser;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper implementation of the {@link Bindable} interface for dealing with {@link BindableType#XML} binding types.
 *
 */

public class BindableXml implements Bindable
{
    private static final String logTag = Logger.getTag(BindableXml.class);

    /**
     * Either a Document or a node inside one; the Parcel and stream constructors always store a
     * parsed document element.
     */
    private final Node node;

    //**************************************************************************************************************************
    // Construction
    //**************************************************************************************************************************

    public BindableXml(final Node node)
    {
        this.node = node;
    }

    /**
     * Reads the XML string that writeToParcel stores after its type marker and keeps the root
     * element of the parsed document, not the Document itself. Empty or missing text, unparsable
     * XML, or a parse result that is not a Document all become a Parser.ParserException.
     */
    protected BindableXml(final Parcel source) throws Parser.ParserException
    {
        try
        {
            final String nodeXml = source.readString();
            if (!TextUtils.isEmpty(nodeXml))
            {
                this.node = ((Document) XmlParser.parse(nodeXml)).getDocumentElement();
            }
            else
            {
                throw new IllegalArgumentException("Failed to unparcel xml document");
            }
        }
        catch (RuntimeException | SAXException | ParserConfigurationException | IOException e)
        {
            throw new Parser.ParserException(e);
        }
    }

    /**
     * Stream counterpart of writeTo with the same empty-text and parse checks; an IOException
     * while reading the string passes through as is, and the other failures are wrapped in one.
     */
    public BindableXml(final InputStream inputStream) throws IOException
    {
        try
        {
            final String nodeXml = ParcelUtils.readString(inputStream);
            if (!TextUtils.isEmpty(nodeXml))
            {
                this.node = ((Document) XmlParser.parse(nodeXml)).getDocumentElement();
            }
            else
            {
                throw new IllegalArgumentException("Failed to deserialize xml document");
            }
        }
        catch (RuntimeException | SAXException | ParserConfigurationException e)
        {
            throw new IOException(e);
        }
    }

    //**************************************************************************************************************************
    // DataBinder.Evaluator Overrides
    //**************************************************************************************************************************

    /** {@inheritDoc} */
    @Override
    public final String evaluate(final String path)
    {
        return BindableXml.getStringAtPath(this.node, path);
    }

    //**************************************************************************************************************************
    // Navigation Methods
    //**************************************************************************************************************************

    /**
     * Search through the provided node using the path of Nodes on the path deque.
     *
     * @param node The node to search for the next pathItem if a match is found
     * @param path The deque of path tokens
     * @param leaf Whether to stop one token short, leaving the final token (e.g. an attribute name) on the deque
     *
     * @return The node or null
     */
    public static Node findNode(final Node node, final Deque<String> path, final boolean leaf)
    {
        // search for the head of the path
        if (path.size() <= (leaf ? 1 : 0))
        {
            return node;
        }
        // Consumes the deque as it descends: each call removes the head token and recurses into
        // the first matching child. With leaf set, a deque of one token returns the current node
        // untouched, so on success exactly the final token is left; without it the walk runs until
        // the deque is empty. If no child matches, null is returned and the deque stays
        // part-consumed.
        String pathItem = path.removeFirst();

        /**
         * The predicate to confirm whether a node matches path
         */
        final Predicate<Node> pathPredicate;

        /**
         * The node list
         */
        final NodeList nodeList = node.getChildNodes();

        // The scan walks back from the end to the last [, so item[2] splits into the name item and
        // the selector 2. If no [ turns up before index 0, openBracket ends at 0 and the name
        // becomes empty.
        if (pathItem.endsWith("]"))
        {
            // this path element includes a selector
            int openBracket = pathItem.length() - 1;
            do
            {
                if (pathItem.charAt(openBracket) == '[')
                {
                    break;
                }
                openBracket--;
            } while (openBracket > 0);

            final String selector = pathItem.substring(openBracket + 1, pathItem.length() - 1);
            pathItem = pathItem.substring(0, openBracket);
            if (!TextUtils.isEmpty(selector))
            {
                // Digits select by position among children whose name matches, counting from zero:
                // the predicate is only tested after the name check, so for selector 2 the first
                // two same-named children raise count to 1 and 2 and the third is accepted. The
                // counter lives in this predicate instance, so each findNode call starts from
                // zero.
                if (TextUtils.isDigitsOnly(selector))
                {
                    // digits only -- this is an ordinal selector
                    pathPredicate = new Predicate<Node>()
                    {
                        /**
                         * The number of matches we look for
                         */
                        private final int expected = Integer.parseInt(selector);

                        /**
                         * The number of matches we've found
                         */
                        private int count = 0;

                        @Override
                        public boolean test(final Node n)
                        {
                            if (this.count != this.expected)
                            {
                                count++;
                                return false;
                            }
                            return true;
                        }
                    };
                }
                else
                {
                    // not digits only -- this is an attribute-based selector
                    final String[] quoteParts = selector.split("\"");
                    // Example: the selector name="a", id="b" splits on quotes into name=, a, , id=
                    // and b, giving the pairs (name, a) and (id, b); an unpaired last part is
                    // ignored.
                    final List<Pair<String, String>> pairs = new LinkedList<>();

                    // Each pair of quote-separated parts gives one pair: the name from the first
                    // part, without its '=' and separators, and the value from the second.
                    for (int i = 0; i + 1 < quoteParts.length; i += 2)
                    {
                        pairs.add(new Pair<>(quoteParts[i].replaceAll("[=,\\s]", ""), quoteParts[i + 1]));
                    }

                    // A child matches only when it has at least as many attributes as there are
                    // pairs and every named attribute exists with exactly the given text; nodes
                    // whose getAttributes is null are rejected at once.
                    pathPredicate = new Predicate<Node>()
                    {
                        /**
                         * The current node as we move through the predicates
                         */
                        private Node named;

                        @Override
                        public boolean test(final Node n)
                        {
                            final NamedNodeMap attributes = n.getAttributes();
                            if ((attributes == null) || ((attributes.getLength() < pairs.size())))
                            {
                                return false;
                            }

                            for (final Pair<String, String> pair : pairs)
                            {
                                this.named = attributes.getNamedItem(pair.first);
                                if ((this.named == null) || (!TextUtils.equals(pair.second, this.named.getTextContent())))
                                {
                                    return false;
                                }
                            }
                            return true;
                        }
                    };
                }
            }
            else
            {
                // the selector is empty; this is the same as if we had included no selector at all
                pathPredicate = new Predicate<Node>()
                {
                    @Override
                    public boolean test(final Node n)
                    {
                        return true;
                    }
                };
            }
        }
        else
        {
            // no selector included in this path element; use an always-true predicate
            pathPredicate = new Predicate<Node>()
            {
                @Override
                public boolean test(final Node n)
                {
                    return true;
                }
            };
        }

        // iterate through the child nodes of the current root to find the path elements
        final int count = nodeList.getLength();
        // Only the first child passing both the name test and the predicate is followed; if the
        // rest of the path fails beneath it, null comes back without trying later siblings.
        for (int i = 0; i < count; i++)
        {
            final Node currentNode = nodeList.item(i);
            if (TextUtils.equals(currentNode.getNodeName(), pathItem) && pathPredicate.test(currentNode))
            {
                return BindableXml.findNode(currentNode, path, leaf);
            }
        }

        return null;
    }

    //**************************************************************************************************************************
    // Binding Methods
    //**************************************************************************************************************************

    private static String getStringAtPath(final Node root, final String path)
    {
        final String[] parts = DataBinder.splitPath(path);
        return BindableXml.getStringByTokens(root, parts);
    }

    /**
     * Example with root catalog and tokens catalog, item[1], title: the leading catalog is
     * dropped, findNode moves to the second item child and stops with title left, which is then
     * read as that element's title attribute.
     */
    private static String getStringByTokens(final Node root, final String[] parts)
    {
        final Deque<String> tokens = new LinkedList<>();
        Collections.addAll(tokens, parts);

        try
        {
            if ((tokens.size() > 1) && TextUtils.equals(root.getNodeName(), tokens.peek()))
            {
                // the first node of the parsed token list corresponds to the root node that we're already accessing
                // we assume the user is actually already starting the search query from the root node and not from
                // an additional level of scoping, so if the root is already represented in the tokens, we pop it off
                // since we have already accessed it and resolving it again would result in failure
                tokens.removeFirst();
            }

            // Called with leaf set so that one token is left for the attribute name.
            final Node targetNode = BindableXml.findNode(root, tokens, true);

            if (targetNode != null)
            {
                // A single token makes the root itself the target and is read from it; an empty
                // path reaches here with no token and is logged as a failure.
                if (tokens.size() != 1)
                {
                    throw new IllegalStateException("Could not navigate to full path");
                }

                final String attribute = tokens.pollFirst();
                if (TextUtils.isEmpty(attribute))
                {
                    throw new IllegalArgumentException("Invalid final binding: " + attribute);
                }
                else if (TextUtils.equals("@xmlNodeText", attribute))
                {
                    return targetNode.getTextContent();
                }
                else
                {
                    // Any other token is an attribute name. A missing attribute makes getNamedItem
                    // return null, and a node without attributes makes getAttributes null; the
                    // resulting NullPointerException is caught below, logged, and the lookup
                    // returns null.
                    return targetNode.getAttributes().getNamedItem(attribute).getTextContent();
                }
            }
        }
        catch (NullPointerException | IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException | NoSuchElementException e)
        {
            Logger.error(logTag, "Failed to find field: " + Arrays.toString(parts), e);
        }
        // Also reached without logging when findNode finds no matching child.
        return null;
    }

    //**************************************************************************************************************************
    // Bindable Overrides
    //**************************************************************************************************************************

    /** {@inheritDoc} */
    @Override
    public void writeTo(final OutputStream outputStream) throws IOException
    {
        try
        {
            // Serializes the standalone document from getDocument rather than the bare node, so
            // namespace prefixes declared on ancestors are still declared in the written text.
            ParcelUtils.writeString(outputStream, BindableXml.toXmlString(this.getDocument()));
        }
        catch (final ParserConfigurationException e)
        {
            throw new IOException("Failed to serialize the underlying XML Node", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public BindableType getType()
    {
        return BindableType.XML;
    }

    //**************************************************************************************************************************
    // Object Overrides
    //**************************************************************************************************************************

    @Override
    public String toString()
    {
        // Serializes the node in place, without gathering ancestor namespace declarations; returns
        // null if the transform fails.
        return BindableXml.toXmlString(this.node);
    }

    public static String toXmlString(final Node node)
    {
        return BindableXml.serialize(node, "UTF-8", false);
    }

    /**
     * Runs an identity Transformer over the node into an in-memory string, always emitting the XML
     * declaration with the given encoding; indent adds line breaks with four-space steps through
     * the indent-amount output property. A TransformerException is logged and null returned.
     */
    public static String serialize(final Node node, final String encoding, final boolean indent)
    {
        String result = null;

        try
        {
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            final Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            if (indent)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            }

            final StringWriter string = new StringWriter(1024);
            transformer.transform(new DOMSource(node), new StreamResult(string));
            result = string.toString();
        }
        catch (final TransformerException e)
        {
            Logger.error(logTag, "Encountered error while converting node into raw XML", e);
        }

        return result;
    }

    private Document getDocument() throws ParserConfigurationException
    {
        if (this.node instanceof Document)
        {
            return (Document) this.node;
        }
        else
        {
            return toDocument(this.node);
        }
    }

    /**
     * Deep-imports the node into a new namespace-aware document, leaving the original tree where
     * it is. It then walks from the node up through its ancestors collecting xmlns and
     * xmlns:prefix attributes, keeping the first seen for each name, so a declaration on the node
     * wins over the same one on a parent. These are set on the new root element so prefixes used
     * in the copy still resolve when serialized.
     */
    public static Document toDocument(final Node node) throws ParserConfigurationException
    {
        final Document document;
        if (node instanceof Document)
        {
            document = (Document) node;
        }
        else
        {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().newDocument();
            document.appendChild(document.importNode(node, true));

            final Map<String, String> xmlns = new HashMap<>();
            Node previous = node;
            do
            {
                final NamedNodeMap attributes = previous.getAttributes();
                if (attributes != null)
                {
                    final int length = attributes.getLength();
                    for (int i = 0; i < length; i++)
                    {
                        final Attr attr = (Attr) attributes.item(i);
                        final String attrName = attr.getName();
                        if (!TextUtils.isEmpty(attrName) && attrName.startsWith("xmlns") && !xmlns.containsKey(attrName))
                        {
                            xmlns.put(attrName, attr.getValue());
                        }
                    }
                }
            } while ((previous = previous.getParentNode()) != null);

            if (xmlns.size() > 0)
            {
                final Element rootElement = document.getDocumentElement();
                for (final Map.Entry<String, String> entry : xmlns.entrySet())
                {
                    rootElement.setAttribute(entry.getKey(), entry.getValue());
                }
            }
        }

        return document;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Two wrappers are equal when isEqualNode reports the trees equal in names, attributes and
        // children, not only when they wrap the same node.
        return (this == obj) || (obj instanceof BindableXml) && (this.node.isEqualNode(((BindableXml) obj).node));
    }

    @Override
    public int hashCode()
    {
        // Equal nodes share their name, so the name's hash agrees with equals.
        return this.node.getNodeName().hashCode();
    }

    //**************************************************************************************************************************
    // Parcelable Methods
    //**************************************************************************************************************************

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The type marker precedes the XML text; the text comes from the standalone document, so
        // it carries inherited namespace declarations. writeToParcel cannot throw checked
        // exceptions, so a failure to build the document is rethrown as a RuntimeException.
        dest.writeInt(this.getType().getMarker());
        try
        {
            final String nodeString = BindableXml.toXmlString(this.getDocument());
            dest.writeString(nodeString);
        }
        catch (final ParserConfigurationException e)
        {
            throw new RuntimeException("Failed to parcel BindableXml", e);
        }
    }

    /**
     * readFromParcel delegates to the Parcel constructor and lets its ParserException through; the
     * bindable type argument is not consulted.
     */
    public static final Parcelable.Creator<BindableXml> CREATOR = new BindableCreator<BindableXml>()
    {
        @Override
        protected BindableXml readFromParcel(final BindableType bindableType, final Parcel parcel) throws Parser.ParserException
        {
            return new BindableXml(parcel);
        }

        @Override
        public BindableXml[] newArray(final int size)
        {
            return new BindableXml[size];
        }
    };
}
