/*
 * Builds a settings panel that ties each drawn TSC element to a check-box, and most elements to a
 * small color button, all backed by the SettingsTSC object passed in. The constructor stores the
 * settings and the parent dialog. Then initComponents lays out two bordered groups, calls
 * initButtons to copy the current colors and flags into the widgets, and only afterwards attaches
 * the item listeners, so that the initial setSelected calls do not write back into the settings.
 * Clicking a color button runs actionPerformed, which opens the modal ColorPalette dialog. That
 * dialog leaves its result in the shared chosenColor field, and the handler then paints the result
 * on the button and stores it under the matching color key. Each change is written to SettingsTSC
 * as soon as it happens.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * TSC Element panel.
 * <p>
 * 
 * This panel controls the elements displayed and highlighted on the TSC.
 * Each element can be controlled via a simple check-box (whether the element is visible/highlighted/whatever or not) and via a button (selection of the element's color).
 *
 */
public class SettingsPanelTSCElements extends JPanel implements ActionListener {	
	
	// The color picked in the color palette
	private Color chosenColor;
	
	// Reference to the settings containing the TSC settings
	private SettingsTSC auxSettingsTSC;
	
	// Reference to the parent
	private Dialog owner;
		
	// Elements for color selection	
	private JButton buttonAdvertizedWindow;
	/**
	 * Each color button shows its color as its background, set in initButtons and again after each
	 * pick. actionPerformed tells the buttons apart by reference, so any button added to this list
	 * also needs a branch there and a line in initButtons.
	 */
	private JButton buttonConnectingLine;
	private JButton buttonDelayLine;
	private JButton buttonGrid;	
	private JButton buttonACK;
	private JButton buttonSACK;	
	private JButton buttonUnit;
	private JButton buttonFIN;
	private JButton buttonSYN;	
	
	// Elements for select/unselect highlight and display
	private JCheckBox checkboxDisplayCrosshair;
	/**
	 * Each display box flips a shown flag in SettingsTSC, keyed by the element strings used in
	 * initComponents and initButtons; the same keys must be used in both places.
	 */
	private JCheckBox checkboxDisplayNotices;
	private JCheckBox checkboxDisplayAdvertizedWindow;
	private JCheckBox checkboxDisplayConnectingLine;
	private JCheckBox checkboxDisplayDelayLine;
	private JCheckBox checkboxDisplayGrid;	
	private JCheckBox checkboxDisplayACK;
	private JCheckBox checkboxDisplayFIN;
	private JCheckBox checkboxDisplaySACK;
	private JCheckBox checkboxDisplaySYN;
	private JCheckBox checkboxDisplayUnit;
	/**
	 * These two set the highlight state through highlightUnit instead of the display flag, and
	 * they reuse the FIN and SYN labels of checkboxDisplayFIN and checkboxDisplaySYN.
	 */
	private JCheckBox checkboxHighlightFIN;
	private JCheckBox checkboxHighlightSYN;
	
	/**
	 * The constructor initializes the element panel according to data from the supplied parameters
	 * @param auxSettingsTSC		[SettingsTSC] Reference to the TSC settings
	 * @param owner					[Dialog] Reference to the parent window (needed for color selection)
	 */
	public SettingsPanelTSCElements(SettingsTSC auxSettingsTSC, Dialog owner) {
		// Both fields must be set before initComponents runs, because initButtons reads the
		// settings while the panel is built and the color dialog later uses owner as its parent.
		this.owner			= owner;
		this.auxSettingsTSC = auxSettingsTSC;
		
		initComponents();
	}
		
	//********************************************************************/
	//********************* Initializations ******************************/
	//********************************************************************/	
	/** 
	 * Initializing all elements
	 */
	private void initComponents() {
		JPanel panel;
		JPanel panelColumnRight;
		JPanel panel1, panel2;
		JPanel aux;
		JPanel panelLeft, panelRight;
		TitledBorder border;
		GridBagConstraints  gridBagConstraints;
		JPanel panelCenter;
		
		panel	= new JPanel();
		// Left column of the element group: six equal rows in a 200 by 180 preferred area. With 2
		// pixel gaps each row gets (180 - 5 * 2) / 6 = 28 pixels of height.
		panel.setLayout(new GridLayout(6, 1, 2, 2));
		panel.setPreferredSize(new Dimension(200, 180));		
		
		// Initialize the color buttons
		panel1 = new JPanel();
		// Empty panels the same 15 by 15 size as a color button, placed in front of the crosshair
		// and notices boxes, which have no color of their own.
		panel1.setPreferredSize(new Dimension(15, 15));
		panel2 = new JPanel();
		panel2.setPreferredSize(new Dimension(15, 15));		
				
		buttonAdvertizedWindow = new JButton();
		// The button carries no text, so its background alone shows the current color of that
		// element.
		buttonAdvertizedWindow.setPreferredSize(new Dimension(15, 15));
		// All color buttons share this panel as their listener, and actionPerformed picks the
		// branch by comparing the event source with each field.
		buttonAdvertizedWindow.addActionListener(this);
		
		buttonConnectingLine = new JButton();
		buttonConnectingLine.setPreferredSize(new Dimension(15, 15));
		buttonConnectingLine.addActionListener(this);
		
		buttonDelayLine = new JButton();
		buttonDelayLine.setPreferredSize(new Dimension(15, 15));
		buttonDelayLine.addActionListener(this);
		
		buttonGrid = new JButton();
		buttonGrid.setPreferredSize(new Dimension(15, 15));
		buttonGrid.addActionListener(this);
						
		// Initialize check-boxes for highlight/display		
		checkboxDisplayCrosshair = new JCheckBox(Localization.getString("panel.settings.elements.crosshair"), null);		
	    // The null icon keeps the default check-box look, and the label text is looked up in the
	    // localization bundle by key.
	    checkboxDisplayNotices	= new JCheckBox(Localization.getString("panel.settings.elements.notices"), null);
	    checkboxDisplayAdvertizedWindow	= new JCheckBox(Localization.getString("panel.settings.elements.advertized_window_size"), null);
	    checkboxDisplayConnectingLine  = new JCheckBox(Localization.getString("panel.settings.elements.connecting_line"), null);
		checkboxDisplayDelayLine	= new JCheckBox(Localization.getString("panel.settings.elements.delay_line"), null);
		checkboxDisplayGrid = new JCheckBox(Localization.getString("panel.settings.elements.grid"), null);
		
		// Create complete left panel
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Each row is a left-aligned flow of a swatch or placeholder followed by its check-box, so
		// the labels start at the same x in every row.
		aux.add(panel1);
		aux.add(checkboxDisplayCrosshair);
		panel.add(aux);	
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(panel2);
		aux.add(checkboxDisplayNotices);
		panel.add(aux);	
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonAdvertizedWindow);
		aux.add(checkboxDisplayAdvertizedWindow);
		panel.add(aux);
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonConnectingLine);
		aux.add(checkboxDisplayConnectingLine);
		panel.add(aux);
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonDelayLine);
		aux.add(checkboxDisplayDelayLine);
		panel.add(aux);
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonGrid);
		aux.add(checkboxDisplayGrid);
		panel.add(aux);
		
		// Initialize the right panel		
		panelColumnRight	= new JPanel();
		// Six rows are declared but only five are added. GridLayout with a fixed row count still
		// makes six slots, so the last slot stays empty and each row keeps the same height as a
		// row in the left column.
		panelColumnRight.setLayout(new GridLayout(6, 1, 2, 2));
		panelColumnRight.setPreferredSize(new Dimension(160, 180));		
		
		// Placeholders keeping the check-boxes without a color button aligned
		panel1 = new JPanel();
		// New instances are needed here. A Swing component has only one parent, so adding the left
		// column's placeholders again would move them out of that column.
		panel1.setPreferredSize(new Dimension(15, 15));
		panel2 = new JPanel();
		panel2.setPreferredSize(new Dimension(15, 15));		
				
		buttonACK = new JButton();
		buttonACK.setPreferredSize(new Dimension(15, 15));
		buttonACK.addActionListener(this);
		
		buttonSACK = new JButton();
		buttonSACK.setPreferredSize(new Dimension(15, 15));
		buttonSACK.addActionListener(this);
		
		buttonUnit = new JButton();
		buttonUnit.setPreferredSize(new Dimension(15, 15));
		buttonUnit.addActionListener(this);
						
		// Initialize check-boxes for highlight/display		
		checkboxDisplayACK = new JCheckBox(Localization.getString("panel.settings.elements.ack"), null);
		// FIN and SYN get only a display box in this column; their color buttons sit in the
		// highlight group further down.
		checkboxDisplayFIN = new JCheckBox(Localization.getString("panel.settings.elements.fin"), null);
		checkboxDisplaySACK = new JCheckBox(Localization.getString("panel.settings.elements.sack"), null);
		checkboxDisplaySYN = new JCheckBox(Localization.getString("panel.settings.elements.syn"), null);
		// The unit box is bound to the element_segment key, both in its listener and in
		// initButtons.
		checkboxDisplayUnit = new JCheckBox(Localization.getString("panel.settings.elements.unit"), null);
		
		// Create complete right panel		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonACK);
		aux.add(checkboxDisplayACK);
		panelColumnRight.add(aux);	
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The FIN row gets a placeholder here because buttonFIN is placed in the highlight group.
		aux.add(panel1);
		aux.add(checkboxDisplayFIN);
		panelColumnRight.add(aux);	
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonSACK);
		aux.add(checkboxDisplaySACK);
		panelColumnRight.add(aux);
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(panel2);
		aux.add(checkboxDisplaySYN);
		panelColumnRight.add(aux);
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonUnit);
		aux.add(checkboxDisplayUnit);
		panelColumnRight.add(aux);

		// Create complete panel from both left and right panel		
		panelLeft = new JPanel();
		// BorderLayout puts the two columns at WEST and EAST at their preferred widths; the center
		// stays empty.
		panelLeft.setLayout(new BorderLayout());
						
		// Create border
		border = BorderFactory.createTitledBorder(Localization.getString("panel.settings.elements.border1_text"));
		border.setTitleJustification(TitledBorder.CENTER);
		panelLeft.setBorder(border);
		
		panelLeft.add(panel, BorderLayout.WEST);
		panelLeft.add(panelColumnRight, BorderLayout.EAST);
		
		// Initialize the element highlight panel		
		panelRight	= new JPanel();
		// Two equal rows, FIN above SYN, inside a 150 by 80 preferred area that includes the
		// titled border.
		panelRight.setLayout(new GridLayout(2, 1, 2, 2));
		panelRight.setPreferredSize(new Dimension(150, 80));

		// Create the border
		border = BorderFactory.createTitledBorder(Localization.getString("panel.settings.elements.border2_text"));
		border.setTitleJustification(TitledBorder.CENTER);
		panelRight.setBorder(border);
		
		// Initialize the color button
		buttonFIN = new JButton();
		buttonFIN.setPreferredSize(new Dimension(15, 15));
		buttonFIN.addActionListener(this);
		
		buttonSYN = new JButton();
		buttonSYN.setPreferredSize(new Dimension(15, 15));
		buttonSYN.addActionListener(this);		
		
		// Initialize check-boxes for highlight/display		
		checkboxHighlightFIN = new JCheckBox(Localization.getString("panel.settings.elements.fin"), null);
		checkboxHighlightSYN = new JCheckBox(Localization.getString("panel.settings.elements.syn"), null);
		
		// Create complete highlight panel
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonFIN);
		aux.add(checkboxHighlightFIN);
		panelRight.add(aux);	
		
		aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aux.add(buttonSYN);
		aux.add(checkboxHighlightSYN);
		panelRight.add(aux);	
		
		panelCenter = new JPanel();
		panelCenter.setLayout(new GridBagLayout());
		// GridBagLayout places the element group above the highlight group. Because the
		// constraints set no fill, each group keeps its preferred size.
		panelCenter.setMinimumSize(new Dimension(370, 200));
		
		gridBagConstraints = new GridBagConstraints();		

		// Vertical layout		
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		// REMAINDER makes each added component end its row, so the second group lands under the
		// first. The one constraints object can be reused because GridBagLayout keeps its own copy
		// for each component.
		panelCenter.add(panelLeft,gridBagConstraints);
		panelCenter.add(panelRight,gridBagConstraints);
		// Everything sits in one child panel placed by this panel's default FlowLayout.
		this.add(panelCenter);
				
		// Initialize buttons (after the object has been initialized)
		initButtons();
		
		// Add the action for all elements
		checkboxDisplayCrosshair.addItemListener(new ItemListener(){
			// The listener flips the stored flag instead of reading the box, so it relies on the
			// flag and the box agreeing before the click. This is why initButtons runs before any
			// listener exists: its setSelected calls would otherwise fire this and invert each
			// flag that starts out true.
			public void itemStateChanged(ItemEvent e) {
				// Example: the flag is true and the box is ticked. Unticking fires one event, the
				// flag reads true, so it is set to false and matches the box again.
				if (auxSettingsTSC.isElementDisplayed("element_crosshair")) {
					auxSettingsTSC.setElementDisplayed("element_crosshair", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_crosshair", true);
				}
            }
        });
		
		// Same flip-the-flag pattern as the crosshair box. Each remaining display box differs only
		// in its element key.
		checkboxDisplayNotices.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_notices")) {
					auxSettingsTSC.setElementDisplayed("element_notices", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_notices", true);
				}
            }
        });
		
		checkboxDisplayAdvertizedWindow.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_advertized_window")) {
					auxSettingsTSC.setElementDisplayed("element_advertized_window", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_advertized_window", true);
				}
            }
        });
		
		checkboxDisplayConnectingLine.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_connecting_line")) {
					auxSettingsTSC.setElementDisplayed("element_connecting_line", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_connecting_line", true);
				}
            }
        });
		
		checkboxDisplayDelayLine.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_delay_line")) {
					auxSettingsTSC.setElementDisplayed("element_delay_line", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_delay_line", true);
				}
            }
        });
		
		checkboxDisplayGrid.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_grid")) {
					auxSettingsTSC.setElementDisplayed("element_grid", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_grid", true);
				}
            }
        });
		
		checkboxDisplayACK.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_ack")) {
					auxSettingsTSC.setElementDisplayed("element_ack", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_ack", true);
				}
            }
        });
		
		checkboxDisplayFIN.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_fin")) {
					auxSettingsTSC.setElementDisplayed("element_fin", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_fin", true);
				}
            }
        });
		
		checkboxDisplaySACK.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_sack")) {
					auxSettingsTSC.setElementDisplayed("element_sack", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_sack", true);
				}
            }
        });
		
		checkboxDisplaySYN.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (auxSettingsTSC.isElementDisplayed("element_syn")) {
					auxSettingsTSC.setElementDisplayed("element_syn", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_syn", true);
				}
            }
        });
		
		checkboxDisplayUnit.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// The unit box toggles element_segment, the key initButtons reads for it.
				if (auxSettingsTSC.isElementDisplayed("element_segment")) {
					auxSettingsTSC.setElementDisplayed("element_segment", false);
				}
				else {
				 	auxSettingsTSC.setElementDisplayed("element_segment", true);
				}
            }
        });
		
		checkboxHighlightFIN.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Unlike the display boxes, the highlight boxes read their own selected state, so
				// the value passed to highlightUnit always equals what the box shows.
				if (checkboxHighlightFIN.isSelected()) {
					auxSettingsTSC.highlightUnit("element_fin", true);
				}
				else {
				 	auxSettingsTSC.highlightUnit("element_fin", false);				 	
				}
            }
        });
		
		checkboxHighlightSYN.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Same as the FIN highlight box, for the SYN unit.
				if (checkboxHighlightSYN.isSelected()) {
					auxSettingsTSC.highlightUnit("element_syn", true);
				}
				else {
				 	auxSettingsTSC.highlightUnit("element_syn", false);				 	
				}
            }
        });		
	}
	
	//********************************************************************/
	//********************* Action ***************************************/
	//********************************************************************/	
	public void actionPerformed(ActionEvent e) {		
		// Only the color buttons registered in initComponents use this listener, so the cast to
		// JButton holds. A source that matches no branch leaves everything unchanged.
		JButton selector;
		
		// Determine which button has been pressed
		selector = (JButton)e.getSource();
		
		// Display the color palette		
		if (selector == buttonACK) {
			// ColorPalette is modal and calls setVisible(true) inside its constructor, so this
			// line blocks until the dialog is closed. Only then is chosenColor, which the dialog
			// writes into the outer field, read on the next line. The same sequence holds for
			// every branch below.
			new ColorPalette(buttonACK.getBackground());
			buttonACK.setBackground(chosenColor);
			// The color is shown on the swatch and written to the settings at once. After cancel
			// or a window close, chosenColor still holds the initial color, so the same value is
			// written back.
			auxSettingsTSC.setColor("color_ack", chosenColor);
		}
		else if (selector == buttonSACK) {
			new ColorPalette(buttonSACK.getBackground());
			buttonSACK.setBackground(chosenColor);
			auxSettingsTSC.setColor("color_sack", chosenColor);
		}
		else if (selector == buttonAdvertizedWindow) {
			new ColorPalette(buttonAdvertizedWindow.getBackground());
			buttonAdvertizedWindow.setBackground(chosenColor);
			// The advertized window button stores its color under the color_advertized_window_line
			// key, the same key initButtons reads for it.
			auxSettingsTSC.setColor("color_advertized_window_line", chosenColor);
		}
		else if (selector == buttonConnectingLine) {
			new ColorPalette(buttonConnectingLine.getBackground());
			buttonConnectingLine.setBackground(chosenColor);
			auxSettingsTSC.setColor("color_connecting_line", chosenColor);
		}
		else if (selector == buttonDelayLine) {
			new ColorPalette(buttonDelayLine.getBackground());
			buttonDelayLine.setBackground(chosenColor);
			auxSettingsTSC.setColor("color_delay_line", chosenColor);
		}
		else if (selector == buttonGrid) {
			new ColorPalette(buttonGrid.getBackground());
			buttonGrid.setBackground(chosenColor);
			// The major grid takes the picked color. On the next line the minor grid gets each
			// channel moved halfway toward 255, which gives a lighter tint. For example, (0, 100,
			// 200) becomes (127, 177, 227) with integer division, and each result stays within 127
			// to 255.
			auxSettingsTSC.setColor("color_grid_major", chosenColor);
			// Update the color for "minor" grid
			chosenColor = new Color((chosenColor.getRed() + 255) / 2, (chosenColor.getGreen() + 255) / 2, (chosenColor.getBlue() + 255) / 2);
			// Only the major color appears on the button. The minor color is derived here on each
			// pick and is not read back by initButtons.
			auxSettingsTSC.setColor("color_grid_minor", chosenColor);
		}
		else if (selector == buttonUnit) {
			new ColorPalette(buttonUnit.getBackground());
			// The unit color is stored under color_segment, matching the element_segment display
			// key.
			buttonUnit.setBackground(chosenColor);
			auxSettingsTSC.setColor("color_segment", chosenColor);
		}
		else if (selector == buttonFIN) {
			new ColorPalette(buttonFIN.getBackground());
			buttonFIN.setBackground(chosenColor);
			// FIN and SYN colors are written through setColor here but read through getFINColor
			// and getSYNColor in initButtons.
			auxSettingsTSC.setColor("color_fin", chosenColor);
		}
		else if (selector == buttonSYN) {
			new ColorPalette(buttonSYN.getBackground());
			buttonSYN.setBackground(chosenColor);
			auxSettingsTSC.setColor("color_syn", chosenColor);
		}
	}	
		
	//********************************************************************/
	//********************* Initialize buttons ***************************/
	//********************************************************************/
	/**
	 * This method initializes all the buttons with values from the TSC settings
	 */
	private void initButtons() {
		// Called once from initComponents before any listener is attached. It only copies settings
		// into the widgets and never writes back to them.
		buttonAdvertizedWindow.setBackground(auxSettingsTSC.getColor("color_advertized_window_line"));
		buttonConnectingLine.setBackground(auxSettingsTSC.getColor("color_connecting_line"));
		buttonDelayLine.setBackground(auxSettingsTSC.getColor("color_delay_line"));
		// Only the major grid color is shown; the minor color is derived from it when a new color
		// is picked.
		buttonGrid.setBackground(auxSettingsTSC.getColor("color_grid_major"));
		buttonACK.setBackground(auxSettingsTSC.getColor("color_ack"));
		buttonSACK.setBackground(auxSettingsTSC.getColor("color_sack"));
		buttonUnit.setBackground(auxSettingsTSC.getColor("color_segment"));
		buttonFIN.setBackground(auxSettingsTSC.getFINColor());
		buttonSYN.setBackground(auxSettingsTSC.getSYNColor());
		
		// Initialize checkboxes
		checkboxDisplayCrosshair.setSelected(auxSettingsTSC.isElementDisplayed("element_crosshair"));
		// Each box starts unselected, so setSelected here changes only the boxes whose flag is
		// true.
		checkboxDisplayNotices.setSelected(auxSettingsTSC.isElementDisplayed("element_notices"));
		checkboxDisplayAdvertizedWindow.setSelected(auxSettingsTSC.isElementDisplayed("element_advertized_window"));
		checkboxDisplayConnectingLine.setSelected(auxSettingsTSC.isElementDisplayed("element_connecting_line"));
		checkboxDisplayDelayLine.setSelected(auxSettingsTSC.isElementDisplayed("element_delay_line"));
		checkboxDisplayGrid.setSelected(auxSettingsTSC.isElementDisplayed("element_grid"));
		checkboxDisplayACK.setSelected(auxSettingsTSC.isElementDisplayed("element_ack"));
		checkboxDisplayFIN.setSelected(auxSettingsTSC.isElementDisplayed("element_fin"));
		checkboxDisplaySACK.setSelected(auxSettingsTSC.isElementDisplayed("element_sack"));
		checkboxDisplaySYN.setSelected(auxSettingsTSC.isElementDisplayed("element_syn"));
		checkboxDisplayUnit.setSelected(auxSettingsTSC.isElementDisplayed("element_segment"));
		
		// Highlight boxes read isUnitHighlighted, a state kept apart from the display flags of the
		// same FIN and SYN elements.
		checkboxHighlightFIN.setSelected(auxSettingsTSC.isUnitHighlighted("element_fin"));
		checkboxHighlightSYN.setSelected(auxSettingsTSC.isUnitHighlighted("element_syn"));
	}
	
	//********************************************************************/
	//********************* Color palette ********************************/
	//********************************************************************/
	/**
	 * JDialog which displays the color palette.
	 *
	 */
	private class ColorPalette extends JDialog implements ActionListener
	{
		/**
		 * An inner, non-static class: it writes the enclosing panel's chosenColor and reads its
		 * owner, so it can only be built from a SettingsPanelTSCElements instance.
		 */
		private JPanel buttonPanel;
		private JButton acceptButton;
		private JButton cancelButton;
		private JColorChooser tcc;
		/**
		 * Kept so that cancel can restore it.
		 */
		private Color initialColor;
			 
		public ColorPalette(Color initialColor) {
			// The third argument makes the dialog modal to the owner, so making it visible blocks
			// the thread that created it.
			super(SettingsPanelTSCElements.this.owner,Localization.getString("panel.settings.elements.colorchooser"),true);
			this.initialColor = initialColor;
			// Closing the dialog without a button keeps the initial color
			chosenColor = initialColor;
			// Must run last. initComponents ends by showing the modal dialog, which blocks until
			// dispose, so any statement placed after this call would run only after the user has
			// closed the dialog.
			initComponents();			
		}
			 
		private void initComponents() {
			 getContentPane().setLayout(new BorderLayout());
			 // Create JColorChooser panel
			 tcc = new JColorChooser();
			 // Starts the chooser at the swatch's current color, so accepting without changes
			 // keeps that color.
			 tcc.setColor(initialColor);
			 // Add a customized title
			 tcc.setBorder(BorderFactory.
						createTitledBorder("Select Color"));

			 // Create panel for buttons
			 buttonPanel = new JPanel();
			 acceptButton = new JButton(Localization.getString("ui.button_accept"));
			 cancelButton = new JButton(Localization.getString("ui.button_cancel"));
			 // Set ActionCommand so the actionListener knows
			 // which button was pressed
			 acceptButton.setActionCommand("accept");
			 // The action commands, not the button labels, are compared in actionPerformed, so
			 // localized labels do not affect the match.
			 cancelButton.setActionCommand("cancel");
			 // Register actionListener for button
			 acceptButton.addActionListener(this);
			 cancelButton.addActionListener(this);
			 // Add buttons to panel
			 buttonPanel.setLayout(new FlowLayout());
			 buttonPanel.add(acceptButton);
			 buttonPanel.add(cancelButton);
			 // Add buttonPanel and color chooser to dialog
			 getContentPane().add(tcc, BorderLayout.NORTH);
			 getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			 // pack sizes the dialog to the chooser and the button row before it is centred over
			 // the owner. setVisible comes after all layout because the modal call blocks at that
			 // point.
			 pack();
			 setLocationRelativeTo(SettingsPanelTSCElements.this.owner);
			 setVisible(true);
		}

		/**
		 * Action handler for colour dialog.
		 */
		public void actionPerformed(ActionEvent e) {
			 // Both branches write the enclosing panel's chosenColor, which the caller reads only
			 // after this dialog is disposed.
			 String actionCommand = e.getActionCommand();
			 if ("accept".equals(actionCommand)) {
				 // Apply colours from the chooser
				 chosenColor = tcc.getColor();
			 }
			 if ("cancel".equals(actionCommand)) {
				 // Resets the color explicitly, even though the constructor already stored the
				 // initial color, so cancel discards any pick made earlier.
				 chosenColor = initialColor;
			 }
			 // Disposing the dialog releases the modal setVisible(true) call and returns control
			 // to the constructor's caller. Every button click builds a new dialog.
			 dispose();
		}

	}
}
