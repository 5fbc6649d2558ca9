/*
 * Lists the units of the settings' layer that are in flight between the left and right hosts at a
 * given time. Each stepTo rebuilds the list model from the main frame's data view and puts back
 * the previous selection, then refreshes the value text and the button. Selecting a unit fills the
 * text with its protocol field values, and the button passes the selected unit to the main frame's
 * encapsulation mode.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the units in flight (sent, not yet received) between the chart's two hosts at the
 * current time, shows the header field values of the selected one, and opens its encapsulation
 * view.
 */
public class UFOPanel extends AbstractAnimationPanel {

	private final SettingsMSC settings;

	/**
	 * Holds only TransferUnit objects, because the renderer below casts every element to
	 * TransferUnit.
	 */
	private final DefaultListModel unitListModel = new DefaultListModel();

	private final JList unitList = new JList(unitListModel);

	private final JTextArea valuesText = new JTextArea();

	private final JButton encButton;

	public UFOPanel(final MainFrame mainFrame, SettingsMSC settings) {
		super(mainFrame);
		this.settings = settings;
		setLayout(new BorderLayout());

		unitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		unitList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Shows protocol name, id, source host and destination host through the localized
				// pattern instead of the unit's own toString.
				TransferUnit unit = (TransferUnit) value;
				return super.getListCellRendererComponent(list, Localization.getString("panel.ufo.unit",
						unit.getProtocol().getName(), String.valueOf(unit.getId()),
						unit.getSource().getHostname(), unit.getDestination().getHostname()),
						index, isSelected, cellHasFocus);
			}
		});
		// Fires on user clicks and also when stepTo clears and reselects, which keeps the values
		// and the button matched to the selection.
		unitList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showValues();
				updateButtons();
			}
		});
		valuesText.setEditable(false);

		encButton = new JButton(Localization.getString("panel.ufo.show_enc"));
		UserInterface.setDefaultButtonFont(encButton);
		encButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mainFrame.setupAnimationModeENC((TransferUnit) unitList.getSelectedValue());
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(encButton);

		// A resize weight of 0.5 shares extra height equally between the list and the values.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(unitList), new JScrollPane(valuesText));
		split.setResizeWeight(0.5);
		add(new TitlePanel(Localization.getString("panel.ufo.title"), settings.getLayer().getName()),
				BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		// Disables the button from the start, since no unit is selected yet.
		updateButtons();
	}

	/** Lists the units in flight at time t, keeping the selection while it is in flight. */
	public void stepTo(float t) {
		// Saved before the model is cleared, because clearing drops the selection.
		Object selected = unitList.getSelectedValue();
		unitListModel.clear();
		for (Iterator i = mainFrame.getDataView().getUnitsForLayer(settings.getLayer()).iterator(); i.hasNext();) {
			TransferUnit unit = (TransferUnit) i.next();
			// Uses a half-open interval: with sendStart 1.0 and receiveEnd 2.5, t = 1.0 lists the
			// unit and t = 2.5 does not.
			if (unit.getSendStart() <= t && t < unit.getReceiveEnd() && isBetweenHosts(unit)) {
				unitListModel.addElement(unit);
			}
		}
		// If the saved unit is no longer in flight, or nothing was selected, the list is left with
		// no selection; otherwise the list scrolls to it.
		unitList.setSelectedValue(selected, true);
		// Refreshes explicitly so the text and button match the rebuilt list even when the
		// selection ends up empty.
		showValues();
		updateButtons();
	}

	/** The encapsulation button works only while a unit is selected. */
	public void updateButtons() {
		encButton.setEnabled(unitList.getSelectedValue() != null);
	}

	private boolean isBetweenHosts(TransferUnit unit) {
		// Compares host objects by identity in both directions, so a unit matches whichever of the
		// two hosts sent it.
		return (unit.getSource() == settings.getLeftHost() && unit.getDestination() == settings.getRightHost())
				|| (unit.getSource() == settings.getRightHost() && unit.getDestination() == settings.getLeftHost());
	}

	private void showValues() {
		TransferUnit unit = (TransferUnit) unitList.getSelectedValue();
		StringBuffer text = new StringBuffer();
		if (unit != null) {
			for (Iterator i = unit.getProtocol().getVariables().iterator(); i.hasNext();) {
				VariableDefinition variable = (VariableDefinition) i.next();
				// Only protocol fields that have a value are listed, one "full name: value" line
				// each. With no selection the text becomes empty.
				if (variable.isProtocolField() && unit.getValue(variable) != null) {
					text.append(variable.getFullName()).append(": ").append(unit.getValue(variable)).append('\n');
				}
			}
		}
		valuesText.setText(text.toString());
	}
}
