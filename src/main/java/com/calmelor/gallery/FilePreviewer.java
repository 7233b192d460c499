/*
 * Shows a scaled preview of an image path in a Swing component, decoding it on a background daemon
 * thread. loadImage stores the requested path and wakes the thread, whose loop reads it through
 * getFile, loads it only when it differs from the path it loaded last, sets the thumbnail and
 * requests a repaint. paint and the path methods share the component's monitor, and paint wakes
 * the thread again when its loaded path lags behind the requested one.
 */
package com.calmelor.gallery;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class FilePreviewer
    extends JComponent
{
  ImageIcon thumbnail = null;
  int width = 150;
  JComponent parent;
  PreviewThread t;
  String file;
  
  int xPad = 5;
  int yPad = 5;

  public FilePreviewer()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }


  public FilePreviewer(JComponent parent)
  {
    // Preferred size is 150 by 112, since 150 * 3 / 4 truncates to 112.
    this.setPreferredSize(new Dimension(width, width * 3 / 4));
    
    this.parent = parent;
    
    //start watek
    t = new PreviewThread(this);
    t.start();
  }
  
  public synchronized void reloadImage()
  {
      // Clearing the path the thread last loaded makes it see a change, so the same path is read
      // from disk again.
      String f = file;
      t.file = null;
      loadImage(f);
  }
  
  public synchronized void loadImage(String file)
  {
      this.file = file;
      notifyAll();
  }
  
  public synchronized String getFile()
  {
      try
           {
                // Returns when loadImage notifies or after one second, so the thread polls at
                // least once a second; waiting releases the monitor for loadImage and paint.
                wait(1000);
                return this.file;
           }
           catch (InterruptedException e)
           {
                return "";
           }
  }

  public synchronized void paint(Graphics g)
  {
    if (thumbnail != null)
    {
        ImageIcon ic; 
  
        int wI = thumbnail.getIconWidth();
        int hI = thumbnail.getIconHeight();
        // Compares aspect ratios without division: p1 > p2 means the image is wider relative to
        // its height than the component. Example: a 400x300 image in a 150x112 component gives p1
        // = 44800 and p2 = 45000, so the height branch scales it to 112 - 10 = 102 pixels high.
        int p1 = wI * getHeight();
        int p2 = getWidth() * hI;
        
        if (p1 > p2)
        {
          //skaluj wg szerokosci
          if (thumbnail.getIconWidth() > getWidth()) 
          { 
             Image smImg = thumbnail.getImage()
                                    .getScaledInstance(getWidth() - xPad*2, 
                                               -1 /* scale height */,
                                                Image.SCALE_FAST);
             

              ic = new ImageIcon(smImg);

            }
             else
             {
              ic = thumbnail;
             }
            
        }
        else
        {
          //skaluj wg wysokosci
          if (thumbnail.getIconHeight() > getHeight()) 
          { 
             Image smImg = thumbnail.getImage()
                                    .getScaledInstance(-1 /* scale width */,
                                                getHeight() - yPad*2,
                                                Image.SCALE_FAST);
             

              ic = new ImageIcon(smImg);
            }
             else
             {
              ic = thumbnail;
             }
        }

      // Centers the icon, clamping to 0 so an icon larger than the component is drawn from the
      // top-left corner.
      ic.paintIcon(this, g, Math.max(getWidth() / 2 - ic.getIconWidth() /2, 0),
                            Math.max(getHeight() / 2 - ic.getIconHeight() /2, 0));
      
      // watek ma inny plik niz podglad - zaladuj ponownie
      if (!Objects.equals(this.file, t.file))
      {
          loadImage(this.file);
      }
    }
    else //jesli nic nie ma
    {
        String s = "Brak podglądu";
       
        Graphics2D g2 = (Graphics2D)g;
        Font f = new Font("MS Sans Serif", Font.PLAIN, 11);

        g2.setFont(f);
        FontRenderContext context = g2.getFontRenderContext();
        TextLayout layout = new TextLayout(s, f, context);
        Rectangle2D bounds = layout.getBounds();

        //plaski napis
        g2.setClip(0, 0, getWidth(), getHeight());

        // bounds.getY() is the negative distance from baseline to the text's top, so subtracting
        // it turns the centered top edge into a baseline.
        g2.drawString(s, (int) (getWidth() - bounds.getWidth()) / 2, 
                         (int) ((getHeight() - bounds.getHeight()) / 2 - bounds.getY()));
    }
  }
  
  private void jbInit() throws Exception
  {
  }
  
  class PreviewThread extends Thread
  {
    private FilePreviewer parent;
    
    String file;
    
    public PreviewThread(FilePreviewer owner)
    {
      this.parent = owner;
      setDaemon(true);
    }
    
     public void run() {
        String str;
        do {
             str = this.parent.getFile();
             loadImage(str);
        } while(true);
     }
     
     private void loadImage(String file)
     {
         // A null path skips the comparison, so it clears the thumbnail and repaints on every
         // pass.
         if (file != null)
       if (file.equals(this.file)) return;
       
       this.file = file;
       
       parent.width = parent.getWidth();
       
        if (file == null)
        {
           parent.thumbnail = null;
        }
        else
        {
           // createImage caches nothing under the path, so a changed file is read anew.
           parent.thumbnail = new ImageIcon(Toolkit.getDefaultToolkit().createImage(file));
        }
       parent.repaint();
     }
  }
}
