/*
 * Builds the rows of a four-column table of semantic categories, one row per name in the shared
 * dynamic category manager's core set. The constructor copies each category's colour, name, hot
 * key and visibility flags into a row object in listData, and every later read or edit goes
 * through that list by row index. setValueAt keeps the two visibility flags consistent with each
 * other.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticCategory_Old;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class AnnotationTabModel extends AbstractTableModel {

    //TODO check config and add or remove annotation type accordingly 
    protected String[] columnNames =
        {
                       "Annotation",
                       "General Visiblity",
                       "Visibility in Left List",
                       "Set Color"
    };
    /**
     * The shared manager instance is fetched when the field is initialised, before the constructor
     * body runs, so the constructor can already read its core set.
     */
    SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();
    WALU walu;
    
    /**
     * Rows in the order the constructor added them; a row index passed in by the table indexes
     * this list directly.
     */
    public ArrayList<SemanticCategory_Old> listData = new ArrayList<SemanticCategory_Old>();
    
    
    public AnnotationTabModel(WALU walu) {
        super();
        
        this.walu = walu;
        // Row order follows the iteration order of the core set's key set.
        Iterator<String> iter = dynaSemMgr.coreSet.keySet().iterator();
        while (iter.hasNext()) {
           SemCatManagerDynamic.SemCat semAn = dynaSemMgr.getAnnotationType(iter.next());
           SemanticCategory_Old semanticAnnotationType = new SemanticCategory_Old(semAn.getGuiAttribs().getColor(), semAn.getName(), semAn.getGuiAttribs().getHotKey(), semAn.getGuiAttribs().isVisible(), semAn.getGuiAttribs().isLeftList());
           this.listData.add(semanticAnnotationType);
        }
    }

    /**
     * Column indices used by getValueAt, getColumnClass and setValueAt; COLUMN_COUNT has to match
     * the length of columnNames for getColumnName to stay in range.
     */
    protected static final int
        ANNOTATION_COLUMN = 0,
        VISIBLE_COLUMN = 1,
        LEFT_PANEL_COLUMN = 2,
        COLOR_COLUMN = 3,
        COLUMN_COUNT = 4;

    public int getRowCount() {
        return listData.size();
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
        case ANNOTATION_COLUMN:
            return listData.get(row).getName();
        case VISIBLE_COLUMN:
            if (listData.get(row).isVisible()) return new Boolean(true);
            else return new Boolean(false);
        case LEFT_PANEL_COLUMN:
            if (listData.get(row).isLeftList()) return new Boolean(true);
            else return new Boolean(false);
        case COLOR_COLUMN:
           // The colour column shows the colour's toString text, which matches the String class
           // that getColumnClass reports for it.
           return listData.get(row).getColor().toString();
        }
        // Any column outside 0 to 3 yields null.
        return null;
    }

    public Class getColumnClass(int column) {
        if (column == COLOR_COLUMN) {
            return String.class;
        }
        // The other columns take their class from row 0's value: String for the name and Boolean
        // for the two visibility columns, so a JTable shows check boxes for those two.
        return getValueAt(0, column).getClass();
        
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public boolean isCellEditable(int row, int col) {
        // Only the name column is read-only; every other column, the colour column included,
        // reports editable.
        if (col < 1) {
            return false;
        }
        else {
            return true;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // Hiding a category also takes it out of the left list, and putting it in the left list
        // also makes it visible, so the left-list flag never stays true while visibility is false.
        // Example: unchecking visibility on a row with both flags true leaves both false.
        if (col == VISIBLE_COLUMN)
        {
            
            listData.get(row).setVisible((Boolean)value);

            //set leftList visibility false when visibility false 
            if (!(Boolean)value)
            {    
                listData.get(row).setLeftList((Boolean)value);
            }

        }
        if (col == LEFT_PANEL_COLUMN)
        {
            listData.get(row).setLeftList((Boolean)value);
            //set visibility true when leftlist true
            if ((Boolean)value)
            {
                listData.get(row).setVisible((Boolean)value);
            }
        }
        // Both flag cells are refreshed, because an edit to either one may have changed the other.
        fireTableCellUpdated(row, VISIBLE_COLUMN);
        fireTableCellUpdated(row, LEFT_PANEL_COLUMN);
    }
    protected static final Class thisClass = AnnotationTabModel.class;

}
