/*
 * Builds a DataView from a PEF XML document. The reader is first parsed into a DOM tree and
 * validated against a DTD loaded from the classpath. Hosts, flows, links, layers with their
 * protocols, variables and finally transfer units are then created in a fixed order, because each
 * later step looks up objects that earlier steps stored in the view. The parsed document and the
 * target view are held in fields shared by every process method, so an instance reads one input at
 * a time. Transfer units come from unit_sent elements paired with a later unit_received or
 * unit_dropped sibling, and composite units build their children first.
 */
package fi.alrezo.dacopan.pef;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Flow;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Link;
import fi.alrezo.dacopan.model.Protocol;
import fi.alrezo.dacopan.model.StaticVariable;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.ui.ProgressIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class that reads the PEF XML files and forms a DataView object from them.
 */
public class XMLProtocolEventsReader implements ProtocolEventsReader, EntityResolver {

    /**
     * System id that a PEF doctype must declare; parseDocument rejects any other, and
     * resolveEntity maps this one to DTD_RESOURCE.
     */
    public static final String DTD_SYSTEM_ID = "http://www.cs.alrezo.fi/group/dacopan/events.dtd";

    /**
     * Classpath location of the DTD used for validation.
     */
    public static final String DTD_RESOURCE = "/events.dtd";

    /**
     * DOM tree of the current input; read sets it before any process method runs, and it is still
     * held after read returns.
     */
    protected Document document;

    // the view the parsed hosts, flows, links, protocols and units are stored in
    protected DataView view;

    /**
     * Parses the input reader and fills the data view with the hosts,
     * transferunits, and so on.
     * 
     * @param reader
     * @param view
     */
    public void read(Reader reader, DataView view) {
        // Delegates with no indicator, so the no-op indicator is used.
        read(reader, view, null);
    }

    /**
     * Parses the input reader and fills the data view with the hosts,
     * transferunits, and so on.
     * 
     * @param reader
     *            - The file to read data from. This is not closed; the caller must
     *            close the reader himself.
     * @param view
     *            - An (empty) View to store the result in
     * @param indicator
     *            - a progress indicator to update while the reading is
     *            progressing. Can be null.
     */
    public void read(Reader reader, DataView view, ProgressIndicator indicator) {
        // A no-op indicator lets the rest of the code call the indicator without null checks.
        if (indicator == null) {
            indicator = new ProgressIndicator.NoopIndicator();
        }
        // Parse and validation failures surface here as ProtocolEventsDataException, before
        // anything is stored in the view.
        this.document = parseDocument(reader);
        // Progress reaches 20 after parsing and 30 after the model objects, and the units share
        // the last 70 (see processUnits).
        indicator.setProgress(20);
        this.view = view;
        // processElements need to be done in this order
        processHosts();
        processFlows();
        processLinks();
        processLayersAndProtocols();
        processVariables();
        indicator.setProgress(30);
        processUnits(indicator);
    }

    /**
     * Resolves the PEF DTD from the classpath; any other external entity
     * resolves to empty content.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
            IOException {
        // Only the PEF DTD is loaded; any other external entity is read as empty text rather than
        // from its system id.
        if (systemId.equals(DTD_SYSTEM_ID)) {
            InputStream resourceAsStream = getClass().getResourceAsStream(DTD_RESOURCE);
            if (resourceAsStream == null) {
                // A missing resource is a classpath setup problem; because it is thrown during
                // parsing, parseDocument wraps it into a ProtocolEventsDataException.
                throw new RuntimeException("Classpath resource " + DTD_RESOURCE
                        + " not found. \n" + "If this exception occurs while running the test \n"
                        + "suite, make sure you have added the directory \n"
                        + "dacopan/documents/design to the classpath.");
            }
            return new InputSource(resourceAsStream);
        } else {
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * Parses the given reader into a Document object.
     * 
     * @param reader
     * @return
     */
    protected Document parseDocument(Reader reader) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With validation on, the parser checks the document against its DTD, and the error
            // handler below turns every validation error into an aborted parse. The DTD's ID
            // declarations are also what let getElementById find units in processStartElement.
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(this);
            builder.setErrorHandler(new HaltOnErrorHandler());

            Document document = builder.parse(new InputSource(reader));
            // A document that is valid against some other DTD is still refused.
            if (!DTD_SYSTEM_ID.equals(document.getDoctype().getSystemId())) {
                throw new ProtocolEventsDataException("Wrong doctype");
            }
            return document;
        } catch (Exception e) {
            // Rethrows the doctype error unwrapped; every other failure, including SAX, I/O and
            // parser configuration errors, is wrapped with its cause.
            if (e instanceof ProtocolEventsDataException) {
                throw (ProtocolEventsDataException) e;
            }
            throw new ProtocolEventsDataException("Reading PEF failed: " + e.getMessage(), e);
        }
    }

    /**
     * Processes & initalizes all host elements, and stores them in the data view.
     * The id prefix is stripped.
     * 
     */
    protected void processHosts() {
        // getElementsByTagName returns matching elements from anywhere in the tree, in document
        // order.
        NodeList items = document.getElementsByTagName("host");
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            // An id such as "H1" is stored as 1; ip and hostname are null when the attribute is
            // absent.
            view.addHost(new Host(getId(node), getStringAttribute(node, "ip"),
                    getStringAttribute(node, "hostname")));
        }
        // The check runs after the hosts are added, so the view already holds them when this
        // throws. The exception is IllegalArgumentException, not ProtocolEventsDataException, so
        // callers catching only the latter will not see it.
        if (view.getHosts().size() < 2) {
            throw new IllegalArgumentException("A PEF must contain at least 2 hosts");
        }
    }

    /**
     * Processes flow elements. Needs to be done after processHosts
     * 
     */
    protected void processFlows() {
        NodeList items = document.getElementsByTagName("flow");
        for (int i = 0; i < items.getLength(); i++) {
            // Both ports are required: getIntegerAttribute throws ProtocolEventsDataException when
            // a port is absent and NumberFormatException when it is not a number.
            Element element = (Element) items.item(i);
            Flow flow = new Flow(getId(element), view.getHostById(getId(
                    element, "host1")), getIntegerAttribute(element, "port1"), view
                    .getHostById(getId(element, "host2")), getIntegerAttribute(element,
                    "port2"));
            view.addFlow(flow);
        }
    }

    /**
     * Processes Link elements. Needs to be done after processHosts.
     */
    protected void processLinks() {
        NodeList items = document.getElementsByTagName("link");
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            // Link endpoints are looked up by numeric host id, so hosts must already be in the
            // view.
            Link l = new Link(getId(node), view.getHostById(getId(node, "host1")),
                    view.getHostById(getId(node, "host2")));
            view.addLink(l);
        }
    }

    /**
     * Each layer is created before its nested protocols, so every protocol is built with its layer
     * and the layer lists its protocols.
     */
    protected void processLayersAndProtocols() {
        NodeList layers = document.getElementsByTagName("layer");
        int zindex = 0;
        for (int i = 0; i < layers.getLength(); i++) {
            Element element = (Element) layers.item(i);
            // layers get their z-index in document order, starting from 0
            Layer layer = new Layer(getId(element), getStringAttribute(element, "name"),
                    zindex++);
            view.addLayer(layer);
            // Searching from the layer element finds only the protocols inside that layer, at any
            // depth.
            processProtocols(layer, element.getElementsByTagName("protocol"));
        }
    }

    /**
     * Registers each protocol both in the view and in its layer's protocol list.
     */
    private void processProtocols(Layer layer, NodeList items) {
        for (int i = 0; i < items.getLength(); i++) {
            Element element = (Element) items.item(i);
            Protocol protocol = new Protocol(getId(element), getStringAttribute(element,
                    "name"), layer);
            view.addProtocol(protocol);
            layer.getProtocols().add(protocol);
        }
    }

    /**
     * Constant elements become StaticVariables attached to every owner they name, and variable
     * elements become VariableDefinitions on each protocol they list.
     */
    protected void processVariables() {
        NodeList items = document.getElementsByTagName("constant");
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            // getId returns -1 for an absent attribute, so an unnamed owner is looked up under -1.
            Host host = view.getHostById(getId(node, "host"));
            Link link = view.getLinkById(getId(node, "link"));
            Protocol protocol = view.getProtocolById(getId(node, "protocol"));

            // A constant must name at least one owner; any combination of host, link and protocol
            // is accepted.
            if (host == null && link == null && protocol == null) {
                throw new ProtocolEventsDataException("Constants require owner(s)");
            }

            // The value is the element's first text or CDATA child, or null when it has none.
            StaticVariable variable = new StaticVariable(
                    getStringAttribute(node, "name"), getText(node), host, link,
                    protocol);

            if (host != null) {
                host.getStaticVariables().add(variable);
            }
            if (link != null) {
                link.getStaticVariables().add(variable);
            }
            if (protocol != null) {
                protocol.getStaticVariables().add(variable);
            }
        }
        // <variable name="vboy1" scope="interval" protocol="p2"/>
        items = document.getElementsByTagName("variable");
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            // The attribute may list several ids separated by whitespace, for example "p2 p5"
            // gives {2, 5}, and one definition is made for each protocol.
            long[] protocolIds = getIdRefs(node, "protocol");
            for (int j = 0; j < protocolIds.length; j++) {
                Protocol protocol = view.getProtocolById(protocolIds[j]);
                VariableDefinition variable = new VariableDefinition(
                        getStringAttribute(node, "name"), VariableDefinition.Scope.forName(getStringAttribute(
                                node, "scope")), protocol);
                protocol.getVariables().add(variable);
            }
        }
        // addValues gives every unit a payload_size value, and this registers its definition on
        // the protocol with id 3, when the file has one.
        Protocol ipProtocol = view.getProtocolById(3L);
        if (ipProtocol != null) {
            // Its scope is the fixed UNIT_FIELD value rather than one parsed from the file.
            VariableDefinition variable = new VariableDefinition("payload_size",
                    VariableDefinition.UNIT_FIELD, ipProtocol);
            ipProtocol.getVariables().add(variable);
        }
    }

    protected void processUnits(ProgressIndicator indicator) {
        NodeList items = document.getElementsByTagName("unit_sent"); // the starting tags
        int len = items.getLength();
        // Each unit_sent element gets an equal share of the remaining 70 percent; for example, 140
        // units give a step of 0.5. The guard avoids dividing by zero when there are no units.
        if (len > 0) {
            indicator.setStep(70f / len);
        }
        for (int i = 0; i < len; i++) {
            Element element = (Element) items.item(i);
            long id = getId(element);
            // Units already built as children of an earlier composite are skipped, so each unit is
            // created only once even though it also appears in this list.
            if (view.getUnitById(id) == null) {
                processStartElement(id, element, indicator);
            }
        }
    }

    /**
     * Builds one transfer unit, stores it in the view and returns it so that a parent can put it
     * in its child list. The recursion guarantees that children exist before their parent.
     */
    private TransferUnit processStartElement(long id, Element start,
            ProgressIndicator indicator) {
        // The end tag is located first, so a unit without one fails before anything is built.
        Element end = findEndTag(id, start);
        Host source = view.getHostById(getId(start, "source"));
        Host destination = view.getHostById(getId(start, "destination"));
        Flow flow = null;
        // The flow is optional; without the attribute the unit has a null flow.
        if (getStringAttribute(start, "flow") != null) {
            flow = view.getFlowById(getId(start, "flow"));
        }
        Protocol protocol = view.getProtocolById(getId(start, "protocol"));
        // The unit counts as dropped when its end element is unit_dropped rather than
        // unit_received.
        boolean dropped = end.getNodeName().equals("unit_dropped");
        TransferUnit unit;
        long[] childIds = getIdRefs(start, "children");
        if (childIds.length > 0) { // a composite unit, parse children first
            List children = new ArrayList();
            for (int i = 0; i < childIds.length; i++) {
                long childId = childIds[i];
                TransferUnit childUnit = view.getUnitById(childId);
                if (childUnit == null) {
                    // Unbuilt children are found through their "U"-prefixed ID attribute; for
                    // example, child id 7 is looked up as "U7".
                    Element childElement = document.getElementById("U" + childId);
                    childUnit = processStartElement(childId, childElement, indicator);
                }
                children.add(childUnit);
            }
            // Composite units take no times from their own elements and receive the child list
            // instead.
            unit = new TransferUnit(id, Collections.EMPTY_MAP, protocol, flow, source,
                    destination, children, dropped);
        } else {
            float sendTime = getFloatAttribute(start, "time");
            float receiveTime = getFloatAttribute(end, "time");
            // Equal send and receive times are allowed; only a receive time earlier than the send
            // time is rejected.
            if (receiveTime < sendTime) {
                throw new ProtocolEventsDataException("Unit " + id
                        + "'s receive time (" + receiveTime
                        + ") is smaller than send time (" + sendTime + ")");
            }
            unit = new TransferUnit(id, Collections.EMPTY_MAP, protocol, flow,
                    source, destination, sendTime, receiveTime, dropped);
        }
        // Values are attached after the unit exists, because payload_size is read from the unit
        // itself.
        addValues(unit, start, source);
        view.addTransferUnit(unit, false);
        // There is one step per unit created, children included; with each unit built once, the
        // steps add up to the 70 percent share.
        indicator.step();
        return unit;
    }

    /**
     * Only the start element's following siblings are scanned, so the end tag must come later
     * under the same parent. The first unit_received or unit_dropped with the same numeric id is
     * returned, and other element kinds with that id are passed over.
     */
    private Element findEndTag(long unitId, Node node) {
        Node sibling = node;
        while ((sibling = sibling.getNextSibling()) != null) {
            // Non-element siblings, such as whitespace text, are skipped.
            if (sibling.getNodeType() == Node.ELEMENT_NODE) {
                if (getId(sibling) == unitId) {
                    if (sibling.getNodeName().equals("unit_received")
                            || sibling.getNodeName().equals("unit_dropped")) {
                        return (Element) sibling;
                    }
                }
            }
        }
        throw new ProtocolEventsDataException(
                "No corresponding unit_received or unit_dropped for "
                        + "unit_sent with id " + unitId);
    }

    private void addValues(TransferUnit unit, Element fromElement, Host source) {
        // Finds value elements at any depth inside the start element.
        NodeList items = fromElement.getElementsByTagName("value");
        for (int i = 0; i < items.getLength(); i++) {
            // <value name="vboy2">failed to parse boy quest</value>
            Node node = items.item(i);
            // Every value is recorded against the unit's source host.
            unit.addVariableValue(getStringAttribute(node, "name"), source,
                    getText(node));
        }
        // "payload_size" is a built-in variable, defined in processVariables
        unit.addVariableValue("payload_size", source, Integer
                .toString(unit.getPayloadSize()));
    }

    /***************************************************************************
     * Convenience methods for extracting various simple-type elements and
     * attributes.
     **************************************************************************/
    protected long getId(Node node) {
        return getId(node, "id");
    }

    /**
     * Parses an id such as "H1" into 1. Returns -1 if the attribute is
     * missing or too short.
     */
    protected long getId(Node node, String attributeName) {
        // Everything after the first character is parsed; for example, "F12" gives 12. A remainder
        // that is not numeric throws NumberFormatException.
        String value = getStringAttribute(node, attributeName);
        if (value != null && value.length() >= 2) {
            return Long.parseLong(value.substring(1));
        }
        return -1;
    }

    protected String getStringAttribute(Node node, String attributeName) {
        // Works for any node type with an attribute map and returns null when the attribute is
        // absent.
        Node attributeNode = node.getAttributes().getNamedItem(attributeName);
        if (attributeNode != null) {
            return attributeNode.getNodeValue();
        }
        return null;
    }

    /**
     * Parses a set of ID references from an attribute.
     * 
     * @param node
     * @param attributeName
     * @return array with the IDs. The one-letter prefix is removed.
     */
    protected long[] getIdRefs(Node node, String attributeName) {
        String ids = getStringAttribute(node, attributeName);
        if (ids != null) {
            // Splits on runs of whitespace; for example, "U4  U9" gives {4, 9}.
            String[] idArr = ids.split("\\s+");
            long[] result = new long[idArr.length];
            for (int i = 0; i < idArr.length; i++) {
                // '[ul]\d' format
                result[i] = Long.parseLong(idArr[i].substring(1));
            }
            return result;
        }
        // An absent attribute gives an empty array, which callers treat as no children or no
        // protocols.
        return new long[0];
    }

    protected int getIntegerAttribute(Node node, String attributeName) {
        String val = getStringAttribute(node, attributeName);
        if (val == null) {
            throw new ProtocolEventsDataException("Attribute '" + attributeName
                    + "' is null in " + node + ", can't parse to int");
        }
        return Integer.parseInt(val);
    }

    protected float getFloatAttribute(Node node, String attributeName) {
        String val = getStringAttribute(node, attributeName);
        if (val == null) {
            throw new ProtocolEventsDataException("Attribute '" + attributeName
                    + "' is null in " + node + ", can't parse to float");
        }
        return Float.parseFloat(val);
    }

    /**
     * Only the first text or CDATA child is returned; later text pieces, such as those after an
     * embedded comment, are not joined.
     */
    protected String getText(Node node) {
        NodeList list = node.getChildNodes();
        LOOP: for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            switch (child.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                return child.getNodeValue();
            default:
                continue LOOP;
            }
        }
        return null;
    }

    /***************************************************************************
     * Inner classes *
     **************************************************************************/

    private class HaltOnErrorHandler implements ErrorHandler {

        /**
         * Prints every problem with its line and column to standard error. Warnings are only
         * printed, while errors and fatal errors are rethrown, which stops builder.parse.
         */
        private void reportError(SAXParseException e, boolean warningOnly)
                throws SAXException {
            String message = "Error parsing PEF (line " + e.getLineNumber()
                    + ", column " + e.getColumnNumber() + ") " + e.getMessage();
            System.err.println(message);
            if (!warningOnly) {
                // The new exception carries the position-prefixed message and wraps the original.
                throw new SAXParseException(message, null, e);
            }
        }

        public void error(SAXParseException e) throws SAXException {
            reportError(e, false);
        }

        public void fatalError(SAXParseException e) throws SAXException {
            reportError(e, false);
        }

        public void warning(SAXParseException e) throws SAXException {
            reportError(e, true);
        }

    }

}
