/*
 * Checks PhotosManager's command-line listing of a photos.dat and the file filters of the photo
 * and photos.dat choosers. main's output is captured by swapping System.out for a buffer, and the
 * original stream is restored in finally so later tests print normally. The filter test expects
 * the photo chooser to match a .jpg extension and the other chooser to match the exact name
 * photos.dat, both ignoring case and both accepting folders.
 */
package com.calmelor.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhotosManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mainPrintsEntriesOfPhotosDat() throws Exception {
    File dat = MainFrameTest.gallery(tmp.getRoot(), 20, 20);
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // The second argument enables autoflush, so printed text reaches the buffer before it is read.
    System.setOut(new PrintStream(printed, true));
    try {
      PhotosManager.main(new String[] {dat.getPath()});
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains(MainFrameTest.photo(tmp.getRoot(), 1) + "  |  Opis 1 | 2001"));
    assertTrue(printed.toString().contains(MainFrameTest.photo(tmp.getRoot(), 2) + "  |  Opis 2 | 2002"));
  }

  @Test
  public void choosersFilterByExtensionOrWholeName() {
    javax.swing.filechooser.FileFilter jpg = new PhotoChooser().getFileFilter();
    assertTrue(jpg.accept(new File("a.jpg")) && jpg.accept(new File("B.JPG")) && jpg.accept(tmp.getRoot()));
    // The bare name "jpg" must be rejected, so the match includes the dot.
    assertFalse(jpg.accept(new File("c.jpeg")) || jpg.accept(new File("d.png")) || jpg.accept(new File("jpg")));
    javax.swing.filechooser.FileFilter dat = new PhotosDatChooser().getFileFilter();
    assertTrue(dat.accept(new File("photos.dat")) && dat.accept(new File("PHOTOS.DAT")) && dat.accept(tmp.getRoot()));
    // "myphotos.dat" must be rejected, so the whole name has to match, not just its ending.
    assertFalse(dat.accept(new File("other.dat")) || dat.accept(new File("myphotos.dat")));
  }
}
