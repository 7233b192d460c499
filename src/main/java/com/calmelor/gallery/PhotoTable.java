/*
 * Sets up a table over the photo model with three columns of fixed width ranges, each edited in a
 * plain text field after a double click.
 */
package com.calmelor.gallery;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class PhotoTable
    extends JTable
{
  PhotoTableModel ptm;

  public PhotoTable(PhotoTableModel ptm, ListSelectionModel lsModel)
  {
    super(ptm);
    this.ptm = ptm;
    // The selection model is passed in, so it can be shared with other views; setSelectionMode
    // below applies single-interval mode to that shared model.
    this.setSelectionModel(lsModel);
    
    // Columns are looked up by header name, which works because JTable's auto-created columns use
    // the model's column names as identifiers.
    this.getColumn(ptm.getColumnName(0)).setPreferredWidth(100);
    this.getColumn(ptm.getColumnName(0)).setMaxWidth(600);
    this.getColumn(ptm.getColumnName(0)).setMinWidth(30);
    this.getColumn(ptm.getColumnName(0)).setCellEditor(new DefaultCellEditor(new JTextField()));
    ((DefaultCellEditor)this.getColumn(ptm.getColumnName(0)).getCellEditor()).setClickCountToStart(2);


    this.getColumn(ptm.getColumnName(1)).setPreferredWidth(600);
    this.getColumn(ptm.getColumnName(1)).setMaxWidth(1000);
    this.getColumn(ptm.getColumnName(1)).setMinWidth(50);
    this.getColumn(ptm.getColumnName(1)).setCellEditor(new DefaultCellEditor(new JTextField()));
    ((DefaultCellEditor)this.getColumn(ptm.getColumnName(1)).getCellEditor()).setClickCountToStart(2);

    this.getColumn(ptm.getColumnName(2)).setPreferredWidth(60);
    this.getColumn(ptm.getColumnName(2)).setMaxWidth(350);
    this.getColumn(ptm.getColumnName(2)).setMinWidth(30);
    this.getColumn(ptm.getColumnName(2)).setCellEditor(new DefaultCellEditor(new JTextField()));
    ((DefaultCellEditor)this.getColumn(ptm.getColumnName(2)).getCellEditor()).setClickCountToStart(2);
    
    this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    int wysTrescMarginesRamki = 0;
    int szerMarginesRamki = 2;
    this.setRowHeight(this.getRowHeight() + wysTrescMarginesRamki*2);
    this.setIntercellSpacing(new Dimension(szerMarginesRamki, wysTrescMarginesRamki));
  }
  
  /**
   * Kończy edycję wszystkich komórek w zaznaczonych wierszach.
   */
  public void stopCellsEdit()
  {
   // stopCellEditing on each column's editor commits any value being typed through the model's
   // setValueAt, for every selected row.
   for (int i = 0, rows = this.getSelectedRows().length ; i < rows ;i++)
   for (int col = 0; col < this.getColumnCount(); col++)
   {
       getCellEditor(this.getSelectedRows()[i], col).stopCellEditing();
   }
  }
  
}
