/*
 * Configures a multi-select file dialog for adding JPG photos, with a preview accessory beside the
 * file list. Inside this class the name FilePreviewer resolves to the inner class, which listens
 * to the chooser's property changes and loads each newly selected file, scaling it down to 250
 * pixels wide when larger. Opening the dialog clears the preview and the selection first, so a
 * previous session's choice does not carry over.
 */
package com.calmelor.gallery;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

class PhotoChooser
    extends JFileChooser
{
    /**
     * Built as a field initializer after super(), so the preview registers as a listener before
     * the constructor body runs.
     */
    FilePreviewer previewer = new FilePreviewer(this);

  public PhotoChooser()
  {
    super();
    
    this.setApproveButtonText("Dodaj");
    this.setMultiSelectionEnabled(true);
    this.setDialogTitle("Dodaj zdjęcie do listy");
    this.setApproveButtonMnemonic('d');
    this.setAccessory(previewer);
    
    this.setDragEnabled(true);
    
    this.resetChoosableFileFilters();
    this.setFileFilter(new ExtFileFilter("jpg", "Obrazy (*.jpg)", false));
    this.setAcceptAllFileFilterUsed(false);
  }

  public int showOpenDialog(Component f) {
     JComponent accessory = getAccessory();  
     if (accessory != null) {  //Actually, this should always be true at this point  
        ((FilePreviewer)accessory).loadImage(null);  
    }  
    
    setSelectedFiles(null);
    
    return super.showOpenDialog(f);
  }
  

  ///inner class
  class FilePreviewer
      extends JComponent
      implements PropertyChangeListener
  {
    ImageIcon thumbnail = null;
    

    public FilePreviewer(JFileChooser chooser)
    {
      this.setPreferredSize(new Dimension(250, 170));
      
      chooser.addPropertyChangeListener(this);
    }
    
    public void loadImage(File f)
    {
        if (f == null){
            thumbnail = null;
        } else {
           ImageIcon tmpIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(f.getPath()));
           if (tmpIcon.getIconWidth() > 250) {
              thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(250, -1, Image.SCALE_DEFAULT));
           } else { //no need to miniaturize
              thumbnail = tmpIcon;
           }
        }
     }
    
    
    
    public void propertyChange(PropertyChangeEvent e) 
    {
      // Reacts only while the preview is on screen; loadImage replaces the thumbnail and repaint
      // shows it.
      if(e.getPropertyName() == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY
      && isShowing()) 
      {
          loadImage((File)e.getNewValue());
          repaint();
      }
    }

    /* Paints the component */
    public void paint(Graphics g) {
        if (thumbnail != null) {
            int x = getWidth()/2 - thumbnail.getIconWidth()/2;
            int y = getHeight()/2 - thumbnail.getIconHeight()/2;
            if(y < 0) y=0;
            // The left edge keeps at least 5 pixels of margin, the top at least 0.
            if(x < 5) x=5;
            thumbnail.paintIcon(this, g, x, y);
        }
    }
  }
}
