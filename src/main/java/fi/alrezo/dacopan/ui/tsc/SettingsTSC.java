/*
 * Holds the display settings of a time-sequence chart. Colours are kept in a map of RGB integers,
 * and per-element visibility and SYN/FIN highlight flags in two maps of Booleans. It also keeps
 * host and flow ids, scales, animation speed, notice delay, relative sequence numbering, notice
 * triggers and the variable names shown in the packet info panel. The no-argument constructor
 * fills the default colours, switches on each key in ELEMENTS and highlights SYN and FIN. getColor
 * reads the highlight map, so the result of a SYN or FIN colour lookup depends on earlier
 * highlightUnit calls.
 */
package fi.alrezo.dacopan.ui.tsc;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Settings of the TCP time-sequence chart. Colours are kept as RGB integers, so the settings
 * can be saved in a scenario file.
 */
public class SettingsTSC {

    /**
     * Only these keys are switched on by the default constructor; any other key reads as not
     * displayed until setElementDisplayed is called for it.
     */
    private static final String[] ELEMENTS = { "element_ack", "element_advertized_window",
            "element_connecting_line", "element_crosshair", "element_delay_line", "element_fin",
            "element_grid", "element_notices", "element_sack", "element_segment", "element_syn" };

    /** color key => Integer RGB */
    private Map colors = new HashMap();

    /** element key => Boolean */
    private Map elements = new HashMap();

    /** element key => Boolean, for the SYN and FIN highlight */
    private Map highlights = new HashMap();

    /**
     * Host and flow ids and both scales start at -1, and their setters store any value without a
     * range check.
     */
    private int hostId = -1;
    private long flowId = -1;
    private double xScale = -1;
    private double yScale = -1;

    /** Segments shown in a second while playing. */
    private float animationSpeed = 2.0f;

    /**
     * Seconds, default 3; the setter stores zero or negative values as given.
     */
    private int noticeDelaySeconds = 3;
    private boolean relativeSEQNO = false;

    /**
     * Holds NoticeTrigger objects; getVectorNoticeTriggers hands out this same instance.
     */
    private Vector noticeTriggers = new Vector();

    /** Raw names of the variables the packet info panel shows. */
    private String[] displayedData = { "seq", "ack_seq", "window" };

    public SettingsTSC() {
        setColor("color_ack", new Color(0, 150, 0));
        setColor("color_active", Color.RED);
        setColor("color_advertized_window_line", new Color(200, 130, 0));
        setColor("color_connecting_line", Color.GRAY);
        setColor("color_delay_line", new Color(120, 120, 255));
        setColor("color_fin", new Color(160, 0, 160));
        setColor("color_grid_major", new Color(190, 190, 190));
        setColor("color_grid_minor", new Color(230, 230, 230));
        setColor("color_sack", new Color(0, 170, 170));
        setColor("color_segment", new Color(0, 0, 200));
        setColor("color_syn", new Color(230, 120, 0));
        // Each listed element starts as displayed, so isElementDisplayed is true for all eleven
        // keys until changed.
        for (int i = 0; i < ELEMENTS.length; i++) {
            setElementDisplayed(ELEMENTS[i], true);
        }
        // With both flags on, getColor returns the SYN and FIN colours rather than falling back to
        // the segment colour.
        highlightUnit("element_syn", true);
        highlightUnit("element_fin", true);
    }

    public SettingsTSC(SettingsTSC other) {
        // The maps are copied, and their Integer and Boolean values are immutable, so puts on the
        // copy leave the original unchanged.
        colors = new HashMap(other.colors);
        elements = new HashMap(other.elements);
        highlights = new HashMap(other.highlights);
        hostId = other.hostId;
        flowId = other.flowId;
        xScale = other.xScale;
        yScale = other.yScale;
        animationSpeed = other.animationSpeed;
        noticeDelaySeconds = other.noticeDelaySeconds;
        relativeSEQNO = other.relativeSEQNO;
        // Each trigger goes through NoticeTrigger's copy constructor instead of sharing the same
        // objects between both settings.
        for (Iterator i = other.noticeTriggers.iterator(); i.hasNext();) {
            noticeTriggers.add(new NoticeTrigger((NoticeTrigger) i.next()));
        }
        // Array clone gives the copy its own array, so replacing an element in one does not show
        // in the other.
        displayedData = other.displayedData.clone();
    }

    /**
     * While SYN or FIN highlighting is off, their colour is the segment colour.
     */
    public Color getColor(String key) {
        // && binds tighter than ||, so each colour key is tested against its own flag; e.g. after
        // highlightUnit("element_syn", false), getColor("color_syn") looks up "color_segment"
        // while "color_fin" is unaffected.
        if (key.equals("color_syn") && !isUnitHighlighted("element_syn")
                || key.equals("color_fin") && !isUnitHighlighted("element_fin")) {
            key = "color_segment";
        }
        Integer rgb = (Integer) colors.get(key);
        // An unknown key yields null rather than an exception.
        return rgb == null ? null : new Color(rgb.intValue());
    }

    public void setColor(String key, Color color) {
        // getRGB packs alpha into the stored integer, but the getters rebuild with new Color(int),
        // which makes the colour opaque; a null colour throws here.
        colors.put(key, new Integer(color.getRGB()));
    }

    /**
     * Skips the highlight check, so it returns the stored SYN colour even while
     * getColor("color_syn") would return the segment colour.
     */
    public Color getSYNColor() {
        return new Color(((Integer) colors.get("color_syn")).intValue());
    }

    /**
     * Like getSYNColor, reads the FIN entry directly, ignoring the highlight flag.
     */
    public Color getFINColor() {
        return new Color(((Integer) colors.get("color_fin")).intValue());
    }

    public boolean isElementDisplayed(String key) {
        // Comparing with Boolean.TRUE makes a missing key read as false instead of throwing on
        // unboxing.
        return Boolean.TRUE.equals(elements.get(key));
    }

    public void setElementDisplayed(String key, boolean displayed) {
        elements.put(key, Boolean.valueOf(displayed));
    }

    public void highlightUnit(String key, boolean highlighted) {
        highlights.put(key, Boolean.valueOf(highlighted));
    }

    public boolean isUnitHighlighted(String key) {
        // A key never passed to highlightUnit reads as not highlighted.
        return Boolean.TRUE.equals(highlights.get(key));
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public long getFlowId() {
        return flowId;
    }

    public void setFlowId(long flowId) {
        this.flowId = flowId;
    }

    public double getXScale() {
        return xScale;
    }

    public void setXScale(double xScale) {
        this.xScale = xScale;
    }

    public double getYScale() {
        return yScale;
    }

    public void setYScale(double yScale) {
        this.yScale = yScale;
    }

    public float getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(float animationSpeed) {
        // Zero and negative speeds are refused, and the previous speed is kept.
        if (animationSpeed <= 0) {
            throw new IllegalArgumentException("Animation speed must be positive");
        }
        this.animationSpeed = animationSpeed;
    }

    public int getNoticeDelaySeconds() {
        return noticeDelaySeconds;
    }

    public void setNoticeDelaySeconds(int noticeDelaySeconds) {
        this.noticeDelaySeconds = noticeDelaySeconds;
    }

    public boolean isRelativeSEQNO() {
        return relativeSEQNO;
    }

    public void setRelativeSEQNO(boolean relativeSEQNO) {
        this.relativeSEQNO = relativeSEQNO;
    }

    /** The live list of notice triggers. */
    public Vector getVectorNoticeTriggers() {
        return noticeTriggers;
    }

    public void addNoticeTrigger(NoticeTrigger trigger) {
        noticeTriggers.add(trigger);
    }

    public String[] getDisplayedData() {
        // Returns the stored array itself, and the setter stores the given array without copying
        // it, so callers share it with these settings.
        return displayedData;
    }

    public void setDisplayedData(String[] displayedData) {
        this.displayedData = displayedData;
    }
}
