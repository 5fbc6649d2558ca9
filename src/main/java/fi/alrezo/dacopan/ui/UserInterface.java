package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.contsig.AnimationTimeState;
import fi.alrezo.dacopan.model.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * User Interface of the DaCoPAn animator. This is all the GUI code of the
 * DaCoPAn Protocol Animator. Lot of the functionality has been separated from
 * this class to specific dialogs.
 */
public class UserInterface {

	/**
	 * If Verdana is not installed, Java substitutes a default logical font.
	 */
	public static final Font DACOPAN_FONT_TITLE = new Font("Verdana", Font.BOLD, 12);
	public static final Font DACOPAN_FONT_BUTTON = new Font("Verdana", Font.PLAIN, 11);
	public static final Font DACOPAN_FONT_MENU = new Font("Verdana", Font.PLAIN, 12);

	// the size of the divider in the right side split pane
	public static final int DACOPAN_DIVIDER_SIZE = 5;

	// The default size of the display in the normal animation mode.
	public static final int DEFAULT_DISP_MODE_WIDTH = 800;
	public static final int DEFAULT_DISP_MODE_HEIGHT = 570;

	// The default splitting proportions of the display.
	public static final float DEFAULT_RATIO_UFO_2_NOTE = 0.55f;
	public static final float DEFAULT_RATIO_MAIN_2_RIGHT = 0.70f;

	public static final int HELP_DIALOG_WIDTH = 900;
	public static final int HELP_DIALOG_HEIGHT = 700;

	// The main window (displaying all animations)
	private MainFrame mainFrame;

	// The top level tool bar
	private JToolBar toolBar;

	// the status bar under the main window
	private StatusBar statusBar;

	// Menu bar on top of the main window
	private JMenuBar menuBar;

	// all action controls (buttons and menu items) which need to be accessed from outside the UI
	private UIControls uiControls;

	// This holds the bottom (note display) and the top (ENC / MSC display)
	private JSplitPane verticalSplitPane = null;

	// This holds left (welcome note or MSC display) and the right part (ENC msgs and notes)
	private JSplitPane mainSplitPane = null;

	// Settings dialog, created anew each time it is opened
	private SettingsDialog settingsDialog;

	/**
	 * 
	 * The different help views.
	 * 
	 */
	private static final int HELP_MODE_USER_MANUAL = 0;
	/**
	 * showHelp treats every value other than HELP_MODE_USER_MANUAL as the FAQ.
	 */
	private static final int HELP_MODE_FAQ = 1;


	/**
	 * Creates the whole user interface.
	 * 
	 * @param dacopanFrame MainFrame which is really the main window of the application
	 */
	public UserInterface(MainFrame dacopanFrame) {

		// initialize stuff
		this.mainFrame = dacopanFrame;
		// UIControls must exist before the toolbar and menu bar are built, because those methods
		// store their controls in its fields.
		uiControls = new UIControls();

		// set sizes and properties of the main window
		mainFrame.setSize(DEFAULT_DISP_MODE_WIDTH, DEFAULT_DISP_MODE_HEIGHT);

		// set the title
		mainFrame.setTitle(Localization.getString("ui.frame_title"));

		// set the default close operation
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// set default colors
		mainFrame.setBackground(DACOPAN_COLOR_WINDOW);
		mainFrame.setForeground(DACOPAN_COLOR_WINDOW);

		// center the window on the screen
		centerWindow(mainFrame);

		// The UIManager defaults must be set before any component is created. Components pick up
		// these defaults when their UI is installed, so widgets built earlier would keep the old
		// colours.
		setupDefaultColors();

		// create the main area
		Container contentPane = dacopanFrame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		mainSplitPane = createMainLayout();
		mainSplitPane.setBackground(DACOPAN_COLOR_PANE_BG);
		mainSplitPane.setForeground(DACOPAN_COLOR_PANE_BG);
		mainSplitPane.setOpaque(true);
		// A resize weight of 1.0 gives all extra width to the left pane when the window is
		// resized, so the right-hand UFO and note column keeps its width.
		mainSplitPane.setResizeWeight(1.0);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);

		// create the toolbar
		toolBar = createToolBar();
		toolBar.setBackground(DACOPAN_COLOR_PANE_BG);
		contentPane.add(toolBar, BorderLayout.NORTH);

		// create the menu bar
		menuBar = createMenuBar();
		dacopanFrame.setJMenuBar(menuBar);

		// create the status bar
		statusBar = new StatusBar(mainFrame);
		contentPane.add(statusBar, BorderLayout.SOUTH);

	}

	/**
	 * Centers the given window to the screen.
	 * 
	 * @param window window to center
	 */
	private void centerWindow(Window window) {

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = window.getSize().width;
		int h = window.getSize().height;
		// The window is centred from its current size, so setSize has to come first. Example: a
		// 1280x1024 screen and an 800x570 window give x=240, y=227. A window larger than the
		// screen gets a negative position.
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		window.setLocation(x, y);
	}

	/**
	 * Sets the system default colors to UI manager.
	 */
	private void setupDefaultColors() {

		UIDefaults uiDef = UIManager.getDefaults();

		// These keys are global UIManager defaults. They affect every component created after this
		// point, including dialogs.
		uiDef.put("Menu.border", DACOPAN_COLOR_PANE_BG);

		uiDef.put("Button.background", DACOPAN_COLOR_PANE_BG);
		uiDef.put("Button.highlight", DACOPAN_COLOR_LTHIGHLIGHT);

		uiDef.put("Separator.highlight", DACOPAN_COLOR_LTHIGHLIGHT);
		uiDef.put("Separator.foreground", DACOPAN_COLOR_PANE_BG);

		uiDef.put("ToolBar.dockingBackground", DACOPAN_COLOR_PANE_BG);

		uiDef.put("TabbedPane.background", DACOPAN_COLOR_PANE_BG);

		uiDef.put("List.selectionBackground", DACOPAN_COLOR_HIGHLIGHT);
	}


	/**
	 * Creates the main layout. In the basic animation mode this contains the welcome
	 * page in the left pane (which will be replaced when something is animated), and two
	 * panels on the right side. The panels will later hold the UFO panel and the note panel.
	 * 
	 * @return JSplitPane
	 */
	private JSplitPane createMainLayout() {

		// first create the welcome note / MSC display / whatever will appear
		// in the left hand side
		JEditorPane welcomeNote = null;
		// A path starting with "/" is looked up from the root of the classpath, not from
		// MainFrame's package.
		URL url = mainFrame.getClass().getResource("/welcome.html");
		try {
			welcomeNote = new JEditorPane(url);
			welcomeNote.setEditable(false);
			welcomeNote.setOpaque(true);
		} catch (IOException e) {
			System.out.println("The welcome text wasn't found");
		}

		// create the right side panel
		verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
		verticalSplitPane.setDividerSize(DACOPAN_DIVIDER_SIZE);
		// 313 pixels is also the fallback divider position in setUfoPanel and setNotePanel.
		verticalSplitPane.setDividerLocation(313);
		// Extra height is split evenly between the top and bottom components.
		verticalSplitPane.setResizeWeight(0.5);

		// create the thing that holds the welcome note and the right side ui
		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, welcomeNote, verticalSplitPane);
		mainSplitPane.setOneTouchExpandable(true);
		// 510 of the 800-pixel default width goes to the left pane.
		mainSplitPane.setDividerLocation(510);

		return mainSplitPane;
	}

	/**
	 * Creates the tool bar with its buttons.
	 * 
	 * @return JToolBar the toolbar created
	 */
	private JToolBar createToolBar() {

		final JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);

		// add toolbar buttons
		addToolBarButtons(toolBar);

		// prepare the toolbar
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		return toolBar;
	}

	/**
	 * Creates the buttons in the toolbar.
	 * 
	 * @param toolBar toolbar to add the buttons to
	 */
	private void addToolBarButtons(final JToolBar toolBar) {

		// create the file-related buttons

		// load button
		uiControls.loadButton = createButton(mainFrame, DACOPAN_ICON_LOAD, null);
		uiControls.loadButton.setToolTipText(Localization.getString("ui.tooltip_load"));
		uiControls.loadButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				loadFile();
			}
		});
		toolBar.add(uiControls.loadButton);

		// save button
		uiControls.saveButton = createButton(mainFrame, DACOPAN_ICON_SAVE, null);
		uiControls.saveButton.setToolTipText(Localization.getString("ui.tooltip_save"));
		uiControls.saveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.saveAnimationFile(false);
			}
		});
		toolBar.add(uiControls.saveButton);

		toolBar.addSeparator();

		// create animation/playback-related buttons

		// rewind
		uiControls.rewindButton = createButton(mainFrame,
				DACOPAN_ICON_REWIND,
				null);
		uiControls.rewindButton.setToolTipText(Localization.getString("ui.tooltip_rewind"));
		uiControls.rewindButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.rewindAnimation();
			}
		});
		toolBar.add(uiControls.rewindButton);

		// play button
		uiControls.playButton = createButton(mainFrame, DACOPAN_ICON_PLAY, null);
		uiControls.playButton.setToolTipText(Localization.getString("ui.tooltip_play"));
		uiControls.playButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.playAnimation();
			}
		});
		toolBar.add(uiControls.playButton);

		// stop button
		uiControls.stopButton = createButton(mainFrame, DACOPAN_ICON_STOP, null);
		uiControls.stopButton.setToolTipText(Localization.getString("ui.tooltip_stop"));
		uiControls.stopButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.pauseAnimation();
			}
		});
		toolBar.add(uiControls.stopButton);

		// forward
		uiControls.forwardButton = createButton(mainFrame,
				DACOPAN_ICON_FORWARD,
				null);
		uiControls.forwardButton.setToolTipText(Localization.getString("ui.tooltip_forward"));
		uiControls.forwardButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.fastForwardAnimation();
			}
		});
		toolBar.add(uiControls.forwardButton);

		toolBar.addSeparator();

		// step back
		uiControls.stepBackButton = createButton(mainFrame,
				DACOPAN_ICON_STEPBACK,
				null);
		uiControls.stepBackButton.setToolTipText(Localization.getString("ui.tooltip_step_back"));
		uiControls.stepBackButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.stepInAnimation(-1);
			}
		});
		toolBar.add(uiControls.stepBackButton);

		// step forward
		uiControls.stepForwardButton = createButton(mainFrame,
				DACOPAN_ICON_STEPFORWARD,
				null);
		uiControls.stepForwardButton.setToolTipText(Localization.getString("ui.tooltip_step_forward"));
		uiControls.stepForwardButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.stepInAnimation(1);
			}
		});
		toolBar.add(uiControls.stepForwardButton);

		toolBar.addSeparator();

		// Settings button
		uiControls.settingsButton = createButton(mainFrame,
				DACOPAN_ICON_SETTINGS,
				null);
		uiControls.settingsButton.setToolTipText(Localization.getString("ui.tooltip_change_settings"));
		uiControls.settingsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				changeSettings();
			}
		});
		toolBar.add(uiControls.settingsButton);

		toolBar.addSeparator();

		// TSC button
		uiControls.tscButton = createButton(mainFrame,
				DACOPAN_ICON_TSC,
				null);
		uiControls.tscButton.setToolTipText(Localization.getString("ui.tooltip_tsc_button"));
		uiControls.tscButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.setupAnimationModeTSC();
				// TSC has no layers, so the layer buttons leave the toolbar.
				toolBar.remove(uiControls.layerPanel);
			}
		});
		toolBar.add(uiControls.tscButton);

		// MSC button
		uiControls.mscButton = createButton(mainFrame,
				DACOPAN_ICON_MSC,
				null);
		uiControls.mscButton.setToolTipText(Localization.getString("ui.tooltip_msc_button"));
		uiControls.mscButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.continueAnimationModeMSC();
				// Going back to MSC puts the existing layer panel back on the toolbar.
				toolBar.add(uiControls.layerPanel);

			}
		});
		toolBar.add(uiControls.mscButton);

		toolBar.addSeparator();
		toolBar.addSeparator();

		// layer selection
		addLayerButtons(toolBar);
	}

	/**
	 * Adds the layer selection buttons to the given toolbar.
	 * 
	 * @param toolBar added buttons to this
	 */
	private void addLayerButtons(JToolBar toolBar) {

		// no layers in TSC so just return
		if (mainFrame.isInTSCMode()) {

			return;
		}

		// The old layer panel is removed before a new one is built, so repeated refreshes do not
		// pile up duplicate layer buttons on the toolbar.
		if (uiControls.layerPanel != null) {

			toolBar.remove(uiControls.layerPanel);
			uiControls.layerPanel = null;
		}

		uiControls.layerPanel = new JPanel();
		uiControls.layerPanel.setBackground(DACOPAN_COLOR_PANE_BG);

		for (Iterator it = mainFrame.getDataView().getLayers().iterator(); it.hasNext();) {

			Layer layer = (Layer) it.next();
			String name = layer.getName();
			JToggleButton layerButton = new JToggleButton(name);
			layerButton
					.setToolTipText(Localization.getString("ui.tooltip_show_layer",
							layer.getName()));
			layerButton.addActionListener(new LayerButtonActionListener(layer));
			setDefaultButtonFont(layerButton);
			// The current layer may be null, for example before any layer has been chosen, so it
			// is checked before equals.
			if (mainFrame.getCurrentLayer() != null && mainFrame.getCurrentLayer().equals(layer)) {

				layerButton.setSelected(true);
			}
			uiControls.layerPanel.add(layerButton);
		}
		toolBar.add(uiControls.layerPanel);
	}

	/**
	 * Creates the menu bar on top of the main window.
	 * 
	 * @return JMenuBar created
	 */
	private JMenuBar createMenuBar() {

		// The menu bar
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(DACOPAN_COLOR_PANE_BG);

		// file menu
		JMenu menu = createMenu("ui.menu_file");
		menuBar.add(menu);

		// file menu items
		JMenuItem menuItem = createMenuItem("ui.menu_file_open",
				DACOPAN_ICON_LOAD16);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				loadFile();
			}
		});
		menu.add(menuItem);

		uiControls.menuItemSave = createMenuItem("ui.menu_file_save",
				DACOPAN_ICON_SAVE16);
		uiControls.menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		uiControls.menuItemSave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.saveAnimationFile(false);
			}
		});
		menu.add(uiControls.menuItemSave);

		uiControls.menuItemSaveAs = createMenuItem("ui.menu_file_save_as", null);
		uiControls.menuItemSaveAs.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.saveAnimationFile(true);
			}
		});
		menu.add(uiControls.menuItemSaveAs);

		menu.addSeparator();

		menuItem = createMenuItem("ui.menu_file_exit", null);
		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.dispose();
			}
		});
		menu.add(menuItem);

		// animation menu
		menu = createMenu("ui.menu_animation");
		menuBar.add(menu);

		// animation menu items
		uiControls.menuItemPlay = createMenuItem("ui.menu_animation_play",
				DACOPAN_ICON_PLAY16);
		uiControls.menuItemPlay.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.playAnimation();
			}
		});
		menu.add(uiControls.menuItemPlay);

		uiControls.menuItemPause = createMenuItem("ui.menu_animation_pause",
				DACOPAN_ICON_STOP16);
		uiControls.menuItemPause.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.pauseAnimation();
			}
		});
		menu.add(uiControls.menuItemPause);

		uiControls.menuItemRewind = createMenuItem("ui.menu_animation_rewind",
				DACOPAN_ICON_REWIND16);
		uiControls.menuItemRewind.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.rewindAnimation();
			}
		});
		menu.add(uiControls.menuItemRewind);

		uiControls.menuItemForward = createMenuItem("ui.menu_animation_forward",
				DACOPAN_ICON_FORWARD16);
		uiControls.menuItemForward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.fastForwardAnimation();
			}
		});
		menu.add(uiControls.menuItemForward);

		menu.addSeparator();

		uiControls.menuItemStepForward = createMenuItem("ui.menu_animation_step_forward",
				DACOPAN_ICON_STEPFORWARD16);
		uiControls.menuItemStepForward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.stepInAnimation(1);
			}
		});
		menu.add(uiControls.menuItemStepForward);

		uiControls.menuItemStepBackward = createMenuItem("ui.menu_animation_step_backward",
				DACOPAN_ICON_STEPBACK16);
		uiControls.menuItemStepBackward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.stepInAnimation(-1);
			}
		});
		menu.add(uiControls.menuItemStepBackward);

		menu.addSeparator();
		// The group keeps the scenario and explore items mutually exclusive. Explore is selected
		// last, so it ends up as the selected one.
		ButtonGroup bg = new ButtonGroup();
		uiControls.menuItemScenarioMode = createRadioButtonMenuItem("ui.mode_scenario", true);
		uiControls.menuItemScenarioMode.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (!mainFrame.isInScenarioMode()) {
					// scenario mode
					mainFrame.setAnimatorMode(2);
					uiControls.tscButton.setEnabled(false);
				}
			}
		});
		// Both mode items start disabled. refreshControlActivations enables them once a file is
		// loaded.
		uiControls.menuItemScenarioMode.setEnabled(false);
		bg.add(uiControls.menuItemScenarioMode);
		menu.add(uiControls.menuItemScenarioMode);

		uiControls.menuItemExploreMode = createRadioButtonMenuItem("ui.mode_explore", false);
		uiControls.menuItemExploreMode.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (!mainFrame.isInExploreMode()) {
					// explore mode
					mainFrame.setAnimatorMode(1);
				}

			}
		});
		uiControls.menuItemExploreMode.setEnabled(false);
		uiControls.menuItemExploreMode.setSelected(true);
		bg.add(uiControls.menuItemExploreMode);
		menu.add(uiControls.menuItemExploreMode);

		// layer menu
		uiControls.menuSelectLayer = createMenu("ui.menu_layer");
		menuBar.add(uiControls.menuSelectLayer);

		// Settings-menu
		menu = createMenu("ui.menu_settings");
		menu.setBackground(DACOPAN_COLOR_PANE_BG);
		menu.setFont(DACOPAN_FONT_MENU);
		menuBar.add(menu);

		// settings menu items
		uiControls.menuItemSettings = createMenuItem("ui.menu_settings_settings",
				DACOPAN_ICON_SETTINGS16);
		uiControls.menuItemSettings.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				changeSettings();
			}
		});
		menu.add(uiControls.menuItemSettings);

		menu.addSeparator();

		uiControls.menuItemMSCSettigs = createMenuItem("ui.menu_settings_MSC", null);
		uiControls.menuItemMSCSettigs.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// MSC settings
				changeSettingsMode(SettingsDialog.MODE_MSC);
			}
		});
		menu.add(uiControls.menuItemMSCSettigs);

		uiControls.menuItemTSCSettings = createMenuItem("ui.menu_settings_TSC", null);
		uiControls.menuItemTSCSettings.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// TSC settings
				changeSettingsMode(SettingsDialog.MODE_TSC);
			}
		});
		menu.add(uiControls.menuItemTSCSettings);

		uiControls.menuItemGeneralSettings = createMenuItem("ui.menu_settings_general", null);
		uiControls.menuItemGeneralSettings.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// general settings
				changeSettingsMode(SettingsDialog.MODE_GENERAL);
			}
		});
		menu.add(uiControls.menuItemGeneralSettings);


		uiControls.menuItemSaveAllSettings = createMenuItem("ui.menu_settings_save", null);
		uiControls.menuItemSaveAllSettings.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				mainFrame.saveAllSettings();
			}
		});
		menu.add(uiControls.menuItemSaveAllSettings);

		menu.addSeparator();

		JMenu languageMenu = createMenu("ui.menu_language");
		languageMenu.setBackground(DACOPAN_COLOR_PANE_BG);
		languageMenu.setFont(DACOPAN_FONT_MENU);
		ButtonGroup languageButtons = new ButtonGroup();
		for (final Iterator i = Localization.getAvailableLanguages().iterator(); i.hasNext();) {

			// lang is final because the listener below captures it.
			final Localization.Language lang = (Localization.Language) i.next();
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(lang.getName());
			// Only the item for the current language starts selected. The ButtonGroup keeps it
			// that way when the user picks another one.
			item.setSelected(Localization.getCurrentLanguage().equals(lang));
			setMenuLooks(item);

			languageMenu.add(item);
			languageButtons.add(item);
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					Localization.setCurrentLanguage(lang);
					// Strings are read when components are created, so the whole UI is rebuilt to
					// show the new language.
					recreateUI();
				}
			});
		}
		menu.add(languageMenu);


		// help menu
		JMenu helpMenu = createMenu("ui.menu_help");
		menuBar.add(helpMenu);

		JMenuItem helpMenuItem = createMenuItem("ui.menu_help_contents", null);
		helpMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				showHelp(HELP_MODE_USER_MANUAL);
			}
		});
		helpMenu.add(helpMenuItem);

		JMenuItem faqMenuItem = createMenuItem("ui.menu_faq", null);
		faqMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				showHelp(HELP_MODE_FAQ);
			}
		});
		helpMenu.add(faqMenuItem);


		helpMenuItem = createMenuItem("ui.menu_help_about", null);
		helpMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				showAboutBox();
			}
		});
		helpMenu.add(helpMenuItem);

		return menuBar;
	}


	/**
	 * Shows a dialog with help content.
	 *
	 * @param mode help mode
	 */
	protected void showHelp(int mode) {

		final JDialog helpDialog = new JDialog();
		helpDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		URL url = null;
		String manualFileName = null;

		// Any mode other than HELP_MODE_USER_MANUAL shows the FAQ.
		if (mode == HELP_MODE_USER_MANUAL) {

			manualFileName = "/help/man_animator.html";

		} else {

			manualFileName = "/help/man_faq.html";
		}


		try {

			url = mainFrame.getClass().getResource(manualFileName);
			JEditorPane welcomeNote = new JEditorPane(url);
			welcomeNote.setEditable(false);
			welcomeNote.addHyperlinkListener(new HyperlinkListener() {

				public void hyperlinkUpdate(HyperlinkEvent e) {

					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						JEditorPane pane = (JEditorPane) e.getSource();
						// A link that targets a frame is passed to the HTMLDocument, so only that
						// frame changes. Any other link replaces the whole page in the pane.
						if (e instanceof HTMLFrameHyperlinkEvent) {
							HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
							HTMLDocument doc = (HTMLDocument) pane.getDocument();
							doc.processHTMLFrameHyperlinkEvent(evt);
						} else {
							try {
								pane.setPage(e.getURL());
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				}
			});
			JScrollPane scrollPane = new JScrollPane(welcomeNote);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			helpDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);

		} catch (IOException e) {

			// do nothing
		}

		String title = Localization.getString("dialog.help.title");
		helpDialog.setTitle(title);
		// The size set next overrides the packed size. The dialog always opens at 900x700 pixels.
		helpDialog.pack();
		helpDialog.setSize(HELP_DIALOG_WIDTH, HELP_DIALOG_HEIGHT);
		helpDialog.setLocationRelativeTo(mainFrame);
		helpDialog.setVisible(true);
	}

	/** 
	 * Gets an ImageIcon from the given path.
	 *
	 * @param frame - where the image icon is got
	 * @param path - is the name of the icon file
	 * @return ImageIcon if found, null otherwise
	 */
	private ImageIcon getImageIcon(final JFrame frame, final String path) {

		// A missing resource returns null. setIcon then leaves the menu item without an icon.
		URL imgURL = frame.getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			return null;
		}
	}

	/**
	 * Creates a menu item.
	 * @param textKey localization key for menu item caption
	 * @param icon icon for the menu
	 * @return JMenuItem created menu item
	 */
	private JMenuItem createMenuItem(final String textKey, final String icon) {

		JMenuItem menuItem = new JMenuItem();

		Localization.localizeMenuItem(menuItem, textKey);

		setMenuLooks(menuItem);

		if (icon != null) {

			menuItem.setIcon(getImageIcon(mainFrame, icon));
		}

		return menuItem;
	}

	/**
	 * Creates a menu.
	 * @param textKey localization key for menu caption
	 * @return JMenu created menu
	 */
	private JMenu createMenu(String textKey) {

		JMenu menu = new JMenu();
		Localization.localizeMenuItem(menu, textKey);
		setMenuLooks(menu);

		return menu;
	}

	/**
	 * Creates a radio button menu item.
	 * @param textKey localization key for caption
	 * @param selected boolean initial selected state
	 * @return JRadioButtonMenuItem created
	 */
	private JRadioButtonMenuItem createRadioButtonMenuItem(String textKey, boolean selected) {
		JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
		menuItem.setSelected(selected);

		Localization.localizeMenuItem(menuItem, textKey);

		setMenuLooks(menuItem);

		return menuItem;
	}

	private void setMenuLooks(JMenuItem menuItem) {
		menuItem.setBackground(DACOPAN_COLOR_PANE_BG);
		menuItem.setFont(DACOPAN_FONT_MENU);
	}

	/** 
	 * Creates a single button.
	 * @param frame JFrame to have the button at
	 * @param iconPath String icon path
	 * @param text String button text
	 * @return JButton created button
	 * @throws IllegalArgumentException if neither icon nor text is given
	 */
	private JButton createButton(final JFrame frame, final String iconPath, final String text)
			throws IllegalArgumentException {

		JButton button;

		if (iconPath != null) {

			// An icon was given. Create an icon button

			URL imgURL = frame.getClass().getResource(iconPath);
			if (text != null) {

				button = new JButton(text, new ImageIcon(imgURL));
				// When a button has both an icon and text, the text sits to the right of the icon
				// and is centred vertically.
				button.setVerticalTextPosition(SwingConstants.CENTER);
				button.setHorizontalTextPosition(SwingConstants.RIGHT);

			} else {

				button = new JButton(new ImageIcon(imgURL));
			}

		} else {

			// No icon. Make a text button
			if (text != null) {
				button = new JButton(text);
				// Only text-only buttons get the button font. Icon buttons keep the look-and-feel
				// font.
				button.setFont(DACOPAN_FONT_BUTTON);

			} else {

				// No icon, no text.. don't know what to do
				throw new IllegalArgumentException("Buttons need text or image!");
			}
		}

		button.setBackground(DACOPAN_COLOR_PANE_BG);
		return button;
	}

	/**
	 * Creates a dialog for about box with the program license text.
	 */
	private void showAboutBox() {

		JPanel aboutPanel = new JPanel(new BorderLayout());
		aboutPanel.setBackground(new Color(177, 177, 177));

		final URL logoURL = MainFrame.class.getResource(DACOPAN_ICON_LOGO);

		if (logoURL == null) {

			System.err.println("Resource not found");

		} else {

			JLabel logoLabel = new JLabel(new ImageIcon(logoURL));
			aboutPanel.add(logoLabel, BorderLayout.NORTH);
		}

		JTextArea aboutText = new JTextArea(Localization.getString("ui.about_text"));
		aboutText.setLineWrap(true);
		aboutText.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(aboutText);
		aboutPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel licencePanel = new JPanel(new BorderLayout());
		JTextArea licenceText = new JTextArea();
		String license =
				readString(mainFrame.getClass().getResourceAsStream(
						DACOPAN_LICENSE_RESOURCE));

		licenceText.setText(license);
		licenceText.setLineWrap(true);
		licenceText.setWrapStyleWord(true);
		licenceText.setEditable(false);
		JScrollPane licenceScrollPane = new JScrollPane(licenceText);
		licencePanel.add(licenceScrollPane, BorderLayout.CENTER);

		JTabbedPane tabs = new JTabbedPane();
		tabs.setAutoscrolls(true);
		tabs.add(aboutPanel);
		tabs.add(licenceScrollPane);
		// Titles are set by index, so they depend on the order of the two tabs.add calls above:
		// About first, license second.
		tabs.setTitleAt(0, Localization.getString("ui.about_about"));
		tabs.setTitleAt(1, Localization.getString("ui.about_license"));

		final JDialog aboutDialog = new JDialog(mainFrame);
		aboutDialog.getContentPane().add(tabs, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			// The dialog is kept in a field of the listener. OK disposes it; the next About builds
			// a new one.
			JDialog dlg = aboutDialog;

			public void actionPerformed(ActionEvent evt) {

				dlg.dispose();
			}
		});
		buttonPanel.add(okButton);
		aboutDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The size must be set before centring, because centerWindow uses the current size.
		aboutDialog.setSize(600, 400);
		aboutDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		aboutDialog.setTitle(Localization.getString("ui.menu_help_about"));
		centerWindow(aboutDialog);
		aboutDialog.setVisible(true);
	}

	private String readString(InputStream in) {
		try {
			// The reader uses the platform default charset. The loop reads up to 4096 characters
			// at a time until read returns -1.
			InputStreamReader reader = new InputStreamReader(in);
			StringBuffer buffer = new StringBuffer();
			char[] buf = new char[4096];
			int r;
			while ((r = reader.read(buf)) != -1) {
				buffer.append(buf, 0, r);
			}
			reader.close();
			return buffer.toString();
		} catch (IOException ex) {
			// A read failure becomes an unchecked exception, so callers such as showAboutBox do
			// not have to handle it.
			throw new RuntimeException("Couldn't read resource", ex);
		}
	}

	/**
	 * Rebuilds the ToolBar.
	 *
	 * Called when there is a possibility that the reason for rebuilding is
	 * to use different buttons. (case e.g. TSC in toolbar)
	 */
	private void refreshToolBar() {

		// In TSC mode no layer buttons are added. The toolbar is only repainted.
		if (!mainFrame.isInTSCMode()) {

			addLayerButtons(toolBar);
		}

		toolBar.repaint();
	}

	/** 
	 * Updates the title bar text according to filename and whether it has
	 * been modified or not.
	 */
	private void refreshTitleBar() {

		String title = Localization.getString("ui.frame_title");

		FileInformation info = mainFrame.getFileInformation();
		// Example: the title key followed by the separator key and "demo.pef", with the modified
		// marker added only while there are unsaved changes.
		if (info.isLoaded()) {
			title += Localization.getString("ui.frame_title_separator") + info.getFile().getName();

			if (info.isModified()) {
				title += Localization.getString("ui.frame_title_modified");
			}
		}

		mainFrame.setTitle(title);

	}

	/**
	 * Updates the layer menu. Creates the menu items.
	 */
	private void refreshLayerMenu() {

		menuBar.getSubElements();

		uiControls.menuSelectLayer.removeAll();
		// A new group for each refresh, because removeAll has discarded the old items and only one
		// layer item may be selected.
		ButtonGroup buttons = new ButtonGroup();

		JRadioButtonMenuItem actualLayerItem = null;


		for (Iterator it = mainFrame.getDataView().getLayers().iterator(); it.hasNext();) {
			Layer layer = (Layer) it.next();
			String name = layer.getName();
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
			item.setBackground(DACOPAN_COLOR_PANE_BG);
			item.setFont(DACOPAN_FONT_MENU);
			item.addActionListener(new LayerButtonActionListener(layer));
			if (layer == mainFrame.getCurrentLayer()) {

				item.setSelected(true);
			}
			buttons.add(item);
			uiControls.menuSelectLayer.add(item);
		}
	}

	/**
	 * Refreshes the activation states of controls.
	 */
	private void refreshControlActivations() {

		FileInformation fileInformation = mainFrame.getFileInformation();

		// only if the file is loaded can any action control be active
		if (!fileInformation.isLoaded()) {

			setControlsEnabledAnimationControl(false);

			setControlsEnabledSave(false);
			setControlsEnabledSaveAs(false);

			setControlsEnabledAnimatorMode(false);
			setControlsEnabledTSC(false);
			setControlsEnabledMSC(false);

		} else {

			// Save As needs only a loaded file. Plain Save (below) also needs unsaved changes.
			setControlsEnabledSaveAs(true);

			// In ENC mode only the playback group is switched off. The animator mode, MSC and TSC
			// controls keep whatever state they already had.
			if (mainFrame.isInENCMode()) {
				//animator OFF

				setControlsEnabledAnimationControl(false);

			} else {

				// Everything is switched on first and then narrowed down by the current mode and
				// play state. Later calls override earlier ones, so keep this order.
				setControlsEnabledAnimationControl(true);
				setControlsEnabledAnimatorMode(true);
				setControlsEnabledMSC(true);
				setControlsEnabledTSC(true);

				if (mainFrame.isInMSCMode()) {
					//MSC OFF
					setControlsEnabledMSC(false);

					// In MSC mode the TSC button is available only outside scenario mode. This
					// matches the scenario menu action, which also disables it.
					if (mainFrame.isInScenarioMode()) {
						uiControls.tscButton.setEnabled(false);
					} else {
						uiControls.tscButton.setEnabled(true);
					}

				} else if (mainFrame.isInTSCMode()) {
					//TSC OFF

					setControlsEnabledTSC(false);

				}


				// While the animation runs, the user can only pause it. Play, stepping, rewind,
				// fast forward, layer choice and settings stay off until it is paused.
				if (mainFrame.isPaused()) {

					// paused: pause OFF
					setControlsEnabledPause(false);
				} else {
					// running: play and navigation OFF
					setControlsEnabledPlay(false);

					setControlsEnabledStepBack(false);
					setControlsEnabledStepForward(false);
					setControlsEnabledLayerSelection(false);
					setControlsEnabledRewind(false);
					setControlsEnabledFastForward(false);
					setControlsEnabledSettings(false);
				}
			}

			if (fileInformation.isLoaded() && fileInformation.isModified()) {
				setControlsEnabledSave(true);
			} else {
				setControlsEnabledSave(false);
			}
		}

	}

	/**
	 * Lets the user choose a file and calls <code>MainFrame.loadAnimationFile()</code>
	 * with it.
	 */
	private void loadFile() {

		try {
			// open the file dialog
			JFileChooser fileChooser = MainFrame.getFileChooser();
			fileChooser.setForeground(DACOPAN_COLOR_PANE_BG);

			// pef filter
			fileChooser.addChoosableFileFilter(new DaCoPAnFileFilter(
					"pef",
					Localization.getString("ui.filetype_pef")));

			// animation sequence filter
			fileChooser.addChoosableFileFilter(new DaCoPAnFileFilter(
					"sce",
					Localization.getString("ui.filetype_animseq")));

			// "all supported files" filter
			DaCoPAnFileFilter allFilter = new DaCoPAnFileFilter(
					"pef",
					Localization.getString("ui.filetype_all"));
			allFilter.addExtension("sce");
			fileChooser.addChoosableFileFilter(allFilter);

			// The file is loaded only when the user approves. Cancel does nothing.
			if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
				File loadedFile = fileChooser.getSelectedFile();

				// now load the file
				mainFrame.loadAnimationFile(loadedFile);
			}
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(mainFrame,
					Localization.getString("mainframe.title_loading_pef_failed"),
					Localization.getString("ui.title_error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void changeSettings() {

		// The animation is paused before the dialog opens, so it does not keep running while
		// settings change.
		mainFrame.pauseAnimation();

		// No settings means no file is loaded. The user gets an error and no dialog opens.
		if (mainFrame.getSettings() == null) {
			JOptionPane.showMessageDialog(mainFrame,
					Localization.getString("ui.msg_no_file_loaded"),
					Localization.getString("ui.title_error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}


		settingsDialog = new SettingsDialog(mainFrame,
				Localization.getString("ui.title_change_settings"),
				true);
		settingsDialog.setLocationRelativeTo(mainFrame);
		settingsDialog.setVisible(true);
	}

	protected void changeSettingsMode(int mode) {

		// Same steps as changeSettings, but the dialog opens on the section given by mode: 0 MSC,
		// 1 TSC, 2 general.
		mainFrame.pauseAnimation();

		if (mainFrame.getSettings() == null) {
			JOptionPane.showMessageDialog(mainFrame,
					Localization.getString("ui.msg_no_file_loaded"),
					Localization.getString("ui.title_error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}


		settingsDialog = new SettingsDialog(mainFrame,
				Localization.getString("ui.title_change_settings"),
				true,
				mode);
		settingsDialog.setLocationRelativeTo(mainFrame);
		settingsDialog.setVisible(true);
	}

	/** Sets the given component on top of the right hand side of the
	 * split pane.
	 * 
	 * @param	UFOPanel The component that will be added to the top of the right side */
	public void setUfoPanel(JComponent UFOPanel) {

		// Both divider positions are read before the top component is swapped and written back
		// afterwards, so putting in a new panel does not move either divider.
		int divLoc = verticalSplitPane.getDividerLocation();
		int hDivLoc = mainSplitPane.getDividerLocation();

		// fall back to 313 if the divider would cut the component below its minimum height
		if (divLoc < (int) UFOPanel.getMinimumSize().getHeight()) {

			divLoc = 313;
		}

		verticalSplitPane.setTopComponent(UFOPanel);
		verticalSplitPane.setDividerLocation(divLoc);
		mainSplitPane.setDividerLocation(hDivLoc);

		// The parameter has the same name as the type. Before instanceof it is the variable; after
		// instanceof and in the cast it is the type. Only a real UFOPanel gets its buttons
		// updated.
		if (UFOPanel instanceof UFOPanel) {
			((UFOPanel) UFOPanel).updateButtons();
		}
	}

	/** Sets the <code>notePanel</code> visible in the bottom of the right hand
	 * side of the split pane.
	 * 
	 * @param	notePanel The component that will be added to the bottom
	 * 			of the right hand side.
	 */
	public void setNotePanel(JComponent notePanel) {

		// Same rule as setUfoPanel. The divider position survives the swap unless it would cut the
		// new note panel below its minimum height, in which case it goes back to 313.
		int loc = verticalSplitPane.getDividerLocation();

		// fall back to 313 if the divider would cut the component below its minimum height
		if (verticalSplitPane.getHeight() - loc - verticalSplitPane.getDividerSize()
				< (int) notePanel.getMinimumSize().getHeight()) {

			loc = 313;
		}

		verticalSplitPane.setBottomComponent(notePanel);
		verticalSplitPane.setDividerLocation(loc);
	}

	/**
	 * Sets the <code>msgPanel</code> visible in the left hand side in the
	 * split pane.
	 * 
	 * @param	msgPanel The component that will be added
	 * 			to the left hand side. */
	public void setMainPanel(JComponent msgPanel) {

		// Swapping the left component keeps the horizontal divider where the user left it.
		int loc = mainSplitPane.getDividerLocation();
		mainSplitPane.setLeftComponent(msgPanel);
		mainSplitPane.setDividerLocation(loc);
	}

	/**
	 * Sets the time panel component.
	 *
	 * @param panel time panel to use.
	 */
	public void setTimePanel(AbstractAnimationPanel panel) {

		statusBar.setTimePanel(panel);
	}

	/**
	 * Decides which radiobutton / menu item to be selected. The input int
	 * can be current animator mode or any other value if none is selected.
	 * 
	 * @param animatorMode Int that contains information on the current animator mode.
	 */
	public void setAnimatorModeInfo(int animatorMode) {

		// set the correct radio button
		if (animatorMode == 1) {
			// Explore
			uiControls.menuItemScenarioMode.setSelected(false);
			uiControls.menuItemExploreMode.setSelected(true);

		} else if (animatorMode == 2) {
			// Scenario
			uiControls.menuItemScenarioMode.setSelected(true);
			uiControls.menuItemExploreMode.setSelected(false);

		} else {
			// other values deselect the buttons; their group only lets that happen through it
			uiControls.menuItemScenarioMode.getModel().getGroup().clearSelection();
		}

		// set the information to the status bar label
		statusBar.setStateMode(animatorMode);
	}

	public void setControlsEnabledAnimatorMode(boolean enabled) {

		uiControls.menuItemExploreMode.setEnabled(enabled);
		uiControls.menuItemScenarioMode.setEnabled(enabled);
	}

	public void setControlsEnabledSettings(boolean enabled) {

		uiControls.settingsButton.setEnabled(enabled);
		uiControls.menuItemSettings.setEnabled(enabled);
		uiControls.menuItemGeneralSettings.setEnabled(enabled);
		uiControls.menuItemMSCSettigs.setEnabled(enabled);
		uiControls.menuItemTSCSettings.setEnabled(enabled);
		uiControls.menuItemSaveAllSettings.setEnabled(enabled);
	}

	public void setControlsEnabledPlayAndPause(boolean enabled) {

		setControlsEnabledPlay(enabled);
		// Play and pause are always set to opposite states. Enabling play disables pause, and
		// disabling play enables pause.
		if (enabled) {
			setControlsEnabledPause(false);
		} else {
			setControlsEnabledPause(true);
		}

	}

	public void setControlsEnabledPlay(boolean enabled) {

		uiControls.playButton.setEnabled(enabled);
		uiControls.menuItemPlay.setEnabled(enabled);
	}

	public void setControlsEnabledPause(boolean enabled) {

		uiControls.stopButton.setEnabled(enabled);
		uiControls.menuItemPause.setEnabled(enabled);
	}

	public void setControlsEnabledLayerSelection(boolean enabled) {

		// Disabling the panel alone does not disable its children, so each layer button is
		// switched as well.
		uiControls.layerPanel.setEnabled(enabled);
		Component[] buttons = uiControls.layerPanel.getComponents();
		for (int i = 0; i < uiControls.layerPanel.getComponentCount(); i++) {

			buttons[i].setEnabled(enabled);
		}

		uiControls.menuSelectLayer.setEnabled(enabled);
	}

	public void setControlsEnabledStepBack(boolean enabled) {

		uiControls.stepBackButton.setEnabled(enabled);
		uiControls.menuItemStepBackward.setEnabled(enabled);
	}

	public void setControlsEnabledStepForward(boolean enabled) {

		uiControls.stepForwardButton.setEnabled(enabled);
		uiControls.menuItemStepForward.setEnabled(enabled);
	}

	public void setControlsEnabledRewind(boolean enabled) {

		uiControls.rewindButton.setEnabled(enabled);
		uiControls.menuItemRewind.setEnabled(enabled);
	}

	public void setControlsEnabledFastForward(boolean enabled) {

		uiControls.forwardButton.setEnabled(enabled);
		uiControls.menuItemForward.setEnabled(enabled);
	}


	public void setControlsEnabledSave(boolean enabled) {

		uiControls.saveButton.setEnabled(enabled);
		uiControls.menuItemSave.setEnabled(enabled);
	}

	public void setControlsEnabledSaveAs(boolean enabled) {

		uiControls.menuItemSaveAs.setEnabled(enabled);
	}

	public void setControlsEnabledMSC(boolean enabled) {
		uiControls.mscButton.setEnabled(enabled);
	}

	public void setControlsEnabledTSC(boolean enabled) {

		uiControls.tscButton.setEnabled(enabled);
		// The TSC switch also covers the scenario mode item and the layer menu, so they follow the
		// TSC button.
		uiControls.menuItemScenarioMode.setEnabled(enabled);
		uiControls.menuSelectLayer.setEnabled(enabled);

	}

	public void setControlsEnabledAnimationControl(boolean enabled) {

		// This includes the animator mode items, layer selection and settings, not just the
		// playback buttons.
		setControlsEnabledRewind(enabled);
		setControlsEnabledFastForward(enabled);
		setControlsEnabledAnimatorMode(enabled);
		setControlsEnabledLayerSelection(enabled);
		setControlsEnabledSettings(enabled);
		setControlsEnabledPlay(enabled);
		setControlsEnabledPause(enabled);
		setControlsEnabledStepBack(enabled);
		setControlsEnabledStepForward(enabled);
	}


	/**
	 * Refreshes all window controls (tool bar buttons, menu items, main split pane,
	 * status bar, tool bar).
	 */
	public void refresh() {

		refreshTitleBar();
		refreshToolBar();
		refreshControlActivations();
		refreshSelections();

		// The button to restore the scenario dialog appears only in scenario mode while that
		// dialog is closed.
		if (!mainFrame.isAnimationSequenceDialogActive() && mainFrame.isInScenarioMode()) {
			statusBar.setRestoreScenarioDialogButton(true);
		} else {
			statusBar.setRestoreScenarioDialogButton(false);
		}

		statusBar.repaint();

		mainSplitPane.getLeftComponent().repaint();
		mainSplitPane.getRightComponent().repaint();

		// updateUI re-applies the current UIManager defaults to the toolbar. Rollover is switched
		// on again afterwards.
		toolBar.updateUI();
		toolBar.setRollover(true);

	}

	/**
	 * Refreshes the selection in radio buttons and menu items.
	 */
	private void refreshSelections() {

		setAnimatorModeInfo(mainFrame.getMode());
		refreshLayerMenu();
	}

	protected void recreateUI() {

		// The animation is paused and its current time saved before anything is rebuilt. The time
		// is written back at the end, so a language change keeps the animation's position. With no
		// time state nothing is paused or restored, and the 0.0 default is never used.
		AnimationTimeState state = mainFrame.getAnimationTimeState();
		float nowTime = 0.0f;
		if (state != null) {

			state.pause();
			nowTime = state.getNowTime();
		}

		// The menu bar, toolbar and status bar are all created again because their captions and
		// tooltips are looked up from Localization only when they are built.
		menuBar = createMenuBar();
		mainFrame.setJMenuBar(menuBar);

		refreshTitleBar();

		Container contentPane = mainFrame.getContentPane();
		// The old toolbar is taken out of the content pane before the new one goes into the NORTH
		// slot.
		contentPane.remove(toolBar);
		toolBar = createToolBar();
		toolBar.setBackground(DACOPAN_COLOR_PANE_BG);
		contentPane.add(toolBar, BorderLayout.NORTH);

		if (statusBar != null) {
			mainFrame.getContentPane().remove(statusBar);
		}
		statusBar = new StatusBar(mainFrame);
		mainFrame.getContentPane().add(statusBar, BorderLayout.SOUTH);

		// The current animation mode is set up again so its panels pick up the new language. It
		// runs before the time is restored.
		if (mainFrame.isInENCMode()) {

			mainFrame.setupAnimationModeENC(mainFrame.getCurrentENCUnit());

		} else if (mainFrame.isInMSCMode()) {

			mainFrame.setupAnimationModeMSC(mainFrame.getCurrentMSCSettings(), false);

		} else if (mainFrame.isInTSCMode()) {

			mainFrame.setupAnimationModeTSC();
		}

		if (mainFrame.isInScenarioMode()) {
			mainFrame.refreshScenarioSettings();
		}

		if (state != null) {
			state.setNowTime(nowTime);
		}

		// refresh comes last, so enabled states, selections and the title match the rebuilt
		// controls.
		refresh();
	}

	/**
	 * Sets the default button font.
	 * @param component where Font is set
	 */
	public static void setDefaultButtonFont(Component component) {
		component.setFont(DACOPAN_FONT_BUTTON);
	}

	/*
	 * LISTENERS FOR BUTTONS
	 */

	private class LayerButtonActionListener implements ActionListener {

		private Layer targetLayer;

		public LayerButtonActionListener(Layer layer) {

			targetLayer = layer;
		}

		/**
		 * Each button or menu item switches to the layer it was built for.
		 */
		public void actionPerformed(ActionEvent evt) {

			mainFrame.changeLayer(targetLayer);
		}
	}

	/**
	 * Holds references to toolbar buttons and menu items which exist
	 * at all times.
	 */
	private class UIControls {

		JButton saveButton;
		JButton loadButton;
		JButton rewindButton;
		JButton forwardButton;
		JButton stepBackButton;
		JButton stepForwardButton;
		JButton settingsButton;
		JButton stopButton;
		JButton playButton;
        JButton mscButton;
        JButton tscButton;
        JPanel layerPanel;

		JRadioButtonMenuItem menuItemExploreMode;
		JRadioButtonMenuItem menuItemScenarioMode;

		JMenuItem menuItemSave;
		JMenuItem menuItemSaveAs;
        JMenuItem menuItemPlay;
		JMenuItem menuItemPause;
		JMenuItem menuItemRewind;
		JMenuItem menuItemForward;
		JMenuItem menuItemStepForward;
		JMenuItem menuItemStepBackward;

		JMenu menuSelectLayer;
		JMenuItem menuItemSettings;
		JMenuItem menuItemGeneralSettings;
		JMenuItem menuItemMSCSettigs;
		JMenuItem menuItemTSCSettings;
		JMenuItem menuItemSaveAllSettings;
	}

	private static final String DACOPAN_ICON_LANG =
			"/toolbarButtonGraphics/navigation/Home16.gif";

	// Settings symbols in the toolbar
	private static final String DACOPAN_ICON_SETTINGS =
			"/toolbarButtonGraphics/general/Preferences24.gif";
	private static final String DACOPAN_ICON_SETTINGS16 =
			"/toolbarButtonGraphics/general/Preferences16.gif";

	// Load/save symbols in the toolbar
	private static final String DACOPAN_ICON_LOAD =
			"/toolbarButtonGraphics/general/Open24.gif";
	private static final String DACOPAN_ICON_LOAD16 =
			"/toolbarButtonGraphics/general/Open16.gif";
	private static final String DACOPAN_ICON_SAVE =
			"/toolbarButtonGraphics/general/Save24.gif";
	private static final String DACOPAN_ICON_SAVE16 =
			"/toolbarButtonGraphics/general/Save16.gif";

	private static final String DACOPAN_ICON_LOGO = "/logo-header.jpg";

	// Media symbols in the toolbar
	private static final String DACOPAN_ICON_STEPFORWARD =
			"/toolbarButtonGraphics/media/StepForward24.gif";
	private static final String DACOPAN_ICON_STEPBACK =
			"/toolbarButtonGraphics/media/StepBack24.gif";
	private static final String DACOPAN_ICON_FORWARD =
			"/toolbarButtonGraphics/media/FastForward24.gif";
	private static final String DACOPAN_ICON_STOP =
			"/toolbarButtonGraphics/media/Pause24.gif";
	private static final String DACOPAN_ICON_PLAY =
			"/toolbarButtonGraphics/media/Play24.gif";
	private static final String DACOPAN_ICON_REWIND =
			"/toolbarButtonGraphics/media/Rewind24.gif";
	private static final String DACOPAN_ICON_STEPFORWARD16 =
			"/toolbarButtonGraphics/media/StepForward16.gif";
	private static final String DACOPAN_ICON_STEPBACK16 =
			"/toolbarButtonGraphics/media/StepBack16.gif";
	private static final String DACOPAN_ICON_FORWARD16 =
			"/toolbarButtonGraphics/media/FastForward16.gif";
	private static final String DACOPAN_ICON_STOP16 =
			"/toolbarButtonGraphics/media/Pause16.gif";
	private static final String DACOPAN_ICON_PLAY16 =
			"/toolbarButtonGraphics/media/Play16.gif";
	private static final String DACOPAN_ICON_REWIND16 =
			"/toolbarButtonGraphics/media/Rewind16.gif";
	private static final String DACOPAN_ICON_TIPS16 =
			"/toolbarButtonGraphics/general/TipOfTheDay16.gif";

	// Mode Symbols in the toolbar
	private static final String DACOPAN_ICON_TSC =
			"/toolbarButtonGraphics/media/test1.png";
	private static final String DACOPAN_ICON_MSC =
			"/toolbarButtonGraphics/media/test2.png";

	/** The window text color for active caption lines. */
	public static final Color DACOPAN_COLOR_ACTIVE_CAPTION_TEXT = new Color(255, 255, 255);
	/** The window text color for inactive caption lines. */
	public static final Color DACOPAN_COLOR_INACTIVE_CAPTION_TEXT = new Color(0, 0, 0);

	/** The background color for active caption lines. */
	public static final Color DACOPAN_COLOR_ACTIVE_CAPTION_BG = new Color(50, 70, 160);
	/** The background color for inactive caption lines. */
	public static final Color DACOPAN_COLOR_INACTIVE_CAPTION_BG = new Color(128, 128, 128);

	/** The window color for highlighting (such as 3D light sources). */
	public static final Color DACOPAN_COLOR_HIGHLIGHT = new Color(160, 160, 160);
	/** The window color for highlighting (such as 3D light sources). */
	public static final Color DACOPAN_COLOR_LTHIGHLIGHT = new Color(230, 230, 230);
	/** The window color for the dark (shadowed) edge of a 3D look. */
	public static final Color DACOPAN_COLOR_DKHIGHLIGHT = new Color(74, 74, 74);

	public static final Color DACOPAN_COLOR_MAIN_PANE_BG = new Color(50, 70, 160);

	// Main color symbols in the program
	/** The background color for panes. */
	public static final Color DACOPAN_COLOR_PANE_BG = new Color(196, 196, 196);
    /**
     * This is used as the language menu background.
     */
    public static final Color DACOPAN_COLOR_PANE_TEXT = new Color(0, 0, 0);

	/** The window color for the window in general. */
	public static final Color DACOPAN_COLOR_WINDOW = new Color(196, 196, 196);
	/**
	 * This is read as text in the About box's license tab.
	 */
	private static final String DACOPAN_LICENSE_RESOURCE = "/dacopan-license.txt";


}
