/*
 * Drives the gallery's main window as a user would and checks the table model, the preview, the
 * choosers and the files written into temporary folders. Each test builds a small gallery with
 * gallery(), starts the frame with start(), and then acts through buttons, menu items or choosers.
 * Actions that open a chooser or an option pane are posted with invokeLater, so the test thread
 * stays free to answer them through choose() and answer(), which poll with waitFor(). The helpers
 * read the shared frame field, so start() must run first, and closeWindows disposes every window
 * after each test.
 */
package com.calmelor.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  MainFrame frame;

  /**
   * Runs after every test, passing or failing, so no chooser or option pane left open can be found
   * by answer() in the next test.
   */
  @After
  public void closeWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  // ---- helpers ----

  static void jpeg(File file, int width, int height) throws IOException {
    // The image is all black; only its size matters, since later checks read heights back.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
  }

  /** Writes photo001.jpg and on, 30 px wide and of the given heights, and a photos.dat of them. */
  static File gallery(File dir, int... heights) throws IOException {
    // The first line is a header and each later line is number|description|year; for example, i =
    // 2 gives "002|Opis 2|2002". The text is written in ISO-8859-2, the encoding the
    // Polish-letters test expects the program to read and write.
    StringBuilder dat = new StringBuilder("header\n");
    for (int i = 1; i <= heights.length; i++) {
      jpeg(new File(dir, String.format("photo%03d.jpg", i)), 30, heights[i - 1]);
      dat.append(String.format("%03d|Opis %d|200%d\n", i, i, i));
    }
    File file = new File(dir, "photos.dat");
    Files.write(file.toPath(), dat.toString().getBytes("ISO-8859-2"));
    return file;
  }

  /**
   * Builds the path through File, so it matches column 0 of the table whatever the platform
   * separator.
   */
  static String photo(File dir, int n) {
    return new File(dir, String.format("photo%03d.jpg", n)).getPath();
  }

  void start(String... args) throws Exception {
    // invokeAndWait guarantees the frame field is set before the test continues. With no arguments
    // the frame starts with an empty list.
    onEdt(() -> frame = new MainFrame(args));
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Polls every 50 ms up to 200 times, about ten seconds, and then fails the test. The condition
   * runs on the test thread, not the EDT.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(50);
    }
    fail("timed out");
  }

  /** Answers a chooser that an action opened, as a user picks files and approves. */
  static void choose(JFileChooser chooser, File... files) throws Exception {
    // Waits until the action has actually shown the chooser, or the selection would be set on a
    // hidden chooser and lost.
    waitFor(chooser::isShowing);
    onEdt(() -> {
      // The photo chooser takes several files. Otherwise only files[0] is used.
      if (chooser.isMultiSelectionEnabled()) {
        chooser.setSelectedFiles(files);
      }
      else {
        chooser.setSelectedFile(files[0]);
      }
      chooser.approveSelection();
    });
  }

  /**
   * Depth-first and in component order. A matching container is still searched, so nested matches
   * are found too.
   */
  static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(find((Container) c, type));
      }
    }
    return found;
  }

  /** Presses the button of the showing option pane (a UIManager key such as "OptionPane.noButtonText") and returns its message. */
  static String answer(String buttonKey) throws Exception {
    // Panes accumulate across polls only until the first one appears, so the first pane found in
    // the first showing window wins.
    List<JOptionPane> panes = new ArrayList<>();
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing()) {
          panes.addAll(find(w, JOptionPane.class));
        }
      }
      return !panes.isEmpty();
    });
    JOptionPane pane = panes.get(0);
    // Looks up the button text in the pane's locale, so the right button is found whatever
    // language the labels use. Every button with that text is clicked.
    String text = UIManager.getString(buttonKey, pane.getLocale());
    onEdt(() -> {
      for (JButton b : find(pane, JButton.class)) {
        if (b.getText().equals(text)) {
          b.doClick();
        }
      }
    });
    // String.valueOf keeps the comparison working even if the message is not a String.
    return String.valueOf(pane.getMessage());
  }

  /**
   * Column 0 holds the photo path, so this gives the photos in table order.
   */
  String[] paths() {
    String[] paths = new String[ptmRows()];
    for (int i = 0; i < paths.length; i++) {
      paths[i] = (String) frame.ptm.getValueAt(i, 0);
    }
    return paths;
  }

  int ptmRows() {
    return frame.ptm.getRowCount();
  }

  void select(int first, int last) throws Exception {
    onEdt(() -> frame.jTable.setRowSelectionInterval(first, last));
  }

  /**
   * getAllStackTraces lists only live threads, so this turns false once the saving thread has
   * ended.
   */
  static boolean saving() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof MainFrame.SavingThread) {
        return true;
      }
    }
    return false;
  }

  /** File > Save into the folder, then waits until the saving thread has written n photos and ended. */
  void save(File dir, int n) throws Exception {
    SwingUtilities.invokeLater(frame.jFileSaveMenuItem::doClick);
    choose(frame.photosDatChooser, new File(dir, "photos.dat"));
    // Waits both for the last photo's thumbnail and for the thread to end, since the thumbnail
    // file can appear before saving has finished.
    waitFor(() -> new File(dir, "mini/" + new File(photo(dir, n)).getName()).exists() && !saving());
  }

  // ---- jobs ----

  @Test
  public void startsWithPhotosDatArgument() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 20).getPath());
    assertArrayEquals(new String[] {photo(dir, 1), photo(dir, 2)}, paths());
    assertEquals("Opis 2", frame.ptm.getValueAt(1, 1));
    assertEquals("2002", frame.ptm.getValueAt(1, 2));
    // Both choosers start in the folder of the photos.dat given as an argument.
    assertEquals(dir, frame.photoChooser.getCurrentDirectory());
    assertEquals(dir, frame.photosDatChooser.getCurrentDirectory());
  }

  @Test
  public void addPhotoButtonAddsChosenPhotos() throws Exception {
    // The files are empty; the test checks only that the chosen paths reach the table, in order.
    File a = tmp.newFile("a.jpg"), b = tmp.newFile("b.jpg");
    start();
    SwingUtilities.invokeLater(frame.jAddPhotoButton::doClick);
    choose(frame.photoChooser, a, b);
    waitFor(() -> ptmRows() == 2);
    assertArrayEquals(new String[] {a.getPath(), b.getPath()}, paths());
  }

  @Test
  public void selectedRowIsPreviewed() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 40).getPath());
    select(1, 1);
    // The thumbnail is loaded in the background, so the test waits for it. Photo 2 is 40 px high
    // and its preview keeps that height.
    waitFor(() -> frame.photoPreviewer.thumbnail != null);
    assertEquals(40, frame.photoPreviewer.thumbnail.getIconHeight());
    // another program changes the photo; a cancelled File > Open reloads the preview from disk
    jpeg(new File(photo(dir, 2)), 30, 50);
    SwingUtilities.invokeLater(frame.jFileOpenMenuItem::doClick);
    waitFor(frame.photosDatChooser::isShowing);
    onEdt(frame.photosDatChooser::cancelSelection);
    waitFor(() -> frame.photoPreviewer.thumbnail.getIconHeight() == 50);
    // a repaint that comes before the loader has caught up with a cleared selection
    onEdt(() -> {
      // Holding the previewer's monitor keeps any code that synchronizes on it out while the
      // selection is cleared and paint runs with a stale state. The preview must still end up
      // empty.
      synchronized (frame.photoPreviewer) {
        frame.jTable.clearSelection();
        frame.photoPreviewer.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
      }
    });
    waitFor(() -> frame.photoPreviewer.thumbnail == null);
  }

  @Test
  public void descriptionAndDateAreEditedInTable() throws Exception {
    start(gallery(tmp.getRoot(), 20).getPath());
    select(0, 0);
    onEdt(() -> {
      // The path column is not editable; description and date are. stopCellsEdit commits the typed
      // text to the model.
      assertFalse(frame.jTable.editCellAt(0, 0));
      assertTrue(frame.jTable.editCellAt(0, 1));
      ((JTextField) frame.jTable.getEditorComponent()).setText("Nowy opis");
      frame.jTable.stopCellsEdit();
      assertTrue(frame.jTable.editCellAt(0, 2));
      ((JTextField) frame.jTable.getEditorComponent()).setText("2024");
      frame.jTable.stopCellsEdit();
    });
    assertEquals("Nowy opis", frame.ptm.getValueAt(0, 1));
    assertEquals("2024", frame.ptm.getValueAt(0, 2));
  }

  @Test
  public void upButtonMovesSelectedRowsUp() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 20, 20, 20).getPath());
    // Rows 2 to 3 (photos 3 and 4) move past photo 2, giving 1, 3, 4, 2. The selection follows to
    // rows 1 to 2, and the first event covers rows 1 to 3, the whole range that shifted.
    select(2, 3);
    List<TableModelEvent> heard = new ArrayList<>();
    frame.ptm.addTableModelListener(heard::add);
    onEdt(frame.jUpButton::doClick);
    assertArrayEquals(new String[] {photo(dir, 1), photo(dir, 3), photo(dir, 4), photo(dir, 2)}, paths());
    assertArrayEquals(new int[] {1, 2}, frame.jTable.getSelectedRows());
    assertTrue(heard.get(0).getFirstRow() <= 1 && heard.get(0).getLastRow() >= 3);
  }

  @Test
  public void moveDownMovesBlockAsOne() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 20, 20, 20).getPath());
    // Rows 1 to 2 (photos 2 and 3) move past photo 4, giving 1, 4, 2, 3, with the selection
    // following to rows 2 to 3.
    select(1, 2);
    List<TableModelEvent> heard = new ArrayList<>();
    frame.ptm.addTableModelListener(heard::add);
    onEdt(frame::moveDown);
    String[] moved = {photo(dir, 1), photo(dir, 4), photo(dir, 2), photo(dir, 3)};
    assertArrayEquals(moved, paths());
    assertArrayEquals(new int[] {2, 3}, frame.jTable.getSelectedRows());
    assertTrue(heard.get(0).getFirstRow() <= 1 && heard.get(0).getLastRow() >= 3);
    // a block that holds the last row does not move
    onEdt(frame::moveDown);
    assertArrayEquals(moved, paths());
    assertArrayEquals(new int[] {2, 3}, frame.jTable.getSelectedRows());
    select(0, 0);
    // A single row moves too: photo 1 swaps with photo 4 below it.
    onEdt(frame::moveDown);
    assertArrayEquals(new String[] {photo(dir, 4), photo(dir, 1), photo(dir, 2), photo(dir, 3)}, paths());
    assertArrayEquals(new int[] {1}, frame.jTable.getSelectedRows());
  }

  @Test
  public void buttonsFollowSelection() throws Exception {
    start(gallery(tmp.getRoot(), 20, 20, 20).getPath());
    // Nothing is selected yet. On row 0 Up is off; on rows 1 to 2 of three, Down is off, since the
    // block holds the last row. The menu items follow their buttons.
    assertFalse(frame.jUpButton.isEnabled() || frame.jDownButton.isEnabled() || frame.jRemoveButton.isEnabled());
    select(0, 0);
    assertFalse(frame.jUpButton.isEnabled() || frame.jPhotoUpMenuItem.isEnabled());
    assertTrue(frame.jDownButton.isEnabled() && frame.jRemoveButton.isEnabled());
    select(1, 2);
    assertTrue(frame.jUpButton.isEnabled());
    assertFalse(frame.jDownButton.isEnabled() || frame.jPhotoDownMenuItem.isEnabled());
    onEdt(frame.jTable::clearSelection);
    assertFalse(frame.jRemoveButton.isEnabled() || frame.jPhotoRemoveMenuItem.isEnabled());
  }

  @Test
  public void removeButtonRemovesSelectedRows() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 20, 20).getPath());
    select(1, 1);
    onEdt(frame.jRemoveButton::doClick);
    assertArrayEquals(new String[] {photo(dir, 1), photo(dir, 3)}, paths());
    // After removing row 1 of three, the selection stays on row 1, now photo 3.
    assertArrayEquals(new int[] {1}, frame.jTable.getSelectedRows());
  }

  @Test
  public void removeMenuItemRemovesSelectedRows() throws Exception {
    File dir = tmp.getRoot();
    start(gallery(dir, 20, 20, 20).getPath());
    select(1, 2);
    onEdt(frame.jPhotoRemoveMenuItem::doClick);
    assertArrayEquals(new String[] {photo(dir, 1)}, paths());
  }

  @Test
  public void newAfterChangeAsksAndNoClears() throws Exception {
    start(gallery(tmp.getRoot(), 20, 20).getPath());
    // The edit marks the list as changed, so New asks whether to save. Answering No clears the
    // list without saving.
    onEdt(() -> frame.jTable.setValueAt("zmiana", 0, 1));
    SwingUtilities.invokeLater(frame.jFileNewMenuItem::doClick);
    assertTrue(answer("OptionPane.noButtonText").contains("Czy zapisa\u0107 zmiany?"));
    waitFor(() -> ptmRows() == 0);
  }

  @Test
  public void openLoadsPhotosDatAndReportsMissingFile() throws Exception {
    File dir = tmp.getRoot();
    File dat = gallery(dir, 20, 20);
    start();
    SwingUtilities.invokeLater(frame.jFileOpenMenuItem::doClick);
    choose(frame.photosDatChooser, dat);
    waitFor(() -> ptmRows() == 2);

    // A second open of a missing file shows an error and leaves the loaded list as it was.
    SwingUtilities.invokeLater(frame.jFileOpenMenuItem::doClick);
    choose(frame.photosDatChooser, new File(dir, "brak.dat"));
    assertEquals("B\u0142\u0105d wczytywania pliku", answer("OptionPane.okButtonText"));
    assertArrayEquals(new String[] {photo(dir, 1), photo(dir, 2)}, paths());
  }

  @Test
  public void saveWritesListPhotosAndThumbnails() throws Exception {
    File src = tmp.newFolder("src"), out = tmp.newFolder("out");
    start(gallery(src, 600, 20).getPath());
    File oldMini = new File(out, "mini");
    // An existing mini folder is set up to check that saving moves it aside to mini_1 rather than
    // writing into it.
    oldMini.mkdir();
    new File(oldMini, "old.jpg").createNewFile();
    save(out, 2);

    assertEquals(List.of("001|Opis 1|2001", "002|Opis 2|2002"),
        Files.readAllLines(new File(out, "photos.dat").toPath()).subList(1, 3));
    assertEquals(430, ImageIO.read(new File(photo(out, 1))).getHeight());
    // Photo 2 is 20 px high and is copied byte for byte, while the 600 px photo 1 is re-encoded
    // smaller.
    assertArrayEquals(Files.readAllBytes(new File(photo(src, 2)).toPath()), Files.readAllBytes(new File(photo(out, 2)).toPath()));
    assertEquals(63, ImageIO.read(new File(out, "mini/photo001.jpg")).getHeight());
    assertEquals(63, ImageIO.read(new File(out, "mini/photo002.jpg")).getHeight());
    assertTrue(new File(out, "mini_1/old.jpg").exists());
  }

  @Test
  public void saveTellsTableOfNewPaths() throws Exception {
    File src = tmp.newFolder("src"), out = tmp.newFolder("out");
    start(gallery(src, 20, 20).getPath());
    List<TableModelEvent> heard = new ArrayList<>();
    frame.ptm.addTableModelListener(heard::add);
    // Saving points the table rows at the copies in the target folder and must fire a model event.
    save(out, 2);
    assertFalse(heard.isEmpty());
    assertEquals(photo(out, 1), frame.jTable.getValueAt(0, 0));
    assertEquals(photo(out, 2), frame.jTable.getValueAt(1, 0));
  }

  @Test
  public void saveCopiesPhotosAsTheyAreAfterSavingInPlace() throws Exception {
    File dir = tmp.newFolder("dir"), out = tmp.newFolder("out");
    start(gallery(dir, 20, 600).getPath());
    select(1, 1);
    // Moving row 1 up gives the 600 px photo first and the 20 px photo second, so saving in place
    // swaps the two files in dir.
    onEdt(frame.jUpButton::doClick);
    save(dir, 2);
    // dir's photo002.jpg now holds the 20 px high photo
    save(out, 2);
    // The second save must copy the files as they are on disk after the first save, so photo 2 is
    // the 20 px one.
    assertEquals(20, ImageIO.read(new File(photo(out, 2))).getHeight());
  }

  @Test
  public void saveWithMissingPhotoWarnsAndNoStops() throws Exception {
    File src = tmp.newFolder("src"), out = tmp.newFolder("out");
    start(gallery(src, 20, 20).getPath());
    // The missing photo triggers a question naming its path. Answering No ends with the abort
    // message, writes no photos.dat and keeps both rows.
    new File(photo(src, 2)).delete();
    SwingUtilities.invokeLater(frame.jFileSaveMenuItem::doClick);
    choose(frame.photosDatChooser, new File(out, "photos.dat"));
    assertTrue(answer("OptionPane.noButtonText").contains(photo(src, 2)));
    assertEquals("Zapis zosta\u0142 przerwany", answer("OptionPane.okButtonText"));
    assertFalse(new File(out, "photos.dat").exists());
    assertEquals(2, ptmRows());
  }

  @Test
  public void polishLettersSurviveSaveAndOpen() throws Exception {
    File src = tmp.newFolder("src"), out = tmp.newFolder("out");
    File dat = gallery(src, 20);
    String letters = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c";
    // written in ISO-8859-2 by another program
    Files.write(dat.toPath(), ("header\n001|" + letters + "|" + letters.toUpperCase() + "\n").getBytes("ISO-8859-2"));
    start(dat.getPath());
    assertEquals(letters, frame.ptm.getValueAt(0, 1));
    assertEquals(letters.toUpperCase(), frame.ptm.getValueAt(0, 2));

    save(out, 1);
    byte[] saved = Files.readAllBytes(new File(out, "photos.dat").toPath());
    String text = new String(saved, "ISO-8859-2");
    assertTrue(text.endsWith("\n001|" + letters + "|" + letters.toUpperCase() + "\n"));
    // ISO-8859-2 uses one byte per character, so the character index equals the byte index. The
    // first letter, ą, must be stored as 0xB1 in that encoding, not as a UTF-8 pair.
    assertEquals((byte) 0xB1, saved[text.indexOf(letters)]);
    // Reads the saved file back through PhotosManager directly, without the frame.
    PhotoEntry entry = new PhotosManager(new File(out, "photos.dat").getPath()).getItem(0);
    assertEquals(letters, entry.description);
    assertEquals(letters.toUpperCase(), entry.date);
  }

  @Test
  public void exitClosesWindow() throws Exception {
    start();
    onEdt(frame.jFileExitMenuItem::doClick);
    // Exit disposes the frame, which is no longer displayable afterwards.
    assertFalse(frame.isDisplayable());
  }
}
