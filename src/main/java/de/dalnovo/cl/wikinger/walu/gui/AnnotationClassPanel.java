package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.annotation.MarkupButtonManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that asks for the name and colour of a new category; OK adds it to the manager's core set
 * and rebuilds the annotation buttons, menu and popup.
 */
public class AnnotationClassPanel extends JDialog {

	private MarkupButtonManager markupButtonManager;
	private JTextField nameField = new JTextField(20);
	private JColorChooser colorChooser = new JColorChooser();
	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();

	public AnnotationClassPanel(MarkupButtonManager _markupButtonManager) {
		super(_markupButtonManager.gui, "Add Annotation Class");
		markupButtonManager = _markupButtonManager;

		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel("Name:"));
		namePanel.add(nameField);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAnnotationClass();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AnnotationClassPanel.this.dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().add(namePanel, BorderLayout.NORTH);
		getContentPane().add(colorChooser, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(markupButtonManager.gui);
	}

	/**
	 * Refuses an empty name and one that is already a category or an alias; otherwise adds the
	 * category, visible and in the left list, with default ML attributes.
	 */
	private void addAnnotationClass() {
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter a name.", "Add Annotation Class", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (dynaSemMgr.getAnnotationType(name) != null) {
			JOptionPane.showMessageDialog(this, "The name \"" + name + "\" is already in use.", "Add Annotation Class",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The style is made for this category alone; it is not one of the configured styles.
		SemCatManagerDynamic.SemCat semCat = dynaSemMgr.new SemCat(name, null);
		SemCatManagerDynamic.CatStyle style = dynaSemMgr.new CatStyle(colorChooser.getColor(), null, true, true);
		semCat.setGuiAttribs(style);
		semCat.setMlAttribs(dynaSemMgr.new MLAttributes());
		dynaSemMgr.coreSet.put(name, semCat);

		markupButtonManager.addAnnotationButtons();
		dispose();
	}
}
