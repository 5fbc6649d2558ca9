/*
 * Tests the TCP time-sequence chart on the sample data: each test opens a fresh frame and switches
 * it to TSC mode first. The tests step and play through the segments, paint the chart and its axes
 * into off-screen images, read the notice bar built from notice triggers and dropped segments, and
 * use the variable list and note panel through mouse events and button clicks. The last test
 * returns to the message sequence chart. Components are found in the frame's content pane by class
 * through find and findAll, and the TSC settings are the frame's own, so triggers added in a test
 * show up on the next notice update.
 */
package fi.alrezo.dacopan.ui.tsc;

import static fi.alrezo.dacopan.ui.Frames.button;
import static fi.alrezo.dacopan.ui.Frames.edt;
import static fi.alrezo.dacopan.ui.Frames.find;
import static fi.alrezo.dacopan.ui.Frames.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.ui.Frames;
import fi.alrezo.dacopan.ui.MainFrame;
import fi.alrezo.dacopan.ui.SettingsPanelTSCVariables;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The TCP time-sequence chart, through the frame as main builds it.
 */
public class TSCJobsTest {

    private MainFrame frame;

    @Before
    public void openTsc() throws Exception {
        frame = Frames.openSample();
        edt(() -> frame.setupAnimationModeTSC());
    }

    @After
    public void hide() throws Exception {
        edt(() -> frame.setVisible(false));
    }

    /**
     * Looked up on every call, so the tests always get the drawing area the content pane holds at
     * that moment, including after setupAnimationModeTSC is called again.
     */
    private DrawingArea drawingArea() {
        return find(frame.getContentPane(), DrawingArea.class);
    }

    /**
     * Read on the edt; the active unit is the segment the last step, play or click selected.
     */
    private long activeId() throws Exception {
        return edt(() -> drawingArea().getActiveUnit().getId());
    }

    private SettingsTSC settings() {
        return frame.getSettings().getSettingsTSC();
    }

    /**
     * Finds seq among layer 2's variables by raw name; null when the layer has no such variable.
     */
    private VariableDefinition seq() {
        for (Iterator i = frame.getDataView().getAvailableVariables(frame.getDataView().getLayerById(2)).iterator(); i.hasNext();) {
            VariableDefinition variable = (VariableDefinition) i.next();
            if (variable.getRawName().equals("seq")) {
                return variable;
            }
        }
        return null;
    }

    /** The notices in the bar with every segment shown. */
    private List<String> noticesAtTheEnd() throws Exception {
        // Fast-forwards first so every segment has been shown, then reads the bar.
        edt(() -> frame.fastForwardAnimation());
        return notices();
    }

    /**
     * Runs updateNotices before reading, so triggers added since the last read are counted; label
     * texts come back in the bar's component order.
     */
    private List<String> notices() throws Exception {
        return edt(() -> {
            NoteBar bar = find(frame.getContentPane(), NoteBar.class);
            bar.updateNotices();
            List<String> texts = new ArrayList<String>();
            for (JLabel label : findAll(bar, JLabel.class)) {
                texts.add(label.getText());
            }
            return texts;
        });
    }

    @Test
    public void showsTheFlowsSegmentsAndStepsThroughThem() throws Exception {
        assertTrue(frame.isInTSCMode());
        // The sample gives 15 segments; two steps from the start make segment 202 active, and one
        // step back gives 201.
        assertEquals(15, drawingArea().getUnits().size());
        edt(() -> frame.stepInAnimation(1));
        edt(() -> frame.stepInAnimation(1));
        assertEquals(202, activeId());
        String info = edt(() -> {
            PacketInfoPanel panel = find(frame.getContentPane(), PacketInfoPanel.class);
            // The panel is painted into a throwaway 300×300 image before its text area is read.
            panel.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
            return find(panel, JTextArea.class).getText();
        });
        // The direction line holds a right arrow between server and client, and 202 carries
        // sequence number 5000.
        assertTrue(info, info.contains("server \u2192 client"));
        assertTrue(info, info.contains("Sequence number: 5000"));
        edt(() -> frame.stepInAnimation(-1));
        assertEquals(201, activeId());
    }

    @Test
    public void theChartPaintsASegmentWithoutFlagsAndClearsItsAxes() throws Exception {
        // a server segment without SYN, FIN and ACK, such as a reset, gets no rectangle
        TransferUnit segment = frame.getDataView().getUnitById(207);
        // Sets each of the three flags to 0 for segment 207's source, so it has none of SYN, ACK
        // or FIN.
        for (String flag : new String[] { "flag_syn", "flag_ack", "flag_fin" }) {
            segment.addVariableValue(flag, segment.getSource(), "0");
        }
        edt(() -> {
            // The chart is set up again after the data change and laid out, then every segment is
            // shown and painted into an 800×600 image; the test only needs this paint to finish
            // without an exception.
            frame.setupAnimationModeTSC();
            frame.validate();
            frame.fastForwardAnimation();
            drawingArea().paintComponent(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        // the axes paint their background before the new labels
        for (JPanel axis : new JPanel[] { find(frame.getContentPane(), Xaxis.class), find(frame.getContentPane(), Yaxis.class) }) {
            // The image is filled red first; if the axis paints its background, the pixel at (1,1)
            // ends up in the axis background color instead of red.
            BufferedImage image = new BufferedImage(axis.getWidth(), axis.getHeight(), BufferedImage.TYPE_INT_RGB);
            edt(() -> {
                Graphics g = image.getGraphics();
                g.setColor(Color.RED);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                axis.paint(g);
            });
            assertEquals(axis.getBackground().getRGB(), image.getRGB(1, 1));
        }
    }

    @Test
    public void playingRunsToTheLastSegment() throws Exception {
        edt(() -> {
            // A speed of 50 with the notices hidden lets play reach the last segment, 215, within
            // the 10 s wait, where play pauses.
            settings().setAnimationSpeed(50);
            settings().setElementDisplayed("element_notices", false);
            frame.playAnimation();
        });
        assertTrue(edt(() -> frame.isInPlayMode()));
        Frames.waitUntil(() -> frame.isPaused(), 10000);
        assertEquals(215, activeId());
        assertTrue(edt(() -> frame.isPaused()));
    }

    @Test
    public void noticesComeFromEnabledMatchingTriggersAndDrops() throws Exception {
        // With no triggers the only notice is the dropped segment at 0.19 s.
        assertEquals(List.of("0.19 s: Segment dropped"), noticesAtTheEnd());

        // The 1501 trigger matches two segments, shown at 0.19 s and 0.32 s; the value 7 matches
        // none, and the disabled trigger adds nothing.
        settings().addNoticeTrigger(new NoticeTrigger(seq(), "1501", NoticeTrigger.TYPE_EQUALS, "segment 2"));
        settings().addNoticeTrigger(new NoticeTrigger(seq(), "7", NoticeTrigger.TYPE_EQUALS, "never"));
        NoticeTrigger disabled = new NoticeTrigger(seq(), "0", NoticeTrigger.TYPE_GREATER, "disabled");
        disabled.setEnabled(false);
        settings().addNoticeTrigger(disabled);
        assertEquals(List.of("0.19 s: Segment dropped", "0.19 s: segment 2", "0.32 s: segment 2"), noticesAtTheEnd());

        // a click on the first segment makes it active; the chart still shows every segment
        edt(() -> {
            DrawingArea area = drawingArea();
            Point at = area.getUnitCoordinates((TransferUnit) area.getUnits().get(0));
            Point view = ((JViewport) area.getParent()).getViewPosition();
            // The press point is computed from the first unit's chart coordinates and the
            // viewport's scroll position, so it lands on that unit.
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0,
                    at.x - 100 + view.x + 1, at.y - 120 + view.y + 1, 1, false));
        });
        assertEquals(201, activeId());
        // notices() is used without fast-forwarding, so the list shows that making an earlier
        // segment active leaves all three notices in place.
        assertEquals(List.of("0.19 s: Segment dropped", "0.19 s: segment 2", "0.32 s: segment 2"), notices());

        // with a notice for every segment the bar grows until every notice lies within it
        settings().addNoticeTrigger(new NoticeTrigger(seq(), "", NoticeTrigger.TYPE_EXISTS, "every segment"));
        // The three notices above plus one per segment for all 15 segments give 18.
        assertEquals(18, noticesAtTheEnd().size());
        // After layout, no label's bottom edge may lie below the bar's height.
        assertTrue(edt(() -> {
            frame.validate();
            NoteBar bar = find(frame.getContentPane(), NoteBar.class);
            for (JLabel label : findAll(bar, JLabel.class)) {
                if (label.getY() + label.getHeight() > bar.getHeight()) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void aCtrlClickChecksTheClickedVariable() throws Exception {
        // seq, ack_seq and window are checked; flag_ack is the fourth row
        String[] shown = edt(() -> {
            // The panel is built on the frame's data view and TSC settings; a Ctrl press on row 3
            // adds that row to the checked ones without clearing them, and the displayed data
            // follow list order, so flag_ack comes before window.
            JList list = find(new SettingsPanelTSCVariables(frame.getDataView(), settings()), JList.class);
            Rectangle row = list.getCellBounds(3, 3);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
                    row.x + 1, row.y + 1, 1, false, MouseEvent.BUTTON1));
            return settings().getDisplayedData();
        });
        assertEquals(List.of("seq", "ack_seq", "flag_ack", "window"), List.of(shown));
    }

    @Test
    public void triggerTestsCompareNumerically() throws Exception {
        // Segment 205 is compared by value: "1501.0" equals 1501, it is greater than 1000 but not
        // greater than 1501, at least 1501, smaller than 9000, and not at most 1500.
        TransferUnit unit = frame.getDataView().getUnitById(205);
        // seq of the unit is 1501
        assertTrue(NoteBar.matches(new NoticeTrigger(seq(), "1501.0", NoticeTrigger.TYPE_EQUALS, ""), unit));
        assertTrue(NoteBar.matches(new NoticeTrigger(seq(), "", NoticeTrigger.TYPE_EXISTS, ""), unit));
        assertTrue(NoteBar.matches(new NoticeTrigger(seq(), "1000", NoticeTrigger.TYPE_GREATER, ""), unit));
        assertTrue(!NoteBar.matches(new NoticeTrigger(seq(), "1501", NoticeTrigger.TYPE_GREATER, ""), unit));
        assertTrue(NoteBar.matches(new NoticeTrigger(seq(), "1501", NoticeTrigger.TYPE_GREATER_OR_EQUALS, ""), unit));
        assertTrue(NoteBar.matches(new NoticeTrigger(seq(), "9000", NoticeTrigger.TYPE_SMALLER, ""), unit));
        assertTrue(!NoteBar.matches(new NoticeTrigger(seq(), "1500", NoticeTrigger.TYPE_SMALLER_OR_EQUALS, ""), unit));
    }

    @Test
    public void aSegmentNoteIsAddedAndDeleted() throws Exception {
        edt(() -> {
            // One step makes the first segment, 201, active; Add then opens an editor window for
            // its note.
            frame.stepInAnimation(1);
            find(frame.getContentPane(), PacketInfoPanel.class)
                    .paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
            button(find(frame.getContentPane(), TSCNotePanel.class), "Add").doClick();
        });
        edt(() -> {
            // The editor is the visible window that has no TSCNotePanel but has a Save button; its
            // text is set and saved.
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && find(window, TSCNotePanel.class) == null && button(window, "Save") != null) {
                    find(window, JTextArea.class).setText("handshake starts");
                    button(window, "Save").doClick();
                }
            }
        });
        TransferUnit syn = frame.getDataView().getUnitById(201);
        assertEquals("handshake starts", frame.getNoteManager().getNoteTsc(syn).getText());
        // the segment's tree has a note of its own, which stays
        frame.getNoteManager().addNoteEnc(new Note(syn, "tree"));
        edt(() -> button(find(frame.getContentPane(), TSCNotePanel.class), "Delete").doClick());
        assertNull(frame.getNoteManager().getNoteTsc(syn));
        assertEquals("tree", frame.getNoteManager().getNoteEnc(syn).getText());
    }

    @Test
    public void theMscButtonReturnsToTheChart() throws Exception {
        edt(() -> {
            // The MSC button is found among all buttons by its tooltip, as it is matched by
            // tooltip rather than by a text label.
            for (AbstractButton button : findAll(frame.getContentPane(), AbstractButton.class)) {
                if ("Show the message sequence chart".equals(button.getToolTipText())) {
                    button.doClick();
                }
            }
        });
        assertTrue(frame.isInMSCMode());
    }
}
