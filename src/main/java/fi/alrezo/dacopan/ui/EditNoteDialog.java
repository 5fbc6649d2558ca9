package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.Note;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for writing a new note or changing the text of an existing one. All content and button
 * handling is in the inner panel.
 */
public class EditNoteDialog extends JDialog
{

   public final static int NOTE_EDIT_MODE_ADD = 0;
   public final static int NOTE_EDIT_MODE_EDIT  = 1;

   public EditNoteDialog(JFrame owner, NotePanel editNotePanel, int mode, Note editableNote)
   {
      super(owner);

      // The panel tests for NOTE_EDIT_MODE_EDIT, so mode should be one of the two constants for
      // the title and the behaviour to match.
      if (mode == NOTE_EDIT_MODE_ADD)
         this.setTitle(Localization.getString("dialog.edit_note.title_add"));
      else
         this.setTitle(Localization.getString("dialog.edit_note.title_edit"));

      // The panel gets this dialog so that its buttons can hide it.
      EditNotePanel noteEditor = new EditNotePanel(this, editNotePanel, mode, editableNote);
      this.getContentPane().add(noteEditor);
   }


   private class EditNotePanel extends JPanel
   {
      private JTextArea textArea; //main note edit field
      private JLabel timeLabel;
      private JTextField  timeField;
      private JSpinner timeSpinner;

      private JButton saveButton, cancelButton;
      private Note note;
      private JDialog  parent;   //dialog window this panel is shown upon

      //panel that receives the new note in add mode
      protected NotePanel activeNotePanel = null;

      private static final int TEXT_AREA_ROWS = 8;
      private static final int TEXT_AREA_COLUMNS = 30;


      /*
       * The dialog this panel is shown upon is given as "parent" (we need it
       * so we can set it to hidden when the save/cancel button is pressed)
       */
      public EditNotePanel(JDialog parent, NotePanel notePanel, int mode, Note note)
      {
         super();
         this.parent = parent;
         this.note = note;
         this.activeNotePanel = notePanel;

         this.setLayout(new BorderLayout());

         textArea = new JTextArea(TEXT_AREA_ROWS, TEXT_AREA_COLUMNS);
         textArea.setEditable(true);

         // In edit mode note must be non-null. In add mode note is not read, but notePanel must be
         // non-null.
         if (mode == NOTE_EDIT_MODE_EDIT)
         {
            textArea.setText(note.getText());
         }

         JScrollPane scrollPane = new JScrollPane(textArea);
         // Line wrapping takes the place of horizontal scrolling, so the text area only grows
         // downward.
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

         textArea.setMargin(new Insets(5, 10, 5, 25));
         textArea.setLineWrap(true);

         JPanel buttonPanel = new JPanel(new GridBagLayout());
         GridBagConstraints gc = new GridBagConstraints();

         gc.gridx = 0;
         gc.gridy = 0;
         saveButton = new JButton(Localization.getString("panel.edit_note.save"));
         UserInterface.setDefaultButtonFont(saveButton);
         if (mode == NOTE_EDIT_MODE_EDIT)
         {
            saveButton.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  //when UI is not in add mode, we need to set handwritten text
                  EditNotePanel.this.note.setText(textArea.getText());

                  EditNotePanel.this.parent.setVisible(false);
               }
            });
         }
         else
         {
            //in add mode we have to ask note panel (active MSC panel) to do all handwritten note add work
            saveButton.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  // The target panel decides where the note goes. This dialog only passes the
                  // text.
                  activeNotePanel.addNoteToCurrentPosition(textArea.getText());
                  EditNotePanel.this.parent.setVisible(false);
               }
            });
         }
         buttonPanel.add(saveButton, gc);

         gc.gridx = 1;
         cancelButton = new JButton(Localization.getString("panel.edit_note.cancel"));
         UserInterface.setDefaultButtonFont(cancelButton);
         cancelButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               // Hides without touching the note, so an edit is discarded. The dialog is hidden,
               // not disposed.
               EditNotePanel.this.parent.setVisible(false);
            }
         });

         buttonPanel.add(cancelButton, gc);

         this.add(scrollPane, BorderLayout.CENTER);
         this.add(buttonPanel, BorderLayout.SOUTH);
      }


   }



}
