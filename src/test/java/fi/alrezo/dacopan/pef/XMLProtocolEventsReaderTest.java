/*
 * Tests the reader that fills a DataView from protocol-events XML. readSample loads the sample
 * file and is shared by other test classes, while HEAD is a document prefix to which tests append
 * units. The checks cover hosts, layer order, composite unit times, dropped flags, variable
 * values, payload size and end time. They also cover the refusal of a file that breaks the DTD and
 * of a unit received before it was sent.
 */
package fi.alrezo.dacopan.pef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;

public class XMLProtocolEventsReaderTest {

    /**
     * Declares two hosts and one layer L1 with protocol P3 and leaves protocol_events open, so
     * callers append unit elements and the closing tag.
     */
    public static final String HEAD = "<?xml version=\"1.0\"?>\n<!DOCTYPE protocol_events SYSTEM "
            + "\"http://www.cs.alrezo.fi/group/dacopan/events.dtd\">\n<protocol_events>"
            + "<host id=\"H1\" ip=\"10.0.0.1\"/><host id=\"H2\" ip=\"10.0.0.2\"/>"
            + "<layer id=\"L1\" name=\"network\"><protocol id=\"P3\" name=\"ipv4\"/></layer>";

    public static DataView readSample() throws Exception {
        DataView view = new DataView();
        // The path is relative to the working directory, so these tests must run from the project
        // root.
        FileReader reader = new FileReader("examples/sample.pef");
        new XMLProtocolEventsReader().read(reader, view);
        reader.close();
        return view;
    }

    /**
     * Linear search by raw name over the variables available on the layer; returns null when none
     * matches.
     */
    private static VariableDefinition variable(DataView view, long layerId, String name) {
        for (Iterator i = view.getAvailableVariables(view.getLayerById(layerId)).iterator(); i.hasNext();) {
            VariableDefinition variable = (VariableDefinition) i.next();
            if (variable.getRawName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    @Test
    public void readsTheSampleIntoTheView() throws Exception {
        DataView view = readSample();
        assertEquals(2, view.getHosts().size());
        assertEquals("client", view.getHostById(1).getHostname());
        assertEquals(2, view.getHostById(1).getStaticVariables().size());

        // layers in document order, which is their placement order
        assertEquals(view.getLayerById(1), view.getLayers().get(0));
        assertEquals(view.getLayerById(2), view.getLayers().get(1));
        assertEquals(view.getLayerById(3), view.getLayers().get(2));
        // The transport layer, the second in placement order, holds 15 units.
        assertEquals(15, view.getUnitsForLayer((Layer) view.getLayers().get(1)).size());

        // a composite unit takes its times from its children
        TransferUnit request = view.getUnitById(301);
        assertEquals(4, request.getChildren().size());
        // Unit 104 is one of the request's children, and getRoot climbs from it to 301.
        assertSame(request, view.getUnitById(101 + 3).getRoot());
        assertEquals(0.18f, request.getSendStart(), 1e-6);
        assertEquals(0.37f, request.getReceiveEnd(), 1e-6);

        assertTrue(view.getUnitById(205).isDropped());
        assertTrue(view.getUnitById(105).isDropped());
        assertFalse(view.getUnitById(209).isDropped());
        assertEquals("1501", view.getUnitById(205).getValue(variable(view, 2, "seq")));

        // payload_size is added to every unit, and defined on protocol 3
        assertEquals("520", view.getUnitById(104).getValue(variable(view, 1, "payload_size")));
        assertEquals(500, view.getUnitById(204).getPayloadSize());
        // 0.72 is the latest event time in the sample, the same end that playback and fast-forward
        // reach in MSCJobsTest.
        assertEquals(0.72f, view.getEndTime(), 1e-6);

        // a value recorded at the destination keeps the one recorded at the source
        TransferUnit dropped = view.getUnitById(205);
        // The value at the destination is stored beside the one at the source, so getValueSend
        // still gives 1501 while getValueReceive gives 1502.
        dropped.addVariableValue(variable(view, 2, "seq"), dropped.getDestination(), "1502");
        assertEquals("1501", dropped.getValueSend(variable(view, 2, "seq")));
        assertEquals("1502", dropped.getValueReceive(variable(view, 2, "seq")));
    }

    @Test
    public void readsAFileWithoutTheProtocolThatGetsThePayloadSize() {
        DataView view = new DataView();
        // Renaming P3 to P4 leaves the file without protocol 3; reading must still succeed, and
        // the end time comes from the receive at 0.5.
        new XMLProtocolEventsReader().read(new StringReader(HEAD.replace("P3", "P4")
                + "<unit_sent id=\"U1\" source=\"H1\" destination=\"H2\" protocol=\"P4\" time=\"0.2\"/>"
                + "<unit_received id=\"U1\" time=\"0.5\"/></protocol_events>"), view);
        assertEquals(0.5f, view.getEndTime(), 1e-6);
    }

    @Test(expected = ProtocolEventsDataException.class)
    public void refusesAFileThatBreaksTheDtd() {
        // The undeclared element fails DTD validation; read reports it as a
        // ProtocolEventsDataException, which needs no throws clause here.
        new XMLProtocolEventsReader().read(new StringReader(HEAD + "<bogus/></protocol_events>"), new DataView());
    }

    @Test(expected = ProtocolEventsDataException.class)
    public void refusesAUnitReceivedBeforeItWasSent() {
        // A receive time of 0.2 before the send at 0.5 is refused.
        new XMLProtocolEventsReader().read(new StringReader(HEAD
                + "<unit_sent id=\"U1\" source=\"H1\" destination=\"H2\" protocol=\"P3\" time=\"0.5\"/>"
                + "<unit_received id=\"U1\" time=\"0.2\"/></protocol_events>"), new DataView());
    }
}
