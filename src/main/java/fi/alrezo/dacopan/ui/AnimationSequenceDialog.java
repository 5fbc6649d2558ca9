package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Note;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The scenario mode's list of the current layer's notes in time order. Choosing a note moves the
 * animation to its time.
 */
public class AnimationSequenceDialog extends JDialog {

	private final MainFrame mainFrame;

	private final DefaultListModel noteListModel = new DefaultListModel();

	private final JList noteList = new JList(noteListModel);

	/** Set while the list is rebuilt, so the rebuilding does not move the animation. */
	private boolean refreshing = false;

	public AnimationSequenceDialog(final MainFrame mainFrame) {
		super(mainFrame, Localization.getString("dialog.sequence.title"), false);
		this.mainFrame = mainFrame;
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		noteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		noteList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Note note = (Note) value;
				return super.getListCellRendererComponent(list, MSCPanel.formatTime(note.getTime())
						+ "  " + note.getText(), index, isSelected, cellHasFocus);
			}
		});
		noteList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!refreshing && !e.getValueIsAdjusting()) {
					moveToSelectedNote();
				}
			}
		});
		// A click on the note already chosen changes no selection, but moves the animation too.
		noteList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				moveToSelectedNote();
			}
		});
		// Closing the dialog brings up the status bar's restore button.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				mainFrame.refreshUI();
			}
		});

		getContentPane().add(new JScrollPane(noteList), BorderLayout.CENTER);
		setSize(300, 250);
		refresh();
	}

	private void moveToSelectedNote() {
		Note note = (Note) noteList.getSelectedValue();
		if (note != null) {
			mainFrame.pauseAnimation();
			mainFrame.getAnimationTimeState().setNowTime(note.getTime());
		}
	}

	/** Lists the notes of the current layer again, under a title in the current language. */
	public void refresh() {
		setTitle(Localization.getString("dialog.sequence.title"));
		refreshing = true;
		Object selected = noteList.getSelectedValue();
		noteListModel.clear();
		for (Iterator i = mainFrame.getNoteManager().getNotesForLayer(mainFrame.getCurrentLayer()).iterator(); i.hasNext();) {
			noteListModel.addElement(i.next());
		}
		noteList.setSelectedValue(selected, false);
		refreshing = false;
	}
}
