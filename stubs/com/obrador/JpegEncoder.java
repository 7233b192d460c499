/*
 * Stand-in for the JpegEncoder library, which no package registry serves. It has only the
 * members that Gallery calls and hands the encoding on to javax.imageio.
 */
package com.obrador;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JpegEncoder
{
  private Image image;
  private int quality;
  private OutputStream out;

  /**
   * @param quality JPEG quality from 0 to 100
   */
  public JpegEncoder(Image image, int quality, OutputStream out)
  {
    this.image = image;
    this.quality = quality;
    this.out = out;
  }

  /**
   * Waits until the image is loaded, then writes it to the stream as a JPEG.
   */
  public void Compress()
  {
    try
    {
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
      if (!grabber.grabPixels())
        throw new IOException("Image could not be loaded");
      int w = grabber.getWidth();
      int h = grabber.getHeight();
      BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      rgb.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);

      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality / 100f);
      ImageOutputStream ios = ImageIO.createImageOutputStream(out);
      writer.setOutput(ios);
      writer.write(null, new IIOImage(rgb, null, null), param);
      ios.flush();
      writer.dispose();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
