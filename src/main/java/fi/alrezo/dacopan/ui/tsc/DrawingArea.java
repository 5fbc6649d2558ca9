package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TSC drawing area.
 *
 */
public class DrawingArea extends JPanel implements MouseMotionListener,
        MouseListener {

    /** Minimum visible height for an TransferUnit, in pixels. */
    private static final int UNIT_MIN_HEIGHT = 5;
    /** Vertical space kept free at the top of the drawing area, in pixels. */
    private static final int GAP_TO_BORDER = 20;
    /** Maximum size for width or height (due to memory limitations) */
    private static final int MAX_SIZE_PX = 10000000;

    private static final String FLAG_SYN = "flag_syn";
    private static final String FLAG_ACK = "flag_ack";
    private static final String FLAG_FIN = "flag_fin";
    private static final String FLAG_TRUE = "1";

    private static final String VAR_SEQ = "seq";
    private static final String VAR_ACK_SEQ = "ack_seq";
    private static final String VAR_SACK = "sack";
    private static final String VAR_WINDOW = "window";

    private Map var_defs = new HashMap();

    private DataView      data;
    private Host          host;

    private PacketInfoPanel infoPanel;

    // variables for TSC
    /** All segment events to visualize. */
    private List          events = new ArrayList();
    /** Number of shown events in list. */
    private int event_count;

    private Map unit_rects = new HashMap();

    private TransferUnit active_unit;

    private MainPanel main;
    private Xaxis     xAxis;
    private Yaxis     yAxis;

    // dimensions of the entire animation, in unscaled SEQNOs and seconds
    private final float anim_length_sec;
    private final long  anim_length_seqno;
    private final int   total_bytes;

    // scaling related vars
    /** Currently visible time range, in seconds. Required for Xaxis to scale the labels and
     * grid, the value is updated when setXScale is called. */
    private double visible_time_range;
    /** Currently visible sequence number range, in bytes. */
    private long visible_seqno_range;

    // SEQNOs are mapped into a linear scale that goes from min_seqno value to max_seqno
    /** Smallest SEQNO of the capture file. */
    private long  min_seqno;
    /** Largest SEQNO of the capture file. */
    private long  max_seqno;

    /** Array of grid lines labels for X axis. Calculated during paintComponent() call. */
    private Xaxis.Label[]     xLabels;
    /** Array of grid lines labels for Y axis. Calculated during paintComponent() call. */
    private Yaxis.Label[]     yLabels;

    /** Position of the cross. */
    private Point     cross_point;

    /** Formatter for axes labels (4 fraction digits). */
    private DecimalFormat formatter = new DecimalFormat();

    /** Width of a unit rectangle, in pixels. */
    private int           unit_width_px = 10;

    private int hit_count = 0;

    /**
     * Constructor.
     *
     * @param main      MainPanel this drawing area belongs to.
     * @param data      DataView to use
     * @param hostId    Id of the host to show graph for
     * @param flowId    Id of the flow to show graph for
     * @param xAxis     X axis
     * @param yAxis     Y axis
     * @param infoPanel Info panel
     */
    public DrawingArea(MainPanel main, DataView data, int hostId, long flowId,
                        Xaxis xAxis, Yaxis yAxis, PacketInfoPanel infoPanel) {
        super();

        this.infoPanel = infoPanel;
        setDoubleBuffered(true);
        addMouseMotionListener(this);
        addMouseListener(this);
        // Rectangles depend on getSize(), so every resize rebuilds them.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                updateUnitRects();
            }
            public void componentMoved(ComponentEvent e) {}

            public void componentShown(ComponentEvent e) {}
            public void componentHidden(ComponentEvent e) {}
        });

        formatter.setMaximumFractionDigits(4);

        this.setBackground(Color.WHITE);
        this.setOpaque(true);

        this.main = main;
        this.data = data;
        this.xAxis = xAxis;
        this.yAxis = yAxis;

        // picking out the flow to draw and variable definitions
        Layer seg_layer = null;
        for (Iterator iter = data.getLayers().iterator(); iter.hasNext();) {
            Layer element = (Layer) iter.next();
            // Only the first layer with id 2 is used. If none matches, no units are loaded and the
            // no-data dialog opens.
            if (element.getId() == 2) {
                seg_layer = element;
                break;
            }
        }
        Iterator iter = data.getAvailableVariables(seg_layer).iterator();
        while (iter.hasNext()) {
            VariableDefinition element = (VariableDefinition) iter.next();
            // Definitions are keyed by raw name; a later one with the same name replaces an
            // earlier one.
            var_defs.put(element.getRawName(), element);
        }

        // loading events data
        min_seqno = Long.MAX_VALUE;
        // The first nonzero number sets both ends of the range. Zero numbers never enter it. If no
        // unit adds one, min_seqno stays at Long.MAX_VALUE and max_seqno at 0.
        max_seqno = 0L;
        int total = 0;

        if (seg_layer != null) {
            // initializing host
            host = this.data.getHostById(hostId);

            iter = this.data.getUnitsForLayer(seg_layer).iterator();
            TransferUnit unit;
            long seqno;
            String value;
            VariableDefinition seqvar = (VariableDefinition) var_defs.get(VAR_SEQ);
            VariableDefinition ackvar = (VariableDefinition) var_defs.get(VAR_ACK_SEQ);
            // Without seq or ack_seq definitions no units are loaded, which also leads to the
            // no-data dialog below.
            if (seqvar == null || ackvar == null) {
                // var defs wasn't found, show no events
            }
            else {
                while (iter.hasNext()) {
                    unit = (TransferUnit) iter.next();

                    // including only selected flow packets
                    if (unit.getFlow().getId() == flowId) {
                        // including only TCP packets
                        if (unit.getProtocol().getRawName().equalsIgnoreCase("tcp")) {
                        // Units of the flow are kept only when their protocol's raw name is "tcp",
                        // in any letter case.
                        events.add(unit);

                        /* At this point we are going to modify min_seqno and max_seqno
                         * which can be potentially out of seqno value. But at the end it
                         * doesn't matter, those values are just put into the relative
                         * scale which doesn't depend on min and max (obviously). Therefore
                         * all non-scaled methods for revert computation must not depend on
                         * the value of min_seqno.
                         */
                        if (unit.getSource().equals(host)) {
                            value = unit.getValue(seqvar);
                            if (value == null) {
                                errorDialog(Localization.getString("panel.tsc.error.no_seqno"));
                                // The unit is already in events; only the range and the byte total
                                // skip it. One modal dialog opens for each such unit.
                                continue;
                            }
                            // A value that is not a whole number throws NumberFormatException out
                            // of the constructor.
                            seqno = Long.parseLong(value);
                            if (seqno != 0) {
                                min_seqno = Math.min(seqno, min_seqno);
                                max_seqno = Math.max(seqno, max_seqno);
                            }

                            // Dropped units still widen the seqno range but add nothing to
                            // total_bytes, which scales the crosshair byte label.
                            if (!unit.isDropped()) {
                                // summing total bytes transfered
                                total += unit.getPayloadSize();
                            }
                        }
                        else {
                            value = unit.getValue(ackvar);
                            if (value == null) {
                                errorDialog(Localization.getString("panel.tsc.error.no_seqno"));
                                continue;
                            }
                            seqno = Long.parseLong(value);
                            if (seqno != 0) {
                                min_seqno = Math.min(seqno, min_seqno);
                                max_seqno = Math.max(seqno, max_seqno);
                            }
                        }
                    }
                    }
                }
            }
        }

        // assigning to final var
        total_bytes = total;

        if (events.size() == 0) {
            errorDialog(Localization.getString("panel.tsc.error.no_tcp_data"));
        }

        /* Values of the anim_length_* have big impact on scaling operations, therefore
         * I set little larger values here to be sure that out of bounds values are covered.
         */
        anim_length_sec = data.getEndTime() * 1.05f;
        // The time length above is the end time plus 5%, so 20 s gives 21 s. The seqno length gets
        // no margin: it is exactly the span between the smallest and largest nonzero number seen.
        anim_length_seqno = max_seqno - min_seqno;

        // Both visible ranges start at the full lengths, the same as a scale of 1.
        visible_time_range = this.anim_length_sec;
        visible_seqno_range = this.anim_length_seqno;

        infoPanel.clear();
    }

    private SettingsTSC getSettings() {
        return main.getMainFrame().getSettings().getSettingsTSC();
    }

    /**
     * Returns number of events visualized via this DrawingArea.
     *
     * @return Number of events visualized via this DrawingArea.
     */
    int getEventCount() {
        return events.size();
    }

    /**
     * Opens an modal error dialog with given message.
     * 
     * @param message Message for the dialog
     */
    private void errorDialog(String message) {
        JOptionPane.showMessageDialog(this, message,
                                      Localization.getString("panel.tsc.errordialog.title"),
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * If active segment is set, the step pointer is moved to index of this segment
     * in events list.
     */
    private void searchActive() {
        // event_count counts shown events, so the active unit sits at index event_count - 1. A
        // click or setActiveUnit can change active_unit without touching event_count; this moves
        // the count to that unit's position before a step. If the unit is not in events, or
        // nothing is shown yet, the count stays as it is.
        if (active_unit == null || event_count <= 0) {
            return;
        }
        else if (events.size() > 0 && events.get(event_count - 1) == active_unit) {
            return;
        }
        else {
            int i = 0;
            for (; i < events.size(); i++) {
                if (events.get(i) == active_unit) {
                    event_count = i + 1;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Steps one event forward.
     *
     * @return True if step done, false if not (end of list reached).
     */
    public boolean stepForward() {
        searchActive();
        // With 3 events, a count of 3 becomes 4, is clamped back to 3, and false is returned
        // without reselecting. From 0 it becomes 1 and the first event turns active.
        event_count++;
        if (event_count > events.size()) {
            event_count = events.size();
            return false;
        }
        else {
            selectActiveUnit();
            return true;
        }
    }

    /**
     * Steps one event backward.
     *
     * @return True if step done, false if not (start of list reached).
     */
    public boolean stepBackward() {
        searchActive();
        // From a count of 1 the count drops to 0, no unit is active, and true is still returned;
        // only a step below 0 returns false.
        event_count--;
        if (event_count < 0) {
            event_count = 0;
            return false;
        }
        else {
            selectActiveUnit();
            return true;
        }
    }

    /**
     * Steps to the start of the list.
     */
    public void toStart() {
        event_count = 0;
        selectActiveUnit();
    }

    /**
     * Steps to the end of the list.
     */
    public void toEnd() {
        event_count = events.size();
        selectActiveUnit();
    }

    /**
     * Selects the TransferUnit with highest index so far as the active TransferUnit.
     */
    private void selectActiveUnit() {
        if (event_count > 0) {
            active_unit = (TransferUnit) events.get(event_count - 1);
        }
        else {
            active_unit = null;
        }
        showActiveUnit();
    }

    private void showActiveUnit() {
        if (active_unit != null) {
            Rectangle unit_rect = (Rectangle) unit_rects.get(active_unit);
            // A unit with no rectangle has not been laid out, or updateUnitRects skips it; then
            // only the info panel repaints.
            if (unit_rect != null) {
                // set view to show the active TransferUnit
                Rectangle vis_rect = view.getViewRect();

                // bloating unit_rect
                int bloat = 50;
                Rectangle r = new Rectangle(unit_rect.x - bloat, unit_rect.y - bloat,
                                            unit_rect.width + 2 * bloat,
                                            unit_rect.height + 2 * bloat);
                // The view scrolls only when the unit plus a 50 px margin on every side is not
                // fully visible. The crosshair then moves to the unit's top-left corner.
                if (! vis_rect.contains(r)) {
                    scrollRectToVisible(r);
                }
                cross_point = new Point(unit_rect.x, unit_rect.y);
            }

            infoPanel.repaint();
        }
    }

    /**
     * Sets new x scale.
     *
     * @param x_scale New x scale.
     */
    void setXScale(double x_scale) {
        getSettings().setXScale(x_scale);
        // The scale is the visible share of the whole length. 0.5 with a 21 s length leaves 10.5 s
        // visible, which drawGrid uses to pick the grid step.
        visible_time_range = x_scale * anim_length_sec;
        scale();
    }

    void setYScale(double y_scale) {
        getSettings().setYScale(y_scale);        
        // The same rule applies to seqnos, rounded to whole bytes: 0.1 of a 50,000 byte length
        // gives 5,000.
        visible_seqno_range = Math.round(y_scale * anim_length_seqno);
        scale();
    }

    /**
     * Scales this DrawingArea by current size x_scale and y_scale.
     */
    private void scale() {
        // calculating new preferred size
        Rectangle vis_rect = view.getViewRect();
        // The panel grows so that the viewport shows the given share of the whole. An 800 px wide
        // viewport at x scale 0.5 gives a 1600 px wide panel.
        int width = (int) (vis_rect.width / getSettings().getXScale());
        int height = (int) (vis_rect.height / getSettings().getYScale());

        /* Don't allow scrolling to out of bounds, out of which bounds
         * updating rect regions will take way too much time.
         */
            // max width is determined by anim_length_sec * 1000.0 ms * 100 (100 px for 1 ms)
        int max_width = Math.round(anim_length_sec * 1000f * 100f);
            // max height is determined by 20 px for byte
        int max_height = (int) Math.min(anim_length_seqno * 20, Integer.MAX_VALUE);
        // The width is capped at 100 px per millisecond, so 21 s gives 2,100,000 px. The height is
        // capped at 20 px per byte, so 1000 bytes give 20,000 px. MAX_SIZE_PX is applied after
        // both caps.
        if (width > max_width) {
            width = max_width;
        }
        if (height > max_height) {
            height = max_height;
        }
        if (width > MAX_SIZE_PX) {
            width = MAX_SIZE_PX;
        }
        if (height > MAX_SIZE_PX) {
            height = MAX_SIZE_PX;
        }

        setPreferredSize(new Dimension(width, height));
        // setSize is called as well as setPreferredSize so that getSize(), which every coordinate
        // method reads, already holds the new size when the rectangles are rebuilt below.
        // showActiveUnit must come after that, because it scrolls to the rebuilt rectangle.
        setSize(new Dimension(width, height));

        updateUnitRects();
        showActiveUnit();
    }

    /**
     * The viewport this DrawingArea is in.
     */
    private JViewport view;

    /**
     * Sets new viewport for this DrawingArea.
     *
     * @param new_view New viewport assigned to this DrawingArea.
     */
    void setViewport(JViewport new_view) {
        view = new_view;
        // Any change of the viewport repaints the whole main panel so the axes follow. view must
        // be set before scaling, painting or picking, which all read it.
        view.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                main.repaint();
            }
        });
    }

    /**
     * Shifts grid labels to this DrawingArea's axis (Only main grid).
     */
    private void updateLabels() {
        xAxis.setLabels(xLabels);
        yAxis.setLabels(yLabels);
    }

    /**
     * Draw events (packets) to viewport and other components
     * connected to this DrawingArea.
     *
     * @param g Graphics to use for painting.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The grid is drawn first so units paint over its lines. drawGrid also fills xLabels and
        // yLabels, so updateLabels must follow it.
        drawGrid(g);
        updateLabels();
        ((Graphics2D) g).setStroke(new BasicStroke(2f));
        // The 2 px stroke set just above applies to the units and every overlay after them.
        // drawCross replaces it with a dashed stroke, so that call must stay last.
        drawTransferUnits(g);

        if (getSettings().isElementDisplayed("element_connecting_line")) {
            drawConnectingLines(g);
        }
        if (getSettings().isElementDisplayed("element_advertized_window")) {
            drawAdvertizedWindow(g);
        }
        if (getSettings().isElementDisplayed("element_sack")) {
            drawSACKs(g);
        }
        if (getSettings().isElementDisplayed("element_crosshair")) {
            drawCross(g);
        }
    }

    /**
     * Draws connecting lines between sent segment transfers.
     *
     * @param g Graphics to use for painting.
     */
    private void drawConnectingLines(Graphics g) {
        TransferUnit unit;
        int x, y,
            last_x = -1, last_y = -1;
        int height;
        long seqno;

        g.setColor(getSettings().getColor("color_connecting_line"));
        for (int i = 0; i < event_count; i++) {
            unit = (TransferUnit) events.get(i);
            if (unit.getSource().equals(host)) {
                seqno = getSEQNO(unit);
                height = getUnitHeight(unit);
                y = getYCoordForSEQNO(seqno) - height;
                x = getXCoordForTime(unit.getSendStart());

                // -1 means no earlier sender unit has been placed, so the first one draws no line.
                // Each line joins the top edges of consecutive sender rectangles at their send
                // times.
                if (last_x != -1 && last_y != -1) {
                    g.drawLine(last_x, last_y, x, y);
                }
                last_x = x;
                last_y = y;
            }
        }
    }

    /**
     * Draws advertized WINDOWs to this DrawingArea.
     *
     * @param g Graphics to use for painting.
     */
    private void drawAdvertizedWindow(Graphics g) {
        boolean first_draw = true;
        int x, y, w,
            last_x = 0, last_y = 0;

        g.setColor(getSettings().getColor("color_advertized_window_line"));
        Rectangle rect = view.getViewRect();
        for (int i = 0; i < event_count; i++) {
            TransferUnit unit = (TransferUnit) events.get(i);
            // Only units from the other host that were not dropped carry a window here.
            if (unit.getSource().equals(host) || unit.isDropped()) {
                continue;
            }
            x = getXCoordForTime(unit.getReceiveStart());
            long seqno = getSEQNO(unit);
            w = getAdvWindow(unit);
            y = getYCoordForSEQNO(seqno) - getWindowHeight(w);

            // Each new window is drawn as a step: across at the previous height up to this unit's
            // x, then vertically to the new height.
            if (first_draw == false) {
                g.drawLine(last_x, last_y, x, last_y);
                g.drawLine(x, last_y, x, y);
            }
            else {
                // The first window rises from the panel's bottom edge instead of from a previous
                // step.
                first_draw = false;
                // drawing vertical line from bottom of this drawing area to
                // the first WINDOW chunk
                g.drawLine(x, getSize().height, x, y);
            }
            last_x = x;
            last_y = y;
        }

        // The last height is carried on to the right edge of the visible area.
        if (first_draw == false) {
            g.drawLine(last_x, last_y, rect.x + rect.width, last_y);
        }
    }

    /**
     * Draws SACKs belonging to same unit as vertical lines.
     */
    private void drawSACKs(Graphics g) {
        TransferUnit unit;
        long[] sacks;
        long from, to;
        int x;
        g.setColor(getSettings().getColor("color_sack"));
        for (int i = 0; i < event_count; i++) {
           unit = (TransferUnit) events.get(i);
           if (unit.getSource().equals(host) || unit.isDropped()) {
               continue;
           }
           x = getXCoordForTime(unit.getReceiveStart());
           sacks = getSACKs(unit);
           // Entries are read as from-to pairs, and each pair is drawn as a vertical line at the
           // receive time.
           for (int j = 0; j < sacks.length - 1; j+= 2) {
               from = sacks[j];
               to = sacks[j+1];
               g.drawLine(x, getYCoordForSEQNO(from), x, getYCoordForSEQNO(to));
           }
       }
    }

    /**
     * Returns SACKs of given transfer unit as long[] array
     * (32, 43 becomes {32,43}, 32, 43, 15, 11 becomes {32,43,15,11},
     * 12,31,59-000,651 becomes {12,31,59,651}).
     *
     * @param unit TransferUnit to get SACKs for.
     * @return SACKs of given transfer unit as long[] array.
     */
    private long[] getSACKs(TransferUnit unit) {
        VariableDefinition sackVar = (VariableDefinition) var_defs.get(VAR_SACK);
        if (sackVar == null) {
            return new long[] {};
        }

        String sackval = unit.getValue(sackVar);
        if (sackval == null) {
            return new long[] {};
        }
        // The value is split on commas and hyphens alike, so "10-20,30-40" gives {10,20,30,40},
        // one from-to pair per two entries. An odd count throws IllegalArgumentException, and an
        // empty string, with its single token, does too. A non-numeric entry throws
        // NumberFormatException.
        String[] strs = sackval.split(",|-");
        if (strs.length % 2 != 0) {
            throw new IllegalArgumentException("illegal sack format: " + sackval);
        }
        long[] res = new long[strs.length];
        for (int i = 0; i < strs.length; i++) {
            res[i] = Long.parseLong(strs[i].trim());
        }
        return res;
    }

    /**
     * If given transfer unit has file seq_no / ack number,
     * that number is returned, otherwise 0L is returned.
     *
     * @param unit The unit to get seq_no / ack for.
     * @return If given transfer unit has file seq_no / ack number,
     * that number is returned, otherwise 0L is returned.
     */
    private long getSEQNO(TransferUnit unit) {
        String varname;
        if (unit.getSource().equals(host)) {
            // checking SEQNO
            varname = VAR_SEQ;
        }
        else {
            // checking ACKNO
            varname = VAR_ACK_SEQ;
        }

        VariableDefinition varseq = (VariableDefinition) var_defs.get(varname);
        if (varseq == null) {
            // fail: seq var definition wasn't set
            throw new IllegalStateException("no variable definition for " + varname);
        }
        else {
            // The host's own units use seq and others use ack_seq. A missing value gives 0, while
            // a missing definition throws.
            String seq = unit.getValue(varseq);
            if (seq != null) {
                return Long.parseLong(seq);
            }
            else {
                return 0L;
            }
        }
    }

    private int getAdvWindow(TransferUnit unit) {
        VariableDefinition wvar = (VariableDefinition) var_defs.get(VAR_WINDOW);

        String str = unit.getValue(wvar);
        // A missing value counts as a zero window, so the line sits at the acknowledgement's own
        // height.
        if (str != null) {
            return Integer.parseInt(str);
        }
        else {
            return 0;
        }
    }

    /**
     * Draw TransferUnits (Graphical TCP Segments) visible at current x-range
     * to this DrawingArea.
     *
     * @param g Graphics component.
     */
    private void drawTransferUnits(Graphics g) {
        // Rectangles are built on the first paint if no resize or rescale has built them yet.
        if (unit_rects.size() == 0) {
            updateUnitRects();
        }

        for (int i = 0; i < event_count; i++) {
            TransferUnit unit = (TransferUnit) events.get(i);
            Rectangle rect = (Rectangle) unit_rects.get(unit);
            // Units that updateUnitRects skips have no rectangle and are never shown.
            if (rect != null) {
                drawTransferUnit(g, unit, rect);
            }
        }
    }

    /**
     * Draws one TransferUnit. X and Y initial values are determined by
     * time and seqno. Units are drawn as rectangles, actual force of
     * transfer is presented by longer Y axis and time is presented by
     * shorter x axis.
     *
     * @param g Graphics.
     * @param unit TransferUnit to draw.
     * @param segment_rect BoundRect to draw.
     */
    private void drawTransferUnit(Graphics g, TransferUnit unit, Rectangle segment_rect) {
        int x = segment_rect.x,
            y = segment_rect.y,
            width = segment_rect.width,
            height = segment_rect.height;

        // Units hidden by the settings are skipped entirely, including their delay line.
        if (!isShowing(unit)) {
            return;
        }

        if (getSettings().isElementDisplayed("element_delay_line")) {
            drawDelayLine(g, unit);
        }

        // filling the inside of the rectangle
        Color color = getUnitColor(unit);
        g.setColor(color);
        // Width and height are reduced by one so the drawRect outline covers the same pixels as
        // the fill.
        g.fillRect(x, y, width - 1, height - 1);

        g.setColor(Color.BLACK);
        g.drawRect(x, y, width - 1, height - 1);

        // drawing frame for active segment
        if (unit == active_unit) {
            g.setColor(getSettings().getColor("color_active"));
            int b = 2;
            // The active frame lies 2 px outside the unit's outline.
            g.drawRect(x - b, y - b, width - 1 + 2 * b, height - 1 + 2 * b);
        }

        if (unit.isDropped()) {
            g.setColor(Color.RED);
            // The red cross reaches 5 px past each corner of the rectangle.
            g.drawLine(x - 5, y - 5, x + width + 5, y + height + 5);
            g.drawLine(x + width + 5, y - 5, x - 5, y + height + 5);
        }
    }

    private void drawDelayLine(Graphics g, TransferUnit unit) {
        g.setColor(getSettings().getColor("color_delay_line"));

        // The color is set before this check, but dropped units get no delay line.
        if (unit.isDropped()) {
            return;
        }
        long seqno = getSEQNO(unit);
        int height = getUnitHeight(unit);
        int y = getYCoordForSEQNO(seqno);
        // The line runs through the rectangle's vertical middle, since its top is y - height, and
        // goes from send time to receive time.
        y = y - height / 2 - 1;

        int x = getXCoordForTime(unit.getSendStart());
        int x2 = getXCoordForTime(unit.getReceiveStart());
        g.drawLine(x, y, x2, y);
    }

    /**
     * Updates Rectangles for events.
     * MUST be called always after packet size scaling, resize or
     * some new transfer unit arrival occured.
     *
     */
    private void updateUnitRects() {
        TransferUnit unit;

        int height,
            x, y;

        long seqno;
        for (int i = 0; i < events.size(); i++) {
            unit = (TransferUnit) events.get(i);
            height = getUnitHeight(unit);

            seqno = getSEQNO(unit);
            // The host's own segments are placed at send time, everything else at receive time.
            if (unit.getSource().equals(host)) {
                x = getXCoordForTime(unit.getSendStart());
            }
            else {
                x = getXCoordForTime(unit.getReceiveStart());
                // Units from the other host carrying none of SYN, FIN or ACK get no rectangle.
                // Entries are overwritten on each call and never removed.
                if (!hasFlag(unit, FLAG_SYN) &&
                    !hasFlag(unit, FLAG_FIN) &&
                    !hasFlag(unit, FLAG_ACK)) {
                        continue;
                }
            }

            y = getYCoordForSEQNO(seqno) - height;

            Rectangle rect = new Rectangle(x, y, unit_width_px, height);
            unit_rects.put(unit, rect);
        }
    }

    private boolean hasFlag(TransferUnit unit, String name) {
        VariableDefinition flag = (VariableDefinition) var_defs.get(name);
        if (flag != null) {
            String val;
            val = unit.getValue(flag);
            // Only a value that trims to exactly "1" sets a flag; a missing definition or value
            // reads as unset.
            if (val != null && val.trim().equals(FLAG_TRUE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates and returns the height of the Rectangle for the transfer unit.
     *
     * @param unit The unit to calculae the rectangle height for.
     * @return The height of the Rectangle for the transfer unit, in pixels.
     */
    private int getUnitHeight(TransferUnit unit) {
        int height;
        if (unit.getSource().equals(host)) {
            // A sender unit's height is its payload's share of the seqno range, laid over the
            // usable height: 1000 bytes of a 100,000 range over 500 px gives 5 px. Any result
            // below UNIT_MIN_HEIGHT, including one from a zero range, becomes UNIT_MIN_HEIGHT.
            // Units from the other host always take that minimum.
            long size_diff = max_seqno - min_seqno;
            double size_px_ratio = (double) unit.getPayloadSize() / (double) size_diff;
            height = (int) Math.round((getSize().height - GAP_TO_BORDER) * size_px_ratio);
            if (height < UNIT_MIN_HEIGHT) {
                height = UNIT_MIN_HEIGHT;
            }
        }
        else {
            height = UNIT_MIN_HEIGHT;
        }
        return height;
    }

    /**
     * Returns the rescaled x coordinate for given (float) time value.
     *
     * @param time The time in seconds you need x coordinate for.
     * @return Scaled x coordinate for the given time.
     */
    private int getXCoordForTime(float time) {
        // This maps 0..anim_length_sec linearly onto 0..width and truncates toward zero. 10 s of
        // 21 s on a 2100 px panel gives x = 1000.
        double coef = time / anim_length_sec;
        return (int) ((getSize().width) * coef);
    }

    /**
     * Reverts rescaled x coordinate to real value.
     *
     * @param x The rescaled x coordinate for a point.
     * @return The real time value (in seconds) of the corresponding x coordinate
     * in the point.
     * @see #getXCoordForTime
     */
    private float getTimeForXCoord(int x) {
        // This is the inverse without truncation: x = 1000 on 2100 px with 21 s gives 10 s.
        double coef = (double) x / (double) getSize().width;
        return (float) (anim_length_sec * coef);
    }

    /**
     * Rescales TCP SEQNO to y coordinate, presumes that areas of SEQNOs
     * and y coordinate changes in same scale.
     *
     * @param seqno SEQNO of TransferUnit taken from a capture file.
     * @return Rescaled y coordinate of seqno.
     *
     */
    private int getYCoordForSEQNO(long seqno) {
        long size_range = max_seqno - min_seqno;
        // min_seqno lands on the bottom edge and max_seqno GAP_TO_BORDER px below the top. With a
        // 520 px height, min maps to 520, max to 20 and the midpoint to 270.
        double size_float = (double) (seqno - min_seqno) / (double) size_range;
        return (int) Math.round((getSize().height)
               - ((getSize().height - GAP_TO_BORDER) * size_float));
    }

    /**
     * Calculates the SEQNO (from the capture file) for given y point coordinate
     * in this DrawingArea.
     *
     * @param y The y coordinate.
     * @return The SEQNO given y point corresponds to.
     * @see #getYCoordForSEQNO(long)
     */
    private long getSEQNOForYCoord(double y) {
        // This divides by the height minus GAP_TO_BORDER, as getYCoordForSEQNO does. The result
        // is relative to min_seqno unless the settings ask for absolute numbers. With a 520 px
        // height and a 100,000 range, y = 270 gives 50,000.
        double coef =  (getSize().height - y) / (getSize().height - GAP_TO_BORDER);
        long seqno = Math.round((double) (max_seqno - min_seqno)
                           * coef);
        if (! getSettings().isRelativeSEQNO()) {
            // adding min_seqno to shift the seqno value into actual (capture file) scale
            seqno += min_seqno;
        }
        return seqno;
    }

    /**
     * Returns the number of bytes the given y coordinate corresponds to, as
     * a share of all transferred bytes.
     *
     * @param y The y coordinate.
     * @return Number of bytes for the y coordinate.
     */
    private int getBytesForYCoord(int y) {
        // The bottom edge maps to 0 bytes and y = 0 to total_bytes. Three quarters of the way up a
        // 400 px panel with 8000 bytes gives 6000.
        double coef =  (double) (getSize().height - y) / (double) getSize().height;
        return (int) Math.round((double)total_bytes * coef);
    }

    /**
     * Returns the height of the window in pixels.
     *
     * @param advertized_window_size The advertized WINDOW size in bytes.
     * @return Height of the WINDOW that is to be drawn.
     */
    private int getWindowHeight(int advertized_window_size) {
        // The window is drawn on the seqno scale of getYCoordForSEQNO: 1000 of a 10,000 seqno
        // range on a 520 px panel is 50 px.
        double wh_d = (double) advertized_window_size
                      / (double) (max_seqno - min_seqno);
        int height =  (int) Math.round((getSize().height - GAP_TO_BORDER) * wh_d);
        return height;
    }

    /**
     * Returns gap in x axis for given time step.
     *
     * @param time Number of seconds you want to get x gap for.
     * @return Gap in x axis for given time step.
     */
    private float getGapForTime(float time) {
        // This gives pixels per time step: 1 s of 21 s on a 2100 px panel is 100 px.
        return time * getSize().width / anim_length_sec;
    }

    /**
     * Returns gap in y axis for given seqno range.
     *
     * @param seqno_range Range for the seqno.
     * @return Gap in y axis for given seqno range.
     */
    private float getGapForSEQNOrange(int seqno_range) {
        // This gives pixels per seqno step over the height that getYCoordForSEQNO uses: 1000 of a
        // 50,000 length on a 1020 px panel is 20 px.
        return ((float) seqno_range * (getSize().height - GAP_TO_BORDER))
               / ((float) anim_length_seqno);
    }

    /**
     * Draws horizontal scale grid. The elements of the grid are lines and labels
     * according to them to show the user time in seconds.
     * 
     * @param delta The number of seconds from one line to other.
     * @param g Graphics object draw the grid on.
     */
    private void drawTimeAxisGrid(float delta, boolean main, Map labels, Graphics g) {
        if (main) {
            g.setColor(getSettings().getColor("color_grid_major"));
        }
        else {
            g.setColor(getSettings().getColor("color_grid_minor"));
        }
        Rectangle rect = view.getViewRect();

        float gap = getGapForTime(delta);
        // Steps narrower than 10 px are not drawn at all, so on a wide range the minor pass adds
        // nothing.
        if (gap < 10) {
            // too small gap, no drawing needed
            return;
        }

        boolean grid_on = getSettings().isElementDisplayed("element_grid");

        int num = Math.round((float) getSize().width / gap);

        int x;
        Integer x_obj;
        // Lines start at i = 1, so the left edge gets none. Only lines strictly inside the visible
        // rectangle are kept.
        for (int i = 1; i <= num; i++) {
            x = Math.round(i * gap);
            if (x <= rect.x || x >= rect.x + rect.width) {
                // no need to draw, it's too far away
                continue;
            }

            // Label positions are stored relative to the visible rectangle, for the axis
            // components.
            x = x - rect.x;
            x_obj = new Integer(x);
            // The major pass runs first, so a minor line on the same pixel is neither labelled nor
            // drawn again. Minor lines never get labels.
            if (labels.containsKey(x_obj)) {
                // already added, we use the label with better resolution
            } else {
                if (main) {
                    float value = getTimeForXCoord(x + rect.x);
                    labels.put(x_obj, new Xaxis.Label(x, value));
                }
                if (grid_on) {
                    g.drawLine(x + rect.x, rect.y, x + rect.x, rect.y + rect.height);
                }
            }
        }
    }

    /**
     * Draws SEQNO axis grid. The elements of the grid are lines and labels
     * according to them to show the user SEQNO value in bytes.
     *
     * @param delta The gap in bytes from one line to other.
     * @param g Graphics object draw the grid on.
     */
    private void drawSEQNOAxisGrid(int delta, boolean main, Map labels, Graphics g) {
        if (main) {
            g.setColor(getSettings().getColor("color_grid_major"));
        }
        else {
            g.setColor(getSettings().getColor("color_grid_minor"));
        }

        Rectangle rect = view.getViewRect();

        float gap = getGapForSEQNOrange(delta);
        if (gap < 10) {
            // too small gap, no drawing needed
            return;
        }

        boolean grid_on = getSettings().isElementDisplayed("element_grid");

        int num = Math.round((float) getSize().height / gap);

        int y;
        Integer y_obj;
        for (int i = 1; i <= num; i++) {
            // checking if this line is in view rect
            double result = getSize().height - (i * gap);
            // result is a y in panel coordinates, counted up from the bottom edge in steps of gap.
            if (result <= rect.y || result >= rect.y + rect.height) {
                continue;
            }

            y = (int) Math.round(result) - rect.y;
            y_obj = new Integer(y);
            if (labels.containsKey(y_obj)) {
                // already added, we use the label with better resolution
            } else {
                if (main) {
                    long value = getSEQNOForYCoord(result);
                    labels.put(y_obj, new Yaxis.Label(y, value));
                }
                if (grid_on) {
                    g.drawLine(rect.x, (int) Math.round(result), rect.x + rect.width, (int) Math.round(result));
                }
            }
        }
    }

    /**
     * Draws horizontal and vertical grid on this DrawingArea.
     *
     * @param g Graphics to draw grid to.
     */
    private void drawGrid(Graphics g) {
        view.getViewRect();

        /* SOLUTION TO FLASHING X AXIS: during currently painted
         * X values is calc'd in painting which happens only
         * when the axis item is being painted. However, when view
         * is scrolled it seems there are also some other rehshing, painting
         * and on and on and on, which leads to axis labels flashing
         * when panel is scrolled and some labels appear on top of others.
         *
         * -> get rid of that bug I fill the map with calculated items
         * and convert it to array later. Those having higher resolution
         * are better, checking if some location has already item not needed
         * then.
         */
        Map x_map = new TreeMap();
        
        xAxis.setExtent(visible_time_range);

        // Choosing x_delta according to visible range of x axis, using 10 steps
        float x_delta;
        // 20 s visible gives 10 s major and 1 s minor lines; 1 s visible gives 0.1 s and 0.01 s.
        // The major step never drops below 1 ms.
        if (visible_time_range > 15) {
            x_delta = 10f;
        }
        else if (visible_time_range > 1.5) {
            x_delta = 1.f;
        }
        else if (visible_time_range > .15) {
            x_delta = 0.1f;
        }
        else if (visible_time_range > 0.015) {
            x_delta = .01f;
        }
        else {
            // the smallest step currently used is 10^(-3)
            x_delta = .001f;
        }
        float x_delta_minor = x_delta / 10f;

        drawTimeAxisGrid(x_delta, true, x_map, g);
        drawTimeAxisGrid(x_delta_minor, false, x_map, g);

        // updating labels in X axis
        xLabels = (Xaxis.Label[]) x_map.values().toArray(new Xaxis.Label[] {});

        Map y_map = new TreeMap();

        // determining gap in y axis
        // preferred values are
        // 10 000 000, 1 000 000, 100 000, 10 000, 1 000, 100, 10
        int y_delta;
        // The step is the largest listed power of ten below the visible range, at most 10,000,000.
        // 50,000 bytes visible gives 10,000 major and 1,000 minor steps.
        if (visible_seqno_range > 10000000) {
            y_delta = 10000000;
        }
        else if (visible_seqno_range > 1000000) {
            y_delta = 1000000;
        }
        else if (visible_seqno_range > 100000) {
            y_delta = 100000;
        }
        else if (visible_seqno_range > 10000) {
            y_delta = 10000;
        }
        else if (visible_seqno_range > 1000) {
            y_delta = 1000;
        }
        else if (visible_seqno_range > 100) {
            y_delta = 100;
        }
        else {
            y_delta = 10;
        }

        int y_delta_minor = y_delta / 10;

        drawSEQNOAxisGrid(y_delta, true, y_map, g);
        drawSEQNOAxisGrid(y_delta_minor, false, y_map, g);

        // updating labels in Y axis
        yLabels = (Yaxis.Label[]) y_map.values().toArray(new Yaxis.Label[] {});

    }

    /**
     * Draws the cross and data near it. The cross is drawn only if
     * mouse is over the drawing area; if several segments overlap at
     * that point, their number is shown next to the cross.
     *
     * @param g Graphics to use.
     */
    private void drawCross(Graphics g) {
        if (cross_point == null) {
            return;
        }

        g.setColor(Color.BLACK);

        Rectangle vr = view.getViewRect();

        // printing values near pointer
        String str = formatter.format(getTimeForXCoord(cross_point.x)) + " "
                     + Localization.getString("panel.tsc.crosshair.label.xaxis");
        
        /* By text length it shouldn't be greater than 70 px.. if changes are made
         * then those must be done here also.
         */
        int x_disp = 0;
        // Labels are taken to be at most 70 px wide. Near the right edge, the time label moves 70
        // px left to stay in view.
        if (cross_point.x - vr.x > vr.width - 70) {
            // if it gets out of viewport move it to left
            x_disp = -70;
        }
        g.drawString(str, cross_point.x + 5 + x_disp, vr.y + vr.height - 5);

        str = getBytesForYCoord(cross_point.y) + " "
              + Localization.getString("panel.tsc.crosshair.label.yaxis");

        int y_disp = 0;
        // Near the top, the byte label moves 20 px down.
        if (cross_point.y < 20) {
            // if text get's out of viewport move it down
            y_disp = 20;
        }
        g.drawString(str, vr.x + 5, cross_point.y - 5 + y_disp);

        // hit count is shown only when units overlap
        if (hit_count > 1) {
            // The count box sits just above and to the right of the cross, and is shown only when
            // more than one unit lies under the pointer.
            g.setColor(Color.WHITE);
            int diam = 20;
            // starting x to the right side of the pointer
            g.fillRect(cross_point.x + 2, cross_point.y - diam - 2, diam, diam);

            g.setColor(Color.BLACK);
            g.drawRect(cross_point.x + 2, cross_point.y - diam - 2, diam, diam);

            g.drawString("" + hit_count, cross_point.x + 5, cross_point.y - 7);
        }

        // setting stroke for axes
        Graphics2D g2 = (Graphics2D) g;
        // This dashes the crosshair lines 5 px on, 5 px off.
        BasicStroke st = new BasicStroke(1,
                                         BasicStroke.CAP_BUTT,
                                         BasicStroke.JOIN_MITER,
                                         10f,
                                         new float[] {5f},
                                         0
        );
        g2.setStroke(st);
        g.drawLine(cross_point.x, vr.y, cross_point.x, vr.y + vr.height);
        g.drawLine(vr.x, cross_point.y, vr.x + vr.width, cross_point.y);
    }



    /**
     * Invoked when a mouse button is pressed on a component and then dragged.
     * This method does nothing.
     *
     * @param evt Mouse event.
     */
    public void mouseDragged(MouseEvent evt) {
    }

    /**
     * Invoked when the mouse button has been moved on a component (with a button no down).
     * This method updates the cross.
     * 
     * @param evt Mouse event.
     */
    public void mouseMoved(MouseEvent evt) {
        // The count is taken before the repaint that shows it.
        hit_count = pickUnits(evt.getPoint()).length;
        cross_point = evt.getPoint();
        main.repaint();
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a component.
     * This method is left empty not to interfere with mouseClicked() code in other
     * mouse listeners.
     *
     * @param e Mouse event.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     * This method catches events under click and shows their data.
     *
     * @param evt Mouse event.
     */
    public void mousePressed(MouseEvent evt) {
        TransferUnit[] hits = pickUnits(evt.getPoint());

        if (hits.length > 0) {
            // The first hit in event order becomes active, and a click on empty space keeps the
            // current one. event_count is not changed here; searchActive moves it on the next
            // step.
            active_unit = hits[0];
            infoPanel.repaint();
            main.repaint();
        }
    }

    /**
     * Picks TransferUnits on given point. Area containing TransferUnit is same as rectangle
     * painted for that TransferUnit.
     *
     * @param point Point you want to pick units from
     * @return TransferUnits under this point.
     */
    private TransferUnit[] pickUnits(Point point) {
        int ms_x = (int) point.getX();
        int ms_y = (int) point.getY();
        List c = new ArrayList();
        TransferUnit unit;
        int x, y;
        int h;
        long sno;
        for (int i = 0; i < event_count; i++) {
            unit = (TransferUnit) events.get(i);

            if (! isShowing(unit)) {
                continue;
            }

            sno = getSEQNO(unit);
            h = getUnitHeight(unit);
            float time;
            if (unit.getSource().equals(host)) {
                time = unit.getSendStart();
            } else {
                // for unit that was sent by other peer, we show info from points of
                // the receiver
                time = unit.getReceiveStart();
            }

            // The x taken here is the rectangle's right edge and y its bottom edge, so the tests
            // below hold exactly when the point lies inside the rectangle, borders included: ms_x
            // between left and right, ms_y between top and bottom. Positions are computed afresh,
            // not read from unit_rects.
            x = getXCoordForTime(time) + unit_width_px;
            y = getYCoordForSEQNO(sno);
            if (x >= ms_x && x <= ms_x + unit_width_px
                && y >= ms_y && y <= ms_y + h) {
                c.add(unit);
            }
        }
        return (TransferUnit[]) c.toArray(new TransferUnit[] {});
    }

    private boolean isShowing(TransferUnit unit) {
        if (unit.getSource().equals(host)) {
            // For the host's units SYN takes precedence over FIN, and any other unit follows the
            // segment setting.
            if (hasFlag(unit, FLAG_SYN)) {
                if (! getSettings().isElementDisplayed("element_syn")) {
                    return false;
                }
            }
            else if (hasFlag(unit, FLAG_FIN)) {
                if (! getSettings().isElementDisplayed("element_fin")) {
                    return false;
                }
            }
            else {
                if (! getSettings().isElementDisplayed("element_segment")) {
                    return false;
                }
            }
        }
        else {
            // Units from the other host show only with SYN, FIN or ACK, checked in that order;
            // with none of them they are always hidden.
            if (hasFlag(unit, FLAG_SYN)) {
                if (! getSettings().isElementDisplayed("element_syn")) {
                    return false;
                }
            }
            else if (hasFlag(unit, FLAG_FIN)) {
                if (! getSettings().isElementDisplayed("element_fin")) {
                    return false;
                }
            }
            else if (hasFlag(unit, FLAG_ACK)){
                if (! getSettings().isElementDisplayed("element_ack")) {
                    return false;
                }
            }
            else {
                // no use with seg flags
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the color to use for given TransferUnit.
     *
     * @param unit The unit to get color for.
     * @return The color to use for drawing given TransferUnit.
     */
    private Color getUnitColor(TransferUnit unit) {
        // The precedence is SYN, FIN, host segment, then ACK. The null case matches units that
        // isShowing hides, and drawTransferUnit checks isShowing before asking for a color.
        if (hasFlag(unit, FLAG_SYN)) {
            return getSettings().getColor("color_syn");
        }
        else if (hasFlag(unit, FLAG_FIN)) {
            return getSettings().getColor("color_fin");
        }
        else if (unit.getSource().equals(host)) {
            return getSettings().getColor("color_segment");
        }
        else if (hasFlag(unit, FLAG_ACK)){
            return getSettings().getColor("color_ack");
        }
        else {
            return null;
        }
    }

    /**
     * Invoked when a mouse button has been released on a component.
     *
     * @param arg0 Mouse event.
     */
    public void mouseReleased(MouseEvent arg0) {}

    /**
     * Invoked when the mouse enters a component.
     *
     * @param arg0 Mouse event.
     */
    public void mouseEntered(MouseEvent arg0) {
    }

    /**
     * Invoked when the mouse exits a component.
     * This method makes sure that the cross is empty after mouse exits this
     * DrawingArea.
     *
     * @param arg0 Mouse event.
     */
    public void mouseExited(MouseEvent arg0) {
        cross_point = null;
        main.repaint();
    }

    /**
     * Returns the coordinates of the upper left corner of the component that draws given PDU.
     *
     * @param unit The PDU to draw coordinates for.
     * @return The coordinates of the upper left corner of the component that draws given PDU
     * relative to the view, with a fixed offset.
     */
    public Point getUnitCoordinates(TransferUnit unit) {
        Point p = new Point();

        // return empty point if unit is not in drawingarea
        if (unit == null) {
            // A null or unplaced unit gives (0, 0).
            return p;
        }
        Rectangle rect = (Rectangle) unit_rects.get(unit);
        if (rect == null) {
            return p;
        }

        getParent().getBounds();
        Rectangle vr = view.getViewRect();
        getLocationOnScreen();
        main.getLocationOnScreen();


        // unit x and y - relative to view of the scrollable panel
        p.x = rect.x - vr.x;
        // The point is relative to the visible area's top-left corner, then shifted by a fixed
        // offset.
        p.y = rect.y - vr.y;

        p.x += 100;

        p.y += 120;

        return p;
    }

    /**
     * Determines if given TransferUnit is visible by given Rectangle.
     *
     * @param unit TransferUnit you want to check.
     * @return True if given TransferUnit is visible by given Rectangle,
     * otherwise false.
     */
    public boolean isUnitVisible(TransferUnit unit) {
        // check if unit is showing
        if (! isShowing(unit)) {
            return false;
        }

        // check if unit is in events
        boolean found = false;
        // Only units among the first event_count count as shown, and the whole rectangle must lie
        // inside the visible area.
        for (int i = 0; i < event_count; i++) {
            if (events.get(i) == unit) {
                found = true;
                break;
            }
        }

        if (! found) {
            return false;
        }

        Rectangle rect = (Rectangle) unit_rects.get(unit);
        return SwingUtilities.isRectangleContainingRectangle(view.getViewRect(), rect);
    }

    /**
     * Returns the active TransferUnit - a frame will be drawn around
     * given TransferUnit.
     *
     * @return The unit that is drawn as active.
     */
    public TransferUnit getActiveUnit() {
        return active_unit;
    }

    /**
     * Sets new active TransferUnit - a frame will be drawn around
     * given TransferUnit. This method will repaint() the panel if the new unit
     * is not null.
     *
     * @param active_unit The new active TransferUnit.
     */
    public void setActiveUnit(TransferUnit active_unit) {
        // null is ignored, so the active unit cannot be cleared here.
        if (active_unit != null) {
            this.active_unit = active_unit;
            showActiveUnit();
            main.repaint();
        }
    }

    public List getUnits() {
        // The live list is returned, so a caller's changes to it show up in this panel.
        return events;
    }
}
