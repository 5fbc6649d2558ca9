/*
 * Builds the general settings tab: a titled box of restore, save-all and load-all buttons above a
 * titled box of language radio buttons. Button clicks reach actionPerformed, which dispatches on
 * the action command to the main frame and the settings dialog. A language pick is only stored in
 * the static selectedLanguage. updateLanguage later makes that pick the program's language and
 * recreates the frame's UI. Because the field is static, the pick survives a rebuild of this panel
 * for the same dialog.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.settings.GeneralSettings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A Panel with buttons for managing all settings and options to change the
 * language.
 */
public class SettingsPanelGeneral extends JPanel implements ActionListener {


    private JPanel contentsPanel;
    private JPanel languagePanel;
    private JPanel buttonPanel;

    private JLabel languageLabel;
    private JLabel manageLabel;


    private JButton buttonSaveAll;
    private JButton buttonRestore;
    private JButton buttonLoadAll;


    private ButtonGroup languageButtons;
    private Vector radioButtonItems;
    private Vector availableLanguages;

    private GeneralSettings generalSettings;
    private MainFrame mainFrame;
    private SettingsDialog settingsDialog;


    /** The language selected in this panel*/
    private static Localization.Language selectedLanguage = Localization.getCurrentLanguage();

    /** The dialog the selection belongs to; a new dialog starts from the current language. */
    private static SettingsDialog selectionDialog;


    public SettingsPanelGeneral(GeneralSettings gSettings, MainFrame frame, SettingsDialog dialog) {
        super();
        mainFrame = frame;
        settingsDialog = dialog;
        generalSettings = gSettings;
        // Example: in dialog A a user picks a language, and a panel rebuilt for A still shows that
        // pick. The first panel built for another dialog B resets the pick to the current
        // language.
        if (selectionDialog != dialog) {
            selectionDialog = dialog;
            selectedLanguage = Localization.getCurrentLanguage();
        }
        Collection l = Localization.getAvailableLanguages();
        availableLanguages = new Vector(l);

        initComponents();
    }


    private void initComponents() {
        //Initialize contentsPanel

        contentsPanel = new JPanel();
        contentsPanel.setLayout(new GridBagLayout());


        TitledBorder tBorder = BorderFactory.createTitledBorder(Localization.getString("panel.settings.general.manage"));
        tBorder.setTitleJustification(TitledBorder.CENTER);

        //constraints for the buttons

        GridBagConstraints cons = new GridBagConstraints();
        // The weights let cells share spare space. HORIZONTAL fill with REMAINDER width puts each
        // button on its own row at the common column width.
        cons.weightx = 1;
        cons.weighty = 1;

        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridwidth = GridBagConstraints.REMAINDER;

        //Initialize the buttons
        buttonRestore = new JButton(Localization.getString("panel.settings.general.restore"));
        buttonSaveAll = new JButton(Localization.getString("panel.settings.general.saveall"));
        buttonLoadAll = new JButton(Localization.getString("panel.settings.general.loadall"));

        buttonRestore.setActionCommand("restore");
        buttonSaveAll.setActionCommand("save");
        buttonLoadAll.setActionCommand("load");

        buttonSaveAll.addActionListener(this);
        buttonLoadAll.addActionListener(this);
        buttonRestore.addActionListener(this);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(buttonRestore, cons);
        buttonPanel.add(buttonSaveAll, cons);
        buttonPanel.add(buttonLoadAll, cons);
        buttonPanel.setBorder(tBorder);
        
        //Add the buttons to the contentspanel
        GridBagConstraints contentsCons = new GridBagConstraints();
        // The button box goes in row 0 of contentsPanel, and the language box goes in row 1 below
        // it.
        contentsCons.gridy = 0;
        contentsPanel.add(buttonPanel, contentsCons);


        languageButtons = new ButtonGroup();

        JPanel lPanel = new JPanel();
        lPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;

        c.anchor = GridBagConstraints.WEST;
        
        for (final Localization.Language language : (Collection<Localization.Language>) Localization.getAvailableLanguages()) {
            JRadioButton ri = new JRadioButton(language.getName());

            // The initial selection is set before the listener is attached, so it fires no event.
            if (selectedLanguage.equals(language)) ri.setSelected(true);

            // The listener ignores whether its item was selected or deselected. When the pick
            // moves, the button group deselects the old button before it selects the new one, so
            // the new language is written last.
            ri.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    selectedLanguage = language;
                }
            });
            languageButtons.add(ri);
            lPanel.add(ri, c);
            c.gridy++;
        }
        TitledBorder border = BorderFactory.createTitledBorder(Localization.getString("panel.settings.general.language"));
        border.setTitleJustification(TitledBorder.CENTER);
        lPanel.setBorder(border);


        // Gives the language box the button box's preferred size, measured at this point from its
        // three buttons and border, so the two boxes line up.
        lPanel.setPreferredSize(buttonPanel.getPreferredSize());

        // c is reused from the loop, so gridy is reset from the last radio row to row 1 of
        // contentsPanel.
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;

        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTH;

        contentsPanel.add(lPanel, c);
        
        //initialize this area and borders

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(3, 0, 0, 0));
        contentsPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        add(contentsPanel);
    }


    
    /**
     * (Re)Set the language of all text in this program.
     */
    public void updateLanguage() {
        Localization.setCurrentLanguage(selectedLanguage);
        mainFrame.recreateUI();
    }


    public void actionPerformed(ActionEvent e) {
        // Commands come from the three buttons set up in initComponents; a command that matches
        // none of them does nothing.
        String command = e.getActionCommand();
        if ("save".equals(command)) {
            // The dialog's values are applied before the frame saves.
            settingsDialog.applySettings();
            mainFrame.saveAllSettings();
        }
        else if ("load".equals(command)) {
             // Loading fills the same generalSettings object, and the dialog is then refreshed
             // from it.
             mainFrame.loadAllSettings(generalSettings);
             settingsDialog.setSettings(generalSettings);
        }
        else if ("restore".equals(command)) {
            // Restore replaces the field with a new object, so later loads fill this new object
            // rather than the one given to the constructor.
            generalSettings = new GeneralSettings();
            mainFrame.applyDefaultSettings(generalSettings);
            settingsDialog.setSettings(generalSettings);
        }
    }
    

}
