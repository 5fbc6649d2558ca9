/*
 * Shows the drawing area's active segment in two equal halves: a read-only text with its times,
 * direction, dropped mark and chosen variables, and a note panel for the same segment. Nothing
 * listens for changes. Instead paintComponent compares the active segment with the one last shown
 * and rebuilds only when it differs, so nothing appears until setDrawingArea is called. clear
 * resets both halves.
 */
package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.ui.MainFrame;
import fi.alrezo.dacopan.ui.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the active segment of the drawing area: its times, direction and the values of the
 * variables chosen in the TSC settings, with the segment's note below.
 */
public class PacketInfoPanel extends JPanel {

    private final MainFrame main;
    private final JTextArea infoText = new JTextArea();
    private final TSCNotePanel notePanel;

    /**
     * Stays null until setDrawingArea is called; while it is null the panel shows no segment.
     */
    private DrawingArea drawingArea;

    /** The segment the texts were last built for. */
    private TransferUnit shownUnit;

    public PacketInfoPanel(MainFrame main) {
        super(new BorderLayout());
        this.main = main;
        infoText.setEditable(false);
        infoText.setText(Localization.getString("panel.tsc.info.none"));
        notePanel = new TSCNotePanel(main);

        add(new TitlePanel(Localization.getString("panel.tsc.info.title"), null), BorderLayout.NORTH);
        // Two rows of equal height, with the text above and the note below.
        JPanel center = new JPanel(new GridLayout(2, 1));
        center.add(new JScrollPane(infoText));
        center.add(notePanel);
        add(center, BorderLayout.CENTER);
    }

    public void setDrawingArea(DrawingArea drawingArea) {
        this.drawingArea = drawingArea;
    }

    /** The note bar is painted with the chart, which repaints on every change of its segments. */
    public void setNoteBar(NoteBar noteBar) {
    }

    public void clear() {
        // Resetting this means the next paint rebuilds the texts if a segment is active.
        shownUnit = null;
        infoText.setText(Localization.getString("panel.tsc.info.none"));
        notePanel.clear();
    }

    /**
     * The drawing area repaints this panel when its active segment changes.
     */
    protected void paintComponent(Graphics g) {
        // Compares by identity, so repaints that keep the same segment skip the rebuild.
        TransferUnit active = drawingArea == null ? null : drawingArea.getActiveUnit();
        if (active != shownUnit) {
            shownUnit = active;
            showUnit(active);
        }
        super.paintComponent(g);
    }

    private void showUnit(TransferUnit unit) {
        if (unit == null) {
            // With no segment, falls back to the empty state, which also clears the note.
            clear();
            return;
        }
        StringBuffer text = new StringBuffer();
        text.append(Localization.getString("panel.tsc.info.time", String.valueOf(unit.getSendStart()),
                String.valueOf(unit.getReceiveEnd()))).append('\n');
        text.append(Localization.getString("panel.tsc.info.direction", unit.getSource().getHostname(),
                unit.getDestination().getHostname())).append('\n');
        if (unit.isDropped()) {
            text.append(Localization.getString("panel.tsc.info.dropped")).append('\n');
        }
        // The outer loop follows the configured names, so their order sets the line order. A name
        // that matches no variable of the protocol, or one without a value, adds no line, and a
        // name that matches several variables adds one line for each.
        String[] names = main.getSettings().getSettingsTSC().getDisplayedData();
        for (int i = 0; i < names.length; i++) {
            for (Iterator v = unit.getProtocol().getVariables().iterator(); v.hasNext();) {
                VariableDefinition variable = (VariableDefinition) v.next();
                if (variable.getRawName().equals(names[i]) && unit.getValue(variable) != null) {
                    text.append(variable.getFullName()).append(": ").append(unit.getValue(variable)).append('\n');
                }
            }
        }
        infoText.setText(text.toString());
        // The note half is updated only here and in clear, so it always follows the text half.
        notePanel.displayUnitNote(unit);
    }
}
