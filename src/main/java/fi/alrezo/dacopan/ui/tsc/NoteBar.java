package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.ui.MainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The bar under the chart. It lists a notice for every shown segment that an enabled notice
 * trigger matches and for every dropped segment, and draws a line from each notice to its
 * segment. A new notice while playing pauses the animation for the notice delay.
 */
public class NoteBar extends JPanel {

    private final MainPanel mainPanel;
    private final DrawingArea drawingArea;
    private final MainFrame main;

    /** The units and texts of the notices, in the order of the labels. */
    private final List noticeUnits = new ArrayList();
    private final List noticeTexts = new ArrayList();
    private final List noticeLabels = new ArrayList();

    /** How many segments the chart shows: the active one's position after a step. */
    private int shown = 0;
    /** The active segment at the last update, or the one a click made active. */
    private TransferUnit lastActive;

    public NoteBar(MainPanel mainPanel, DataView data, DrawingArea drawingArea, MainFrame main) {
        this.mainPanel = mainPanel;
        this.drawingArea = drawingArea;
        this.main = main;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.WHITE);
        // Runs after the drawing area's own listener: a click makes a shown segment active and
        // the chart shows as many segments as before.
        drawingArea.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                lastActive = drawingArea.getActiveUnit();
            }
        });
    }

    /**
     * Follows the chart's progress, and shows the send time of its latest shown segment in the
     * status bar.
     */
    private void updateProgress() {
        TransferUnit active = drawingArea.getActiveUnit();
        if (active != lastActive) {
            lastActive = active;
            shown = drawingArea.getUnits().indexOf(active) + 1;
            main.setTSCTime(active == null ? 0 : active.getSendStart());
        }
    }

    /**
     * As tall as the notices need, at least 80 px.
     */
    public Dimension getPreferredSize() {
        return new Dimension(100, Math.max(80, getLayout().preferredLayoutSize(this).height));
    }

    protected void paintComponent(Graphics g) {
        updateNotices();
        super.paintComponent(g);
    }

    /**
     * Rebuilds the notices for the segments the chart shows.
     */
    void updateNotices() {
        updateProgress();
        List units = new ArrayList();
        List texts = new ArrayList();
        SettingsTSC settings = main.getSettings().getSettingsTSC();
        List events = drawingArea.getUnits();
        for (int i = 0; i < shown; i++) {
            TransferUnit unit = (TransferUnit) events.get(i);
            if (unit.isDropped()) {
                units.add(unit);
                texts.add(Localization.getString("panel.tsc.notice.dropped"));
            }
            for (Iterator t = settings.getVectorNoticeTriggers().iterator(); t.hasNext();) {
                NoticeTrigger trigger = (NoticeTrigger) t.next();
                if (trigger.isEnabled() && matches(trigger, unit)) {
                    units.add(unit);
                    texts.add(trigger.getNotice());
                }
            }
        }
        if (units.equals(noticeUnits) && texts.equals(noticeTexts)) {
            return;
        }
        boolean added = units.size() > noticeUnits.size();
        noticeUnits.clear();
        noticeUnits.addAll(units);
        noticeTexts.clear();
        noticeTexts.addAll(texts);
        noticeLabels.clear();
        removeAll();
        for (int i = 0; i < units.size(); i++) {
            TransferUnit unit = (TransferUnit) units.get(i);
            JLabel label = new JLabel(Localization.getString("panel.tsc.notice.line",
                    String.valueOf(unit.getSendStart()), texts.get(i)));
            noticeLabels.add(label);
            add(label);
        }
        revalidate();
        // Painted again once the labels are laid out, so the lines start at them.
        mainPanel.repaint();
        if (added && mainPanel.isPlaying()) {
            mainPanel.pauseForSeconds(settings.getNoticeDelaySeconds());
        }
    }

    /**
     * Applies the trigger's test to the unit's value of the trigger's variable.
     */
    static boolean matches(NoticeTrigger trigger, TransferUnit unit) {
        String value = unit.getValue(trigger.getVariable());
        if (value == null) {
            return false;
        }
        if (trigger.getType() == NoticeTrigger.TYPE_EXISTS) {
            return true;
        }
        double actual, expected;
        try {
            actual = Double.parseDouble(value.trim());
            expected = Double.parseDouble(trigger.getValue().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (trigger.getType()) {
        case NoticeTrigger.TYPE_EQUALS:
            return actual == expected;
        case NoticeTrigger.TYPE_GREATER:
            return actual > expected;
        case NoticeTrigger.TYPE_GREATER_OR_EQUALS:
            return actual >= expected;
        case NoticeTrigger.TYPE_SMALLER:
            return actual < expected;
        case NoticeTrigger.TYPE_SMALLER_OR_EQUALS:
            return actual <= expected;
        default:
            return false;
        }
    }

    /**
     * Draws a line from each notice to its segment, when the segment is in view.
     *
     * @param g graphics of the main panel
     */
    public void paintNoticeLines(Graphics g) {
        updateProgress();
        if (!isVisible()) {
            return;
        }
        g.setColor(main.getSettings().getSettingsTSC().getColor("color_active"));
        for (int i = 0; i < noticeUnits.size(); i++) {
            TransferUnit unit = (TransferUnit) noticeUnits.get(i);
            if (drawingArea.isUnitVisible(unit)) {
                JLabel label = (JLabel) noticeLabels.get(i);
                Point from = SwingUtilities.convertPoint(label, label.getWidth(), label.getHeight() / 2, mainPanel);
                Point to = drawingArea.getUnitCoordinates(unit);
                g.drawLine(from.x, from.y, to.x, to.y);
            }
        }
    }
}
