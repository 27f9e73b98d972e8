package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

/**
 * The right-click menu of the text: one entry per category, which annotates the selection, and a
 * submenu with the annotations under the clicked position, whose entries remove them.
 */
public class AnnotationPopup {

	private JPopupMenu	popupMenu	= new JPopupMenu();
	private JMenu		selectedMenu	= new JMenu("Remove Annotation");
	private JTextPane	textPane;
	private WALU		walu;

	public AnnotationPopup(JTextPane textPane, WALU walu) {
		this.textPane = textPane;
		this.walu = walu;
		removeAllEntriesFromPopupMenu();
		textPane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (popupMenu.isPopupTrigger(e)) {
					fillSelectedMenu(AnnotationPopup.this.textPane.viewToModel(e.getPoint()));
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			// The popup trigger comes on press on some platforms and on release on others.
			public void mouseReleased(MouseEvent e) {
				mousePressed(e);
			}
		});
	}

	/**
	 * Adds a category entry above the separator, with the category colour as icon and the hot key
	 * as tooltip.
	 */
	public void addMenuItem(JMenuItem item, Color color, String hotKey) {
		item.setIcon(new JListItemIconSemanticCategory(color, false, true));
		item.setToolTipText(hotKey);
		popupMenu.insert(item, popupMenu.getComponentCount() - 2);
	}

	/**
	 * Removes the category entries; the separator and the submenu stay.
	 */
	public void removeAllEntriesFromPopupMenu() {
		popupMenu.removeAll();
		popupMenu.addSeparator();
		popupMenu.add(selectedMenu);
	}

	public JMenu getSelectedMenu() {
		return selectedMenu;
	}

	/**
	 * Lists the visible annotations at pos; in the sorted view pos is first mapped to the source
	 * document, as the caret listener does.
	 */
	private void fillSelectedMenu(int pos) {
		selectedMenu.removeAll();
		if (walu.gui.leftTabbedPane.getSelectedIndex() == 2)
			pos = walu.gui.getPosForSortAnnot(pos);
		for (final SemanticAnnotation semA : walu.semAnnotManager.searchSemanticAnnotation(pos)) {
			if (!semA.getSemanticCategory().getGuiAttribs().isVisible())
				continue;
			JMenuItem item = new JMenuItem("<HTML><b>" + semA.getSemanticCategory().getName() + "</b> "
					+ semA.getText());
			item.setIcon(new JListItemIconSemanticCategory(walu.dynaSemMgr.getColor(semA.getSemanticCategory()),
					false, semA.isChecked()));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					walu.undoableRemoveAnnotationAction(semA);
				}
			});
			selectedMenu.add(item);
		}
		selectedMenu.setEnabled(selectedMenu.getItemCount() > 0);
	}
}
