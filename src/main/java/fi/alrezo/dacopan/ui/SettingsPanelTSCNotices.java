/*
 * Shows the notice triggers held by a SettingsTSC in a list and lets the user add, edit, remove,
 * enable or disable them. The constructor takes the trigger vector from the settings as the list's
 * data and collects the variables available on the layer with id 2. Every button press goes to
 * actionPerformed, which acts on the selected trigger. One toggle button changes its text and
 * action command between enable and disable to match the selected trigger's state. NoticeDialog
 * gathers the notice text, variable, comparison test and value. On accept it writes them into the
 * edited trigger, or adds a new trigger through the settings, and then refreshes the list.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.ui.tsc.NoticeTrigger;
import fi.alrezo.dacopan.ui.tsc.SettingsTSC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class SettingsPanelTSCNotices extends JPanel implements
		ActionListener {
	private SettingsTSC auxSettingsTSC;
	private DataView dataView;
	private Layer layer;
	/**
	 * Vector from SettingsTSC that the notice JList is built on, so removals here change what the
	 * list shows.
	 */
	private Vector triggers;
	/**
	 * Variables offered in the dialog's variable menu. When this is empty the add command does
	 * nothing.
	 */
	private List variables;
	private JPanel contentsPanel; 
	private JList listNotices;
	private JScrollPane scrollPaneList;
	private JTextField noticeText;
	private JButton buttonAdd;
	private JButton buttonEdit;
	private JButton buttonRemove;
	private JButton buttonEnableDisable;
	private JPanel panelButtons;
	/**
	 * Parent of each NoticeDialog, used both for modality and to centre the dialog.
	 */
	private Dialog owner;

	public SettingsPanelTSCNotices(SettingsTSC settingsTSC, DataView data, Dialog owner) {
		this.owner = owner;
		this.dataView = data;
		this.auxSettingsTSC = settingsTSC;
		triggers = this.auxSettingsTSC.getVectorNoticeTriggers();
		initVariableList();
		initComponents();
	}
	
	/**
	 * Walks the layers and stops at the first one whose id is 2. If none matches, layer keeps the
	 * last layer visited, or null when there are no layers, and that value is what gets passed to
	 * getAvailableVariables.
	 */
	private void initVariableList() {
		layer = null;
		Iterator it = dataView.getLayers().iterator();
		
		while (it.hasNext()) {
			layer = (Layer) it.next();
			if (layer.getId() == 2) {
				break;
			}
		}
		
		variables = dataView.getAvailableVariables(layer);
	}
	
	private void initComponents() {
		contentsPanel = new JPanel();
		contentsPanel.setLayout(new GridBagLayout());
		
		JLabel label = new JLabel(Localization.getString("panel.settings.tsc.notices"));
		contentsPanel.add(label);
		
		panelButtons = new JPanel();
		panelButtons.setLayout(new GridBagLayout());
		GridBagConstraints gbConstraints = new GridBagConstraints();
		
		buttonAdd = new JButton(Localization.getString("panel.settings.tsc.add"));
		buttonAdd.setActionCommand("add");
		buttonEdit = new JButton(Localization.getString("panel.settings.tsc.edit"));
		buttonEdit.setActionCommand("edit");
		buttonRemove = new JButton(Localization.getString("panel.settings.tsc.remove"));
		buttonRemove.setActionCommand("remove");
		buttonEnableDisable = new JButton();
		
		gbConstraints.gridy = 0;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints.weightx = 1;
		gbConstraints.weighty = 1;
		panelButtons.add(buttonAdd, gbConstraints);
		gbConstraints.gridy = 1;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelButtons.add(buttonEdit, gbConstraints);
		gbConstraints.gridy = 2;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelButtons.add(buttonRemove, gbConstraints);
		gbConstraints.gridy = 3;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelButtons.add(buttonEnableDisable, gbConstraints);

		// The list must exist before the scroll pane on the next lines wraps it.
		initListNotices();
		
		GridBagConstraints gbConstraints1 = new GridBagConstraints();
		gbConstraints1.weightx = 1;
		gbConstraints1.weighty = 1;
		gbConstraints1.gridx = 0;
		gbConstraints1.gridy = 0;
		scrollPaneList = new JScrollPane(listNotices);
		GridBagConstraints gbConstraints2 = new GridBagConstraints();
		gbConstraints2.weightx = 1;
		gbConstraints2.weighty = 1;
		gbConstraints2.gridx = 0;
		gbConstraints2.gridy = 1;
		gbConstraints2.anchor = GridBagConstraints.NORTHEAST;
		gbConstraints2.weighty = 1;
		gbConstraints2.weightx = 1;
		// The scroll pane sits at column 0 and the button column at column 1, both in row 1.
		contentsPanel.add(scrollPaneList, gbConstraints2);
		
		GridBagConstraints gbConstraints3 = new GridBagConstraints();
		gbConstraints3.gridy = 1;
		gbConstraints3.gridx = 1;
		gbConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints3.weightx = 0;
		gbConstraints3.weighty = 1;
		gbConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gbConstraints3.fill = GridBagConstraints.NONE;
		contentsPanel.add(panelButtons, gbConstraints3);

		setLayout(new GridBagLayout());
		add(contentsPanel);

		buttonRemove.addActionListener(this);
		buttonEnableDisable.addActionListener(this);
		buttonAdd.addActionListener(this);
		buttonEdit.addActionListener(this);
	}

	/**
	 * Remove, edit, enable and disable only act when a trigger is selected, while add works with
	 * no selection. Each branch then calls updateUI to repaint the panel.
	 */
	public void actionPerformed(ActionEvent gearedEvent) {
		String command = gearedEvent.getActionCommand();

		// Action performed on a existing trigger
		NoticeTrigger trigger = (NoticeTrigger)listNotices.getSelectedValue();
		
		if (trigger != null) {
			if ("enable".equals(command)) {
				trigger.setEnabled(true);
				// After enabling, the toggle offers the opposite action. For example, an enabled
				// trigger shows "disable".
				buttonDisable();
			}
			else if ("disable".equals(command)) {
				trigger.setEnabled(false);
				buttonEnable();
			}
			else if ("remove".equals(command)) {
				triggers.remove(trigger);
				// Clear the selection to prevent looking for enable/disable
				// when a element has been deleted & updated
				listNotices.clearSelection();
			}
			else if ("edit".equals(command)) {
				// The constructor itself builds and shows the modal dialog, so this call returns
				// only once the dialog has been disposed.
				NoticeDialog noticeDialog = new NoticeDialog(trigger);
			}
		}
		// Adding a new trigger
		if ("add".equals(command)) {
			if (!variables.isEmpty()) {
				NoticeDialog noticeDialog = new NoticeDialog();
			}
		}
		
		updateUI();
	}

	/**
	 * Inits the JList related to preexisting triggers
	 */
	private void initListNotices() {
		// The JList reads the shared triggers vector directly. Entries added or removed through it
		// show up after a UI refresh.
		listNotices = new JList(triggers);
		// The prototype string sets the list's cell width from its length, so trigger text does
		// not resize the component.
		listNotices.setPrototypeCellValue("Just a value to fix the width of the component");
		listNotices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Before any row is selected, the toggle starts in enable mode.
		buttonEnable();
		
		listNotices.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				/*
				 * As we are setting a SINGLE_SELECTION, no problem at all if it happens
				 * not to be an empty list
				 */
				if (!e.getValueIsAdjusting() && !listNotices.isSelectionEmpty()) {
					boolean enabled = 
						((NoticeTrigger)listNotices.getSelectedValue()).isEnabled();
					
					if (enabled) {
						buttonDisable();
					}
					else {
						buttonEnable();
					}
				}
			}
		});
	} // end initListNotices()
	
	/**
	 * Alter two things in the "buttonStatus" group in order to set
	 * the "Enable" mode
	 */
	private void buttonEnable() {
		buttonEnableDisable.setText(Localization.getString("panel.settings.tsc.enable"));
		buttonEnableDisable.setActionCommand("enable");
	}
	
	/**
	 * Alter two things in the "buttonStatus" group in order to set
	 * the "Disable" mode
	 */
	private void buttonDisable() {
		buttonEnableDisable.setText(Localization.getString("panel.settings.tsc.disable"));
		buttonEnableDisable.setActionCommand("disable");
	}
	  
	/**
	 * Modal editor for a single trigger. The menu index of the chosen test is stored as the
	 * trigger type, and the trigger's type is read back as an index into tests. The order of tests
	 * must therefore match NoticeTrigger's type numbering.
	 */
	private class NoticeDialog extends JDialog implements ActionListener {
		private NoticeTrigger tempTrigger, trigger;
		private boolean editing;
		private JPanel buttonPanel;
		private JPanel fieldsPanel;
		private JLabel noticeLabel,valueLabel,variableLabel,errorField;
		private JButton acceptButton, cancelButton;
		private JTextField noticeText, valueText;
		private JComboBox menuVariables, menuTests;
		private String[] tests;
		
		/**
		 * Constructor for a new notice
		 */
		public NoticeDialog() {
			super(owner, Localization.getString("panel.settings.tsc.notice_add"), true);
			tests = new String[6];
			initComponents();
			// This runs after initComponents has returned, which happens only once the dialog is
			// closed. For a new notice the field is already false by default, so the prefill step
			// is skipped.
			editing = false;
		}
		
		/**
		 * Constructor for editing values related to an already existing notice
		 */
		public NoticeDialog(NoticeTrigger editingTrigger) {
			super(owner, Localization.getString("panel.settings.tsc.notice_edit"), true);
			// Must be set before initComponents runs, because initComponents checks it to decide
			// whether to prefill the fields.
			editing = true;
			tests = new String[6];
			// An already existing trigger is being edited
			trigger = editingTrigger;
			// Avoids inconsistencies in case the user doesn't want to accept the changes
			tempTrigger = new NoticeTrigger(trigger);
			initComponents();
		}
		
		/**
		 * Inits the macros related to the kind of available tests 
		 */
		private void initTests() {
			tests[0] = Localization.getString("panel.settings.tsc.notice_equals");
			tests[1] = Localization.getString("panel.settings.tsc.notice_exists");
			tests[2] = Localization.getString("panel.settings.tsc.notice_greater");
			tests[3] = Localization.getString("panel.settings.tsc.notice_greater_or_equals");
			tests[4] = Localization.getString("panel.settings.tsc.notice_smaller");
			tests[5] = Localization.getString("panel.settings.tsc.notice_smaller_or_equals");
		}
		
		private void initComponents() {
			initTests();
			getContentPane().setLayout(new BorderLayout());
			
			fieldsPanel = new JPanel();
			noticeLabel = new JLabel(Localization.getString("panel.settings.tsc.notice_text"));
			noticeText = new JTextField(20);
			variableLabel = new JLabel(Localization.getString("panel.settings.tsc.notice_variable"));
			// The combo box is given its own Vector built from the outer panel's variable list.
			Vector vVariables = new Vector(variables);
			menuVariables = new JComboBox(vVariables);
			menuVariables.setRenderer(new NoticeDialogCellRenderer());
			menuTests = new JComboBox(tests);
			errorField = new JLabel();
			errorField.setForeground(Color.RED);
			
			valueLabel = new JLabel(Localization.getString("panel.settings.tsc.notice_value"));
			valueText = new JTextField(6);
			
			fieldsPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			gridBagConstraints.insets = new Insets(2,2,2,2);
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			fieldsPanel.add(noticeLabel, gridBagConstraints);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(noticeText, gridBagConstraints);
			
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 0;	
			fieldsPanel.add(variableLabel, gridBagConstraints);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(menuVariables, gridBagConstraints);
			
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(menuTests, gridBagConstraints);
			
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridx = 0;
			fieldsPanel.add(valueLabel, gridBagConstraints);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 1;
			fieldsPanel.add(valueText, gridBagConstraints);
			// Both text fields take the variable menu's preferred size so the value column lines
			// up. This is done after the menu's renderer is set.
			valueText.setPreferredSize(menuVariables.getPreferredSize());
			noticeText.setPreferredSize(menuVariables.getPreferredSize());
			
			gridBagConstraints.gridy = 4;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			fieldsPanel.add(errorField, gridBagConstraints);
			// A single space gives the label a line of height from the start, so a later error
			// message does not make the dialog grow.
			errorField.setText(" ");
			
			if (editing) {
				initDialogValues();
			}

			buttonPanel = new JPanel();
			acceptButton = new JButton(Localization.getString("ui.button_accept"));
			cancelButton = new JButton(Localization.getString("ui.button_cancel"));
			acceptButton.setActionCommand("accept");
			cancelButton.setActionCommand("cancel");
			acceptButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(acceptButton);
			buttonPanel.add(cancelButton);
			
			menuTests.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// For the exists test no value is compared, so the value field is disabled.
					// Every other test needs a value.
					if (menuTests.getSelectedIndex() == NoticeTrigger.TYPE_EXISTS) {
						valueText.setEnabled(false);
					}
					else {
						valueText.setEnabled(true);
					}
				}
			});
			// The same rule for a test prefilled before the listener was attached.
			valueText.setEnabled(menuTests.getSelectedIndex() != NoticeTrigger.TYPE_EXISTS);
			
			getContentPane().add(fieldsPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			// setVisible(true) on a modal dialog blocks here until accept or cancel disposes it.
			pack();
			setLocationRelativeTo(owner);
			setVisible(true);
		}
		
		/**
		 * Inits dialog fields according to the trigger selected to edit
		 */
		private void initDialogValues() {
			noticeText.setText(tempTrigger.getNotice());
			valueText.setText(tempTrigger.getValue());
			// The combo box keeps its current selection if the trigger's variable is not one of
			// its items.
			menuVariables.setSelectedItem(tempTrigger.getVariable());
			// Maps the stored type number back to its label. A type of 2, for example, selects
			// tests[2], the greater test.
			menuTests.setSelectedItem(tests[tempTrigger.getType()]);
		}
		
		/**
		 * Method for responding to buttons' actions
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			
			if ("accept".equals(command)) {
				// Accepts when the value parses as a double, or when the test is exists and the
				// value is not needed. For example, "3.5" passes, while "abc" shows the error text
				// and the dialog stays open.
				if (verifyTriggerValue() || (menuTests.getSelectedIndex() == NoticeTrigger.TYPE_EXISTS)) {
					
					if (editing) {
						// Add the temporary values to the trigger being edited, could be the actual reference
						trigger.setVariable((VariableDefinition)menuVariables.getSelectedItem());
						trigger.setNotice(noticeText.getText());
						trigger.setType(menuTests.getSelectedIndex());
						trigger.setValue(valueText.getText());
					}
					// Create the new NoticeTrigger object
					else {
						// The argument order is variable, value, type, notice. The new trigger
						// starts its life through the settings object rather than through the
						// local vector.
						auxSettingsTSC.addNoticeTrigger(new NoticeTrigger((
							VariableDefinition)menuVariables.getSelectedItem(), 
							valueText.getText(), menuTests.getSelectedIndex(), 
							noticeText.getText()));
					}
					
					// Update JList and List
					triggers = auxSettingsTSC.getVectorNoticeTriggers();
					// Refreshes the notice list so that an edited or added trigger is drawn with
					// its new text.
					listNotices.updateUI();
					dispose();
				}
				else {
					errorField.setText(Localization.getString("panel.settings.tsc.error_noticevalue"));
				}
			}
			else if ("cancel".equals(command)) {
				dispose();
			}
		}
		
		/**
		 * Ensures the trigger value is correctly formatted 
		 * @return Verification result
		 */
		private boolean verifyTriggerValue() {
			// Returns true only if Double.parseDouble accepts the text. An empty field throws
			// NumberFormatException and returns false.
			boolean output = false;
			String value = valueText.getText();
			
			try {
				Double.parseDouble(value);
				output = true;
			} catch (Exception excp) {
				if (excp instanceof NumberFormatException) {
					return output = false;
				}
				else {
					excp.printStackTrace();
				}
			}
			
			return output;
		}
	  
		// Custom cell renderer to show the full variable name
		class NoticeDialogCellRenderer extends BasicComboBoxRenderer
		{
			public NoticeDialogCellRenderer() {}

			public Component getListCellRendererComponent(JList list, Object value,
			    int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				// Every item in the menu must be a VariableDefinition, since the cast fails for
				// any other type. The label shows the full name in place of the item's toString
				// text.
				super.setText( ((VariableDefinition)value).getFullName() );
				return this;
			}
		}
	}
}
