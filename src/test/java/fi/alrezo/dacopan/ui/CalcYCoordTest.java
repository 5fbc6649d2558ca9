package fi.alrezo.dacopan.ui;

import static org.junit.Assert.assertEquals;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.pef.XMLProtocolEventsReader;
import fi.alrezo.dacopan.pef.XMLProtocolEventsReaderTest;

import java.io.StringReader;

import org.junit.Test;

public class CalcYCoordTest {

    private static SettingsMSC networkSettings(DataView view) {
        return new SettingsMSC((Host) view.getHosts().get(0), (Host) view.getHosts().get(1),
                view.getLayerById(1), new VariableDefinition[0], new VariableDefinition[0]);
    }

    @Test
    public void linearModeScalesTimes() throws Exception {
        DataView view = XMLProtocolEventsReaderTest.readSample();
        SettingsMSC settings = networkSettings(view);
        settings.setLinearMode(true);
        settings.setVisualScale(1000);
        CalcYCoord calc = new CalcYCoord(view, settings);
        assertEquals(50, calc.getYCoordForTime(0.05f));
        assertEquals(190, calc.getYCoordForTime(0.19f));
        assertEquals(720, calc.getLastYCoord());
        assertEquals(0.19f, calc.getTimeForYCoord(190), 1e-6);

        // after the application layer's last event (0.48) and before the view end (0.72)
        SettingsMSC application = new SettingsMSC((Host) view.getHosts().get(0), (Host) view.getHosts().get(1),
                view.getLayerById(3), new VariableDefinition[0], new VariableDefinition[0]);
        application.setLinearMode(true);
        application.setVisualScale(1000);
        CalcYCoord applicationCalc = new CalcYCoord(view, application);
        assertEquals(600, applicationCalc.getYCoordForTime(0.6f));
        assertEquals(0.6f, applicationCalc.getTimeForYCoord(600), 1e-6);
    }

    @Test
    public void steppingModeSpreadsCloseEventsOfOtherUnits() throws Exception {
        DataView view = XMLProtocolEventsReaderTest.readSample();
        SettingsMSC settings = networkSettings(view);
        CalcYCoord calc = new CalcYCoord(view, settings);
        // 0.05 and 0.06 belong to two units and are 5 px apart linearly: minimum stepping 15
        assertEquals(25, calc.getYCoordForTime(0.05f));
        assertEquals(40, calc.getYCoordForTime(0.06f));
        // the send and receive of one unit are not pushed apart
        assertEquals(calc.getYCoordForTime(0.32f), calc.getYCoordForTime(0.37f));
        // between events the time is interpolated
        assertEquals(0.055f, calc.getTimeForYCoord(32), 1e-3);
    }

    @Test
    public void steppingModeShortensLongSendsAndReceivesWithTheEventsBetween() throws Exception {
        // T10 is sent from 0 to 1 and received from 3 to 4; T20 is sent from 3.2 to 3.4 and T11
        // goes from 0.5 to 0.6, so both lie within one of T10's long phases
        DataView view = new DataView();
        new XMLProtocolEventsReader().read(new StringReader(XMLProtocolEventsReaderTest.HEAD
                + "<layer id=\"L2\" name=\"transport\"><protocol id=\"P2\" name=\"tcp\"/></layer>"
                + unit("1", "P3", "0", "3") + unit("2", "P3", "1", "4") + unit("3", "P3", "3.2", "5")
                + unit("4", "P3", "3.4", "5.5") + unit("11", "P2", "0.5", "0.6")
                + "<unit_sent id=\"T10\" source=\"H1\" destination=\"H2\" protocol=\"P2\" children=\"T1 T2\"/>"
                + "<unit_received id=\"T10\" time=\"4\"/>"
                + "<unit_sent id=\"T20\" source=\"H1\" destination=\"H2\" protocol=\"P2\" children=\"T3 T4\"/>"
                + "<unit_received id=\"T20\" time=\"5.5\"/>"
                + "</protocol_events>"), view);
        SettingsMSC settings = new SettingsMSC((Host) view.getHosts().get(0), (Host) view.getHosts().get(1),
                view.getLayerById(2), new VariableDefinition[0], new VariableDefinition[0]);
        CalcYCoord calc = new CalcYCoord(view, settings);
        // each end is pulled up to 100 px below its start and the events between come along;
        // the minimum stepping then puts the end 15 px below them
        assertEquals(100, calc.getYCoordForTime(0.5f));
        assertEquals(115, calc.getYCoordForTime(1f));
        assertEquals(215, calc.getYCoordForTime(3f));
        assertEquals(315, calc.getYCoordForTime(3.4f));
        assertEquals(330, calc.getYCoordForTime(4f));
    }

    private static String unit(String id, String protocol, String sent, String received) {
        return "<unit_sent id=\"T" + id + "\" source=\"H1\" destination=\"H2\" protocol=\"" + protocol
                + "\" time=\"" + sent + "\"/><unit_received id=\"T" + id + "\" time=\"" + received + "\"/>";
    }
}
