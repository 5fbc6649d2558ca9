package fi.alrezo.dacopan.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A title strip over a panel, with the title on the left and an optional subtitle on the right.
 */
public class TitlePanel extends JPanel {

	public TitlePanel(String title, String subtitle) {
		super(new BorderLayout());
		setBackground(UserInterface.DACOPAN_COLOR_ACTIVE_CAPTION_BG);
		setBorder(new EmptyBorder(3, 6, 3, 6));

		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(UserInterface.DACOPAN_FONT_TITLE);
		titleLabel.setForeground(UserInterface.DACOPAN_COLOR_ACTIVE_CAPTION_TEXT);
		add(titleLabel, BorderLayout.WEST);

		if (subtitle != null) {
			JLabel subtitleLabel = new JLabel(subtitle);
			subtitleLabel.setFont(UserInterface.DACOPAN_FONT_BUTTON);
			subtitleLabel.setForeground(UserInterface.DACOPAN_COLOR_ACTIVE_CAPTION_TEXT);
			add(subtitleLabel, BorderLayout.EAST);
		}
	}
}
