package fi.alrezo.dacopan.ui;

import static org.junit.Assert.assertEquals;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.pef.XMLProtocolEventsReaderTest;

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
}
