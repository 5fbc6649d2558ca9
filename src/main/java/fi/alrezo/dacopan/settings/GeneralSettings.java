package fi.alrezo.dacopan.settings;

import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.scenario.Saveable;
import fi.alrezo.dacopan.ui.SettingsMSC;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for all general/global settings that are associated with the
 * application (not with a data, not with a layer, per se). In practice,
 * settings include:
 * <ul>
 * <li>the refresh (and repaint) interval,
 * <li>the default layer,
 * <li>a {@link SettingsMSC MSC Layer Settings} object for <em>each</em>
 * available layer,
 * <li>a {@link SettingsTSC TSC Layer Settings} object for <em>all</em>
 * available TSC layers,
 * <li>anti-aliasing.
 * </ul>
 * <p>The purpose of this class and its supporting classes is to gather all
 * UI settings in one place, so as to have a source of authority for the
 * state of many such fields.
 */
public class GeneralSettings implements Saveable {
    /** the default screen refresh delay is 25 (ms) --> nominal 40Hz rate */
    public static final int DEFAULT_REFRESH_DELAY = 25;
    /** the smallest refresh delay is 5 (ms) --> max 200Hz rate */
    public static final int MIN_REFRESH_DELAY = 5;
    /** the largest refresh delay is 100 (ms) --> min 10Hz rate */
    public static final int MAX_REFRESH_DELAY = 100;
    /** the smallest refresh rate is 10Hz --> max delay 100ms */
    public static final int MIN_REFRESH_RATE = 10;
    /** the largest refresh rate is 200Hz --> min delay 5ms */
    public static final int MAX_REFRESH_RATE = 200;

    /**
     * getRefreshRate divides by this value, so it has to stay non-zero. setRefreshDelay keeps it
     * between 5 and 100 ms.
     */
    protected int refreshDelay = GeneralSettings.DEFAULT_REFRESH_DELAY;

    /**
     * Holds SettingsMSC objects. When it is filled through addSettingsMSC, there is at most one
     * per layer, because an entry for an equal layer is replaced.
     */
    protected List settingsLayersMSC;
    /**
     * Null until it is set, or until the first SettingsMSC is added through addSettingsMSC.
     * toString shows its name.
     */
    protected Layer defaultLayer;

    protected SettingsTSC settingsTSC;
    protected boolean antiAliasing;

    /**
     * Default constructor.
     */
    public GeneralSettings() {
        // The default layer stays null here. The first addSettingsMSC call chooses it.
        settingsLayersMSC = new LinkedList();
        settingsTSC = new SettingsTSC();
        refreshDelay = GeneralSettings.DEFAULT_REFRESH_DELAY;
        antiAliasing = true;
    }

    /**
     * Copy constructor.
     * @param gs
     */
    public GeneralSettings(GeneralSettings gs) {
        // The MSC and TSC settings are rebuilt through their copy constructors. The default layer
        // reference is shared, not copied.
        populateFields(gs);
    }

    /**
     * Replaces every field. The MSC list is rebuilt rather than shared, so adding to one object's
     * list does not change the other. The source list is taken first, so this object can also be
     * its own source.
     */
    private void populateFields(GeneralSettings generalSettings) {
        refreshDelay = generalSettings.getRefreshDelay();
        List sourceSettingsMSC = generalSettings.getListSettingsMSC();
        settingsLayersMSC = new LinkedList();
        antiAliasing = generalSettings.getAntiAliasing();
        // addSettingsMSC may pick the first copied layer as default. The assignment below always
        // overwrites that with the source's default layer, even a null one.
        for (Iterator iterator = sourceSettingsMSC.iterator(); iterator.hasNext();) {
            addSettingsMSC(new SettingsMSC((SettingsMSC) iterator.next()));
        }
        defaultLayer = generalSettings.getDefaultLayer();
        settingsTSC = new SettingsTSC(generalSettings.getSettingsTSC());
    }

    /**
     * Returns the value of the global screen refresh delay, in milliseconds.
     * @return the global refresh delay value
     */
    public int getRefreshDelay() {
        return refreshDelay;
    }

    /**
     * Sets the value of the global screen refresh delay, in milliseconds.
     * @param delay
     */
    public void setRefreshDelay(int delay) {
        // Both bounds are inclusive: 5 and 100 are accepted, 4 and 101 throw.
        if (delay < GeneralSettings.MIN_REFRESH_DELAY || delay > GeneralSettings.MAX_REFRESH_DELAY) {
            throw new IllegalArgumentException("Refresh Delay out of range!");
        } else {
            refreshDelay = delay;
        }
    }

    /**
     * Returns the global screen refresh delay inverted as a real refresh rate, expressed in Hertz (Hz), 
     * es. a delay of 5 ms --> rate 200 Hz
     * @return the global refresh rate value
     */
    public int getRefreshRate() {
        // Integer division truncates: 25 ms gives 40 Hz, 30 ms gives 33 Hz, 100 ms gives 10 Hz.
        return 1000 / refreshDelay;
    }

    /**
     * Sets the default layer.
     * @param defaultLayer
     */
    public void setDefaultLayer(final Layer defaultLayer) {
        if (defaultLayer == null) throw new IllegalArgumentException("Default layer cannot be null!");
        this.defaultLayer = defaultLayer;
    }

    /**
     * Returns the default layer
     * @return The default layer
     */
    public Layer getDefaultLayer() {
        return defaultLayer;
    }

    /**
     * Adds a set of MSC layer-specific settings, for the purpose of managing
     * a specific layer.
     * @param sMSC a valid SettingsMSC object
     * @return true if the new settings object successfully adds/overwrites
     *     the same layer in a previous settings object, false if it is added
     *     as new.
     */
    public boolean addSettingsMSC(SettingsMSC sMSC) {
        if (sMSC == null) throw new IllegalArgumentException("settings cannot be null!");
        // Layers are matched with equals. A match is replaced at the same list position and the
        // method returns true.
        for (Iterator iterator = settingsLayersMSC.iterator(); iterator.hasNext();) {
            final SettingsMSC current = (SettingsMSC) iterator.next();
            if (current.getLayer().equals(sMSC.getLayer())) {
                final int i = settingsLayersMSC.indexOf(current);
                settingsLayersMSC.set(i, sMSC);
                return true;
            }
        }
        settingsLayersMSC.add(sMSC);
        // Only a newly appended layer can become the default, and only when none is set yet.
        if (getDefaultLayer() == null) setDefaultLayer(sMSC.getLayer());
        return false;
    }

    /**
     * Sets all the settings objecs at once
     * @param list The list containing all the layer-specific setting settings
     */
    public void setSettingsMSC(List list) {
        // Stores the given list itself, without copying and without touching the default layer.
        // Other methods cast its elements to SettingsMSC.
        settingsLayersMSC = list;
    }

    /** Removes all the settings associated to all layers */
    public void clearSettingsMSC() {
        // The default layer is kept, even though its settings are gone.
        settingsLayersMSC = new LinkedList();
    }

    /**
     * Returns a specific layer-related settings object
     * @param layer THe layer
     * @return the SettingsMSC object associated to layer, or null if there
     *     isn't a SettingsMSC associated to layer
     * @stereotype query
     */
    public SettingsMSC getSettingsMSC(Layer layer) {
        // A null layer throws. A layer with no entry returns null. The first entry whose layer
        // equals the argument wins.
        if (layer == null) throw new IllegalArgumentException("layer cannot be null!");
        for (Iterator iterator = settingsLayersMSC.iterator(); iterator.hasNext();) {
            final SettingsMSC current = (SettingsMSC) iterator.next();
            if (current.getLayer().equals(layer)) return current;
        }
        return null;
    }

    /**
     * Returns a list of all setting objects, one for each layer:
     * @return The lsit with all the settings objects. It is up to the caller
     * to ensure that the settings there-in are related with layers which
     * still exist in a given data.
     */
    public List getListSettingsMSC() {
        // This is the live list, so changes made through it change these settings.
        return settingsLayersMSC;
    }

    /**
     * Returns true if antialiasing is on; false otherwise.
     * @return antiaaliasing
     * @stereotype get
     */
    public boolean getAntiAliasing() {
        return antiAliasing;
    }

    /**
     * Set the global antiAliasing value
     * @param aa the new antialiasing value
     * @stereotype set
     */
    public void setAntiAliasing(boolean aa) {
        antiAliasing = aa;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object. The string will be of the form:
     *  <code>GeneralSettings { refreshDelay: 25 / defaultLayerxyz / timeScale / antiAliasingtrue }</code>
     * @stereotype fetch
     */
    public String toString() {
        // The default layer reads null while none is set.
        return "GeneralSettings { refreshDelay: " + getRefreshDelay() + " / defaultLayer" + (getDefaultLayer() == null ? null : getDefaultLayer().getName()) + " / timeScale" + " / antiAliasing" + getAntiAliasing() + " }";
    }

    /**
     * Returns object that corresponds to these settings.
     * @return object that corresponds to these settings
     */
    public Object getData() {
        // Returns this object itself, not a copy.
        return this;
    }

    /**
     * Sets the data to the specified value.
     * @param data the new data object
     */
    public void setData(Object data) {
        // Anything other than a GeneralSettings throws ClassCastException. The fields are copied;
        // the argument is not kept.
        populateFields((GeneralSettings) data);
    }

    /**
     * Gets the setting object for the TSC Diagram.
     * @return The setting object for all all TSC settings.
     */
    public SettingsTSC getSettingsTSC() {
        return settingsTSC;
    }

    /**
     * Setting for the TSC
     * @param settingsTSC The new settings value for the TSC.
     */
    public void setSettingsTSC(final SettingsTSC settingsTSC) {
        this.settingsTSC = settingsTSC;
    }
}
