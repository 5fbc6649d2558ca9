package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.settings.GeneralSettings;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The panel class for settings in General Settings dialog. (TSC version)
 */
public class SettingsPanelTSC extends JPanel{
	
	/**
	 * Passed on to the elements and notices tabs.
	 */
	private Dialog owner;
	private SettingsTSC auxSettingsTSC;
	// GUI components
	private JTabbedPane tabsSettingsPanel = null;
	private DataView dataView;
	
	/**
	 * constructor
	 */
	public SettingsPanelTSC(DataView dataView, GeneralSettings s, Dialog owner) {
        
		super();
		
		this.owner = owner;
		
		// Store reference to the data view
		this.dataView = dataView;

		// Note the settings to be changed by this dialog 
		this.auxSettingsTSC = s.getSettingsTSC();

        setLayout(new BorderLayout());
        setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
        initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		
	    // General Settings Panel
        tabsSettingsPanel = new JTabbedPane();
        
        add(tabsSettingsPanel, BorderLayout.CENTER);
        SettingsTSC s = auxSettingsTSC;
        
        // tabs
        JPanel settingsPanelElements = new SettingsPanelTSCElements(s, owner);
        // Tabs appear in the order they are added here.
        tabsSettingsPanel.addTab(Localization.getString("panel.settings.tsc.elements"), settingsPanelElements);
        
        JPanel settingsPanelAnimation = new SettingsPanelTSCAnimation(s);
        tabsSettingsPanel.addTab(Localization.getString("panel.settings.tsc.animation"), settingsPanelAnimation);
        
        JPanel settingsPanelNotices = new SettingsPanelTSCNotices(s, dataView, owner);
        tabsSettingsPanel.addTab(Localization.getString("panel.settings.tsc.notices"), settingsPanelNotices);
		
        JPanel settingsPanelVariables = new SettingsPanelTSCVariables(dataView, s);
        tabsSettingsPanel.addTab(Localization.getString("panel.settings.tsc.variables"), settingsPanelVariables);

	}
 	
}
