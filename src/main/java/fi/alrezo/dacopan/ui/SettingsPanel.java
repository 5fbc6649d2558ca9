/*
 * Builds a tabbed settings view with one mode tab that switches between a stepping panel and a
 * scale panel, followed by either a performance tab and one tab per data-view layer, or a single
 * layer tab. The mode tab reads and flips the linear mode of auxSettingsMSC. updateSettings copies
 * that mode to every layer's MSC in the general settings. A tab change listener remembers the
 * previously selected tab in lastActivePanel so that, in stepping mode, leaving a tab can push or
 * refresh stepping values. Both constructors must set auxSettingsMSC before initButtonPanel runs,
 * because that method reads its mode.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsPanel extends JPanel {
    private JPanel lastActivePanel;
    private JTabbedPane tabSettingsPanel;
    private SettingsPanelScale scaleSettingsPanel;
    private JPanel buttonPanel;
    private SettingsPanelStepping steppingSettingsPanel;
    private SettingsPanelPerformance performanceSettingsPanel;
    private SettingsPanelLayer[] layerSettingsPanels;
    private GeneralSettings generalSettings;
    /**
     * In the general constructor this is the default layer's MSC, and its mode is the one spread
     * to all layers.
     */
    private SettingsMSC auxSettingsMSC; //used to toggle scaling mode.

    private final DataView dataView;

    /**
     * Tab order becomes the mode tab at index 0, performance at 1, then layers from index 2.
     * lastActivePanel is set only at the end, so selection changes fired while tabs are being
     * added are ignored by the listener.
     */
    public SettingsPanel(DataView dataView, GeneralSettings generalSettings) {
        if (dataView == null || generalSettings == null) {
            throw new IllegalArgumentException("Null parameters not accepted!");
        }
        this.dataView = dataView;
        this.generalSettings = generalSettings;
        auxSettingsMSC = generalSettings.getSettingsMSC(generalSettings.getDefaultLayer());

        setLayout(new BorderLayout());
        setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
        initSettingsJTabPane();
        initGeneralSettingsPanel();
        initAllLayersSettings();
        lastActivePanel = (JPanel)tabSettingsPanel.getSelectedComponent();
    }

    /**
     * Single-layer variant without general settings, with the mode tab at index 0 and the layer
     * tab at 1. lastActivePanel is never assigned here, so the tab change listener returns at once
     * for this panel.
     */
    public SettingsPanel(DataView dataView, SettingsMSC singleLayerMSC) {
        if (dataView == null || singleLayerMSC == null) {
            throw new IllegalArgumentException("Null parameters not accepted!");
        }
        this.dataView = dataView;
        setLayout(new BorderLayout());

        initSettingsJTabPane();
        // Must come before initButtonPanel, which reads this MSC's mode and, with generalSettings
        // null, builds its stepping or scale panel from it.
        this.auxSettingsMSC = singleLayerMSC;
        SettingsPanelLayer layerSettings = new SettingsPanelLayer(dataView,
                singleLayerMSC, singleLayerMSC.getLayer(), true);
        initButtonPanel();
        tabSettingsPanel.addTab(singleLayerMSC.getLayer().getName(),
                layerSettings);
    }

    private void initGeneralSettingsPanel() {
        initButtonPanel();
        //performance
        performanceSettingsPanel = new SettingsPanelPerformance
           (generalSettings);
        tabSettingsPanel.addTab
           (Localization.getString("panel.settings.tab_title_performance"),
            performanceSettingsPanel);

    }

    private void initButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
        }
        // Example: on the first call the empty tab pane gives -1, so the panel is appended at
        // index 0. A later call from the toggle button finds the old panel at 0, removes it and
        // inserts a fresh panel at 0, so the tab order is kept and no old child components remain.
        int buttonPanelIndex = tabSettingsPanel.indexOfComponent(buttonPanel);
        if (buttonPanelIndex != -1) {
            tabSettingsPanel.remove(buttonPanel);
            buttonPanel = new JPanel();
            tabSettingsPanel.add(buttonPanel, buttonPanelIndex);
        } else {
            tabSettingsPanel.add(buttonPanel);
            buttonPanelIndex = tabSettingsPanel.indexOfComponent(buttonPanel);
        }
        buttonPanel.setLayout(new BorderLayout());

        JButton button;
        // Stepping mode shows the stepping panel with a button to go linear, and linear mode shows
        // the scale panel with a button back to stepping. Each panel is built from the general
        // settings when present, otherwise from the single layer's MSC.
        if (!auxSettingsMSC.isLinearMode()) {
            if (generalSettings == null) {
                steppingSettingsPanel = new SettingsPanelStepping(auxSettingsMSC);
            } else {
                steppingSettingsPanel = new SettingsPanelStepping(generalSettings);
            }
            buttonPanel.add(steppingSettingsPanel, BorderLayout.CENTER);
            button = new JButton(Localization.getString("panel.settings.button_linearmode"));
            button.setActionCommand("linear");
            tabSettingsPanel.setTitleAt(buttonPanelIndex,
                    Localization.getString("panel.settings.tab_title_stepping"));
        } else {
            if (generalSettings == null) {
                scaleSettingsPanel = new SettingsPanelScale(auxSettingsMSC);
            } else {
                scaleSettingsPanel = new SettingsPanelScale(generalSettings);
            }
            buttonPanel.add(scaleSettingsPanel, BorderLayout.CENTER);
            button = new JButton(Localization.getString("panel.settings.button_steppingmode"));
            button.setActionCommand("stepping");
            tabSettingsPanel.setTitleAt(buttonPanelIndex,
                    Localization.getString("panel.settings.tab_title_scale"));
        }
        buttonPanel.add(button, BorderLayout.SOUTH);
        tabSettingsPanel.setSelectedIndex(buttonPanelIndex);

        // The new mode is stored before the rebuild so that initButtonPanel picks the other panel.
        // updateSettings then spreads the mode to the other layers.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ("linear".equals(e.getActionCommand())) {
                    auxSettingsMSC.setLinearMode(true);
                    initButtonPanel();
                } else {
                    auxSettingsMSC.setLinearMode(false);
                    initButtonPanel();
                }
                updateSettings();
            }
        });
    }

    /**
     * Gives every MSC listed in the general settings the mode of auxSettingsMSC, so all layers
     * share one mode; with no general settings only the single MSC carries it.
     * steppingSettingsPanel is not cleared on a switch to linear mode, so the last stepping panel
     * built still gets updateSettings.
     */
    public void updateSettings() {
        //initializing the SettingsMSCs in the GeneralSettings
        if (generalSettings != null) {
            Iterator iter = generalSettings.getListSettingsMSC().iterator();
            while (iter.hasNext()) {
                SettingsMSC element = (SettingsMSC) iter.next();
                element.setLinearMode(auxSettingsMSC.isLinearMode());
            }
        }
        if (steppingSettingsPanel != null) {
            steppingSettingsPanel.updateSettings();
        }
    }

    private void initAllLayersSettings() {
        List layers = dataView.getLayers();
        // Filled in the same order as the layer tabs are added; the tab listener compares the left
        // tab by identity against each entry.
        layerSettingsPanels = new SettingsPanelLayer[layers.size()];
        int i = 0;
        for (Iterator iter = layers.iterator(); iter.hasNext(); ) {
            Layer element = (Layer) iter.next();
            layerSettingsPanels[i] = new SettingsPanelLayer(dataView,
                    generalSettings.getSettingsMSC(element), element, false);
            tabSettingsPanel.addTab(element.getName(), layerSettingsPanels[i]);
            i++;
        }
    }


    private void initSettingsJTabPane() {
        tabSettingsPanel = new JTabbedPane();

        tabSettingsPanel.setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
        tabSettingsPanel.setForeground(UserInterface.DACOPAN_COLOR_PANE_TEXT);
        //listener to update the SingleLayerMSC on Stepping panels

        tabSettingsPanel.addChangeListener(new ChangeListener() {
            // Only in stepping mode: leaving the stepping tab pushes its edits, and leaving a
            // layer tab refreshes the stepping sliders. A switch from linear mode removes the tab
            // before its stepping panel is built, so there is nothing to push then.
            public void stateChanged(ChangeEvent evt) {
                if (lastActivePanel == null) return; //it will on startup
                if (!auxSettingsMSC.isLinearMode()) {
                    if (lastActivePanel == buttonPanel && steppingSettingsPanel != null) {
                        steppingSettingsPanel.updateSettings();
                    } else {
                        boolean isOnLastActivePanel = false;
                        // Only layer panels match, so leaving the performance tab does nothing
                        // here.
                        for (int i = 0; i < layerSettingsPanels.length; i++)  {
                            if (lastActivePanel == layerSettingsPanels[i]) {
                                isOnLastActivePanel = true;
                            }
                        }
                        if (isOnLastActivePanel) {
                            steppingSettingsPanel.updateSliders();
                        }
                    }
                }
                // Records the tab just selected so the next change knows which tab was left.
                lastActivePanel = (JPanel)tabSettingsPanel.getSelectedComponent();
            }
        });
        add(tabSettingsPanel, BorderLayout.CENTER);
    }
}
