/*
 * Adapts a PhotosManager to a Swing table model, reading row counts and cells from it and
 * observing it for changes. Edits to the description and date columns go back as a full entry
 * update keyed by the path in column 0, and the manager's notifications become table change
 * events.
 */
package com.calmelor.gallery;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

public class PhotoTableModel
    extends AbstractTableModel implements Observer
{
    private PhotosManager pm;

    public PhotoTableModel(PhotosManager pm)
    {
        super();
        this.pm = pm;
        this.pm.addObserver(this);
    }

    public void update(Observable observable, Object object)
    {
        if (observable == this.pm)
        {
            // An int[] payload gives the first and last changed row indexes; any other payload
            // refreshes the whole table.
            if (object instanceof int[])
            {
                this.fireTableRowsUpdated(((int[])object)[0], ((int[])object)[1]);
            }
            else
                this.fireTableDataChanged();
        }
        else
        {
            this.fireTableDataChanged();
        }
    }

    private String[] columnName =
    {
        "Plik", "Opis", "Data"
    };

    public int getColumnCount()
    {
        return columnName.length;
    }

    public int getRowCount()
    {
        return pm.getSize();
    }

    public Object getValueAt(int row, int col)
    {
        return pm.getValueAt(row, col);
    }

    public Class getColumnClass(int columnIndex)
    {
        // Takes the class of the value in row 0, so each column's type follows what the manager
        // returns for the first entry.
        return this.getValueAt(0, columnIndex).getClass();
    }

    /**
     * Edycja dozwolona dla wszystkich kolumn oprócz ścieżki pliku.
     *
     * @param row int
     * @param col int
     * @return boolean
     */
    public boolean isCellEditable(int row, int col)
    {
        //dla wszystkich oprócz ścieżki pliku
    	if(col == 0) return false;
        return true;
    }

    public String getColumnName(int column)
    {
        return columnName[column];
    }

    public void setValueAt(Object obj, int row, int col)
    {
        if (obj instanceof String)
        {
            String value = (String) obj;
            // Non-string values and column 0 are ignored; the other two fields are read back from
            // the row so updateEntry receives the whole entry.
            if (col == 1) 
            {
                // modyfikacja opisu
                pm.updateEntry( (String)getValueAt(row,0), //sciezka
                                value, //opis
                                (String)getValueAt(row, 2) ); //data
            }
            else if (col == 2)
            { 
               //modyfikacja daty
                pm.updateEntry( (String) getValueAt(row, 0), //sciezka
                                (String) getValueAt(row, 1), //opis
                                value); //data
                
            }
        }
    }
}
