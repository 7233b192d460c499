/*
 * Single-select file dialog restricted to photos.dat description files. The showOpenDialog
 * overload sets button text, title and mnemonic per call so one chooser serves several actions,
 * and preselects photos.dat only when nothing is selected yet, so an earlier choice is kept.
 */
package com.calmelor.gallery;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

class PhotosDatChooser
    extends JFileChooser
{
  public PhotosDatChooser()
  {
    super();
    this.setSelectedFile(null);
    this.setApproveButtonText("Otwórz");
    this.setMultiSelectionEnabled(false);
    this.setDialogTitle("Otwórz plik z opisami zdjęc");
    this.setApproveButtonMnemonic('o');

    this.setDragEnabled(true);
    this.resetChoosableFileFilters();

    this.setFileFilter(new ExtFileFilter("photos.dat",
                                         "Plik opisu zdjęc (photos.dat)",
                                         true));

    this.setAcceptAllFileFilterUsed(false);
  }

  public int showOpenDialog(Component comp, String txt, String title,
                            char mnemonic)
  {
    if(this.getSelectedFile() == null) this.setSelectedFile(new File("photos.dat"));
    this.setApproveButtonText(txt);
    this.setDialogTitle(title);
    this.setApproveButtonMnemonic(mnemonic);
    return super.showOpenDialog(comp);
  }

}
