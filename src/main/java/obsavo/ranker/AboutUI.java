/*
 * Builds a fixed-size window that shows a block of credit text above an OK button; the OK button
 * and the window's close control both only hide the frame, so the same instance can be shown again
 * with setVisible(true).
 */
package obsavo.ranker;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class AboutUI extends JFrame {

	private static final long serialVersionUID = 1L;
	
	public AboutUI() {
		this.setTitle("About Obsavo Ranker");
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Layout
		final JTextArea textArea = new JTextArea();
		textArea.append("Obsavo Ranker v1.3\n");
		textArea.append("v1.3 by Alex Morgan <alex.morgan@university.example>\n");
		textArea.append("v1.1, v1.2, v1.2.1 by Sam Rivers <sam@mail.example>\n");
		textArea.append("v1.0 by Lee Carter\n");
		textArea.append("v0.9 by Pat Ellis and Lee Carter\n");
		textArea.append("Initial Java version by Lee Carter\n");
		textArea.append("Original FoxPro version by Sam Rivers\n");

		final JButton okBtn = new JButton("OK");
		okBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// AboutUI.this names the enclosing frame, since a plain this here would refer to
				// the anonymous listener.
				AboutUI.this.setVisible(false);
			}
		});

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(
				textArea, BorderLayout.CENTER);
		this.getContentPane().add(
				okBtn, BorderLayout.SOUTH);
		this.setResizable(false);
		this.pack();
		// Runs after pack so centering uses the final size; a null argument centers the window on
		// the screen.
		this.setLocationRelativeTo(null);
	}

}
