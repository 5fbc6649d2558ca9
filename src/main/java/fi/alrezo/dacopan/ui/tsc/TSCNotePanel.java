package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Note;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * This panel builds a complete GUI component that can display and edit notes
 * (of Note class) attached to a TransferUnit.
 */
public class TSCNotePanel extends JPanel implements ActionListener {
	private MainFrame main;
	private TransferUnit unit;
	private Note note;

	private JTextArea textArea;
	private JButton btnAdd, btnDelete, btnEdit;
	private JScrollPane scrollPane;

	/**
	 * Holds the frame only to reach its note manager for lookup, save and delete, so it must be
	 * non-null before a unit is displayed.
	 */
	public TSCNotePanel(MainFrame m) {
		super();
		main = m;
		initComponents();		
		return;
	}

	/**
	 * Specifies which TransferUnit is used to attach notes to.
	 */	
	public void setSelectedUnit(TransferUnit selectedUnit) {
		// Loads the new unit's note, so Edit and Delete no longer act on the previous unit's one.
		displayUnitNote(selectedUnit);
	}
	
	private void initComponents() {
		JPanel buttonPanel;

		setLayout(new BorderLayout());

		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setEditable(false);

		scrollPane = new JScrollPane(textArea);		
		add(scrollPane, BorderLayout.CENTER);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		add(buttonPanel, BorderLayout.SOUTH);

		btnAdd = new JButton(Localization.getString("panel.note.add_note"));
		btnAdd.addActionListener(this);
		// All three buttons start disabled and are enabled only once displayUnitNote or a repaint
		// sees a unit.
		btnAdd.setEnabled(false);		
		buttonPanel.add(btnAdd);

		btnEdit = new JButton(Localization.getString("panel.note.edit_note"));
		btnEdit.addActionListener(this);
		btnEdit.setEnabled(false);		
		buttonPanel.add(btnEdit);

		btnDelete
				= new JButton(Localization.getString("panel.note.delete_note"));
		btnDelete.addActionListener(this);
		btnDelete.setEnabled(false);
		buttonPanel.add(btnDelete);

		return;
	}

	/**
	 * Reset all of the internal state
	 */	
	public void clear() {
		// The text area is not emptied here; the next repaint does it, because note is now null.
		unit = null;
		note = null;
		btnAdd.setEnabled(false);
		btnDelete.setEnabled(false);		
		btnEdit.setEnabled(false);
	}

	/**
	 * Retrieve notes associated with a given TransferUnit and make
	 * them viewable in the user interface.
	 */
	public void displayUnitNote(TransferUnit u) {		
		Note tmpNote;

		// A null unit disables every button but leaves note and the shown text as they were.
		if (u == null) {
			unit = null;
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
			btnEdit.setEnabled(false);
			return;
		}

		// The manager gives back one note or null for the unit; null puts the panel into add mode.
		tmpNote = main.getNoteManager().getNoteTsc(u);

		unit = u;
		if (tmpNote != null) {		
			note = tmpNote;
			textArea.setText(note.getText());
			btnEdit.setEnabled(true);
			btnDelete.setEnabled(true);			
			btnAdd.setEnabled(false);			
		} else {
			note = null;
			textArea.setText("");
			btnAdd.setEnabled(true);
			btnEdit.setEnabled(false);			
			btnDelete.setEnabled(false);						
		}

		return;
	}	

	/**
	 * Implements ActionListener interface
	 */
	public void actionPerformed(ActionEvent e) {
		Object source;

		source = e.getSource();
		if (source.equals(btnAdd)) {
			new NoteDialog().newNote(unit);
		} else if (source.equals(btnEdit) && note != null) {
			new NoteDialog().editNote(note, unit);
		} else if (source.equals(btnDelete) && note != null) {
			main.getNoteManager().deleteNote(note);
			// Add is not re-enabled here; the next repaint enables it, since note is null while
			// unit is still set.
			note = null;
			textArea.setText("");
			btnEdit.setEnabled(false);
			btnDelete.setEnabled(false);			
		}
		return;
	}

	/**
	 * In case the GUI needs repainting
	 */
	public void paintComponent(Graphics g) {
		// Button state is recomputed from note and unit on every repaint, so changes made by
		// setSelectedUnit or clear show up here. With a unit and no note, only Add is enabled.
		btnDelete.setEnabled(note != null && unit != null);
		btnEdit.setEnabled(note != null && unit != null);		
		btnAdd.setEnabled(note == null && unit != null);
		
		if (note == null)
			textArea.setText("");		
		
		return;
	}


	/**
	 * This is just a simple dialog class to display editable
	 * note.
	 */
	private class NoteDialog
		extends JDialog
		implements ActionListener
	{
		private JButton btnSave, btnCancel;
		private JTextArea textArea;
		
		private Note myNote;
		private TransferUnit unit;
		
		/**
		 * The dialog becomes visible, non-modal, before newNote or editNote fills it, so one of
		 * them must be called right after construction.
		 */
		public NoteDialog() {
			super();
			initComponents();
			setSize(320, 240);
			setModal(false);			
			// Closing the window disposes it, like Save and Cancel.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setVisible(true);
			return;
		}

		public void initComponents() {
			JPanel buttonPanel;
			JScrollPane sp;
			
			setLayout(new BorderLayout());

			textArea = new JTextArea();			
			textArea.setLineWrap(true);			
			sp = new JScrollPane(textArea);
			sp.setSize(320, 240);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);			
			add(sp, BorderLayout.CENTER);

			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());

			btnSave = new JButton(Localization.getString("panel.edit_note.save"));
			btnSave.addActionListener(this);
			btnCancel
				= new JButton(Localization.getString("panel.edit_note.cancel"));
			btnCancel.addActionListener(this);
			
			buttonPanel.add(btnSave);
			buttonPanel.add(btnCancel);
			add(buttonPanel, BorderLayout.SOUTH);
			
			return;			
		}

		/**
		 * Call this method to associate this dialog with some
		 * pre-existing Note
		 */		
		public void editNote(Note n, TransferUnit u) {
			myNote = n;
			unit = u;
			textArea.setText(n.getText());
			return;
		}

		/**
		 * Call this to associate this dialog with a new
		 * empty Note
		 */
		public void newNote(TransferUnit u) {
			if (u != null) {
				unit = u;
				// A new note starts with empty text and reaches the manager only when saved.
				myNote = new Note(u, "");
			}
			return;
		}
		
		/**
		 * Both new and edited notes go through addNoteTsc, and the outer panel is then refreshed
		 * for the same unit. myNote must already be set.
		 */
		private void saveNote() {
			myNote.setText(textArea.getText());
			main.getNoteManager().addNoteTsc(myNote);
			displayUnitNote(unit);
			this.dispose();
			return;
		}
		
		/**
		 * Edits live only in the text area until save, so closing here leaves the note's text
		 * unchanged.
		 */
		private void cancel() {
			this.dispose();
		}

		public void actionPerformed(ActionEvent e) {
			Object source;

			source = e.getSource();
			if (source.equals(btnSave)) {
				saveNote();
			} else if (source.equals(btnCancel)) {
				cancel();
			}
			return;
		}
	}
}
