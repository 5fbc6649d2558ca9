/*
 * Shows and edits the note for one layer at the current animation time (MSC mode) or for one
 * transfer unit (ENC mode). The notes live in the main frame's note manager. This panel holds only
 * the note it currently shows. In MSC mode stepTo replaces that note, and in ENC mode it is looked
 * up once at construction. The add, edit and delete buttons open an EditNoteDialog or call the
 * manager, then refresh the text area and buttons from the note field.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.TransferUnit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class NotePanel extends AbstractAnimationPanel {
	/** Note: at most one of layer and rootUnit is not null. */
	private final Layer layer;

	private final TransferUnit rootUnit;

	/** Which Note is currently visible? Value null means none. */
	private Note note;

	/** Is the Panel in ENC Mode. (Alternatively it's in MSC Mode) */
	private final boolean inEncMode;

	private JScrollPane noteTextScrollPane;

	private JTextArea noteTextArea;

	private TitlePanel noteTitle;

	private JButton editNoteButton, deleteNoteButton, addNoteButton;

	/**
	 * Last time passed to stepTo in MSC mode, seeded from the MSC panel's real time; new MSC notes
	 * are placed at this time.
	 */
	private float currentTime = 0;

	/**
	 * Lets the anonymous button listeners hand this panel to EditNoteDialog, since inside them
	 * this names the listener, not the panel.
	 */
	private NotePanel notePanelReference = this;

	/** Constructs this Panel with the given parameters; a null layer means enc mode. */
	private NotePanel(MainFrame mainFrame, Layer layer, TransferUnit rootUnit) {
		super(mainFrame);

		// Each public constructor passes null for the other argument, so passing null to either
		// one ends here.
		if ((layer == null) && (rootUnit == null))
			throw new IllegalArgumentException(
					"Layer and TransferUnit cannot be null at the same time!");

		this.layer = layer;
		this.rootUnit = rootUnit;

		if (layer == null) {
			inEncMode = true;
		} else {
			inEncMode = false;
		}

		setLayout(new BorderLayout());
		// addWidgets runs before note is set, so the buttons start in the no-note state until the
		// ENC constructor or stepTo sets a note.
		addWidgets();

		currentTime = mainFrame.getMSCPanel().getRealTime();
	}

	/** Constructs this Panel with the given parameters (msc mode). */
	public NotePanel(MainFrame mainFrame, Layer layer) {
		this(mainFrame, layer, null);
	}

	/** Constructs this Panel with the given parameters (enc mode). */
	public NotePanel(MainFrame mainFrame, TransferUnit rootUnit) {
		this(mainFrame, null, rootUnit);
		// In ENC mode the note is looked up once for the unit here, since stepTo ignores this
		// mode; the widgets already exist, so they are refreshed right away.
		note = mainFrame.getNoteManager().getNoteEnc(rootUnit);
		refreshNoteTextArea();
		refreshButtons();
	}

	protected void addWidgets() {
		// The ENC title has no subtitle, while the MSC title shows the layer's name.
		if (inEncMode) {
			noteTitle = new TitlePanel(Localization
					.getString("panel.note.title_enc_mode"), null);
		} else {
			noteTitle = new TitlePanel(Localization
					.getString("panel.note.title_msc_mode"), layer.getName());
		}

		noteTextArea = new JTextArea();
		noteTextArea.setEditable(false);
		noteTextScrollPane = new JScrollPane(noteTextArea);
		noteTextScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		noteTextArea.setMargin(new Insets(5, 10, 5, 25));
		// With line wrap on and no horizontal scroll bar, long note text wraps to the panel width
		// and scrolls only vertically.
		noteTextArea.setLineWrap(true);

		// buttons
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = GridBagConstraints.RELATIVE;
		cons.gridy = GridBagConstraints.RELATIVE;
		cons.insets = new Insets(2, 2, 2, 2);

		addNoteButton = new JButton(Localization
				.getString("panel.note.add_note"));
		UserInterface.setDefaultButtonFont(addNoteButton);
		addNoteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// add a note
				EditNoteDialog d = new EditNoteDialog(mainFrame,
						notePanelReference,
						EditNoteDialog.NOTE_EDIT_MODE_ADD, note);
				d.pack();
				// Modality is set before setVisible so that the call below blocks until the dialog
				// closes; only then are text and buttons refreshed from note.
				d.setModal(true);
				d.setLocationRelativeTo(mainFrame);
				d.setVisible(true);
				refreshNoteTextArea();
				refreshButtons();
			}
		});
		buttonPanel.add(addNoteButton, cons);

		editNoteButton = new JButton(Localization
				.getString("panel.note.edit_note"));
		UserInterface.setDefaultButtonFont(editNoteButton);
		editNoteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// edit the note
				EditNoteDialog d = new EditNoteDialog(mainFrame,
						notePanelReference,
						EditNoteDialog.NOTE_EDIT_MODE_EDIT, note);
				d.pack();
				d.setModal(true);
				d.setLocation(0, 0);
				d.setLocationRelativeTo(mainFrame);
				d.setVisible(true);
				refreshNoteTextArea();
				mainFrame.getFileInformation().setModified(true);
				mainFrame.refreshUI();
			}
		});
		buttonPanel.add(editNoteButton, cons);

		deleteNoteButton = new JButton(Localization
				.getString("panel.note.delete_note"));
		UserInterface.setDefaultButtonFont(deleteNoteButton);
		deleteNoteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				deleteCurrentNote();
				refreshNoteTextArea();
			}
		});
		buttonPanel.add(deleteNoteButton, cons);

		add(noteTitle, BorderLayout.NORTH);
		add(noteTextScrollPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		// Set buttons to be enabled/disabled
		refreshButtons();
	}

	/**
	 * In MSC mode, records the given time and shows the note the manager returns for this layer.
	 * While playing, the MSC panel's real time is used for the lookup instead, but currentTime
	 * still keeps the given value. ENC mode ignores steps.
	 */
	public void stepTo(float currentTime) {
		if (!inEncMode) {
			this.currentTime = currentTime;

			float actualTime = currentTime;
			if (mainFrame.isInPlayMode()) {
				actualTime = mainFrame.getMSCPanel().getRealTime();
			}
			Note temp = mainFrame.getNoteManager().getNoteTimeLayerPrev(layer,
					actualTime, true);

			// note changed
			if (!equals(temp)) {
				note = temp;
				refreshNoteTextArea();
				refreshButtons();
			}
		}
	}

	/** Adds a Note with the given text to the current position. */
	public void addNoteToCurrentPosition(String text) {

		// Null or empty text adds nothing and leaves the current note unchanged. ENC notes attach
		// to the main frame's current ENC unit. MSC notes attach to its current layer at
		// currentTime, the last stepped time.
		if ((text != null) && (text.length() > 0)) {
			Note note;

			if (inEncMode) {
				note = new Note(mainFrame.getCurrentENCUnit(),
						text);
				mainFrame.getNoteManager().addNoteEnc(note);
			} else {
				note = new Note(mainFrame.getCurrentLayer(),
						currentTime, text);
				mainFrame.getNoteManager().addNoteTimeLayer(note);
			}
			mainFrame.setFileModified(true);
			mainFrame.refreshUI();
			// The panel's own text area and buttons are not refreshed here; the add button's
			// handler refreshes them after its dialog closes.
			this.note = note;
		}
	}

	/** Deletes the note, which is currently highlighted. */
	protected void deleteCurrentNote() {
		// Does nothing when no note is shown. Otherwise it removes the note from the manager,
		// clears the field and marks the file modified before refreshing.
		if (note != null) {
			mainFrame.getNoteManager().deleteNote(note);
			note = null;
			mainFrame.setFileModified(true);
			refreshButtons();
			refreshNoteTextArea();
			mainFrame.refreshUI();
		}
	}

	protected void refreshNoteTextArea() {
		// The text is replaced only when it differs, so a step that yields the same text leaves
		// the area untouched; a null note clears it.
		if ((note != null) && (!note.getText().equals(noteTextArea.getText()))) {
			noteTextArea.setText(note.getText());
		} else if (note == null) {
			noteTextArea.setText(""); // NOI18N
		}
	}

	/** Enabled/disables editing buttons depending on whether any note exists. */
	private void refreshButtons() {
		// Edit and delete need a note. The add button is toggled only in ENC mode, where it is
		// enabled only while the unit has no note; in MSC mode it keeps the enabled state a
		// JButton starts with.
		if (note != null) {
			editNoteButton.setEnabled(true);
			deleteNoteButton.setEnabled(true);
			if (inEncMode) {
				addNoteButton.setEnabled(false);
			}
		} else {
			editNoteButton.setEnabled(false);
			deleteNoteButton.setEnabled(false);
			if (inEncMode) {
				addNoteButton.setEnabled(true);
			}
		}
	}
}
