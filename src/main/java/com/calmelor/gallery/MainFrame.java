package com.calmelor.gallery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MainFrame
    extends JFrame
    implements ActionListener, ListSelectionListener, ChangeListener {

  private PhotosManager photosManager = new PhotosManager();
  PhotoTableModel ptm = new PhotoTableModel(photosManager);
  ListSelectionModel listSelectionModel = new DefaultListSelectionModel();

  JPanel jRightPanel = new JPanel();
  JScrollPane jTableScrollPane = new JScrollPane();

  PhotoTable jTable = new PhotoTable(ptm, listSelectionModel);

  JButton jAddPhotoButton = new JButton();
  JPanel jPhotoPanel = new JPanel();
  Border border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 1, 1, 1));
  JPanel jFileButtonsPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout rootGridBagLayout = new GridBagLayout();
  JPanel jMoveButtonsPanel = new JPanel();
  Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 1, 1, 1));
  Border border3 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 1, 1, 1));
  JButton jUpButton = new JButton();
  JButton jDownButton = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  PhotoChooser photoChooser = new PhotoChooser();
  PhotosDatChooser photosDatChooser = new PhotosDatChooser();
  FilePreviewer photoPreviewer = new FilePreviewer(jPhotoPanel);
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JButton jRemoveButton = new JButton();
  JPanel jButtonsPanel = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  Border border4 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(2, 2, 2, 2));
  Border border5 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 1, 1, 1));
  Border border6 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(0, 0, 0, 1));
  Border border7 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151)), BorderFactory.createEmptyBorder(0, 1, 0, 0));
  Border border8 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 0, 0, 0));
  Border border9 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 0, 0, 0));
  Border border10 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), BorderFactory.createEmptyBorder(1, 0, 0, 0));

  JMenuBar jMenuBar = new JMenuBar();
  JMenu jFileMenu = new JMenu();
  JMenu jPhotoMenu = new JMenu();
  JMenuItem jFileNewMenuItem = new JMenuItem();
  JMenuItem jFileOpenMenuItem = new JMenuItem();
  JMenuItem jFileSaveMenuItem = new JMenuItem();
  JMenuItem jFileExitMenuItem = new JMenuItem();
  JMenuItem jPhotoUpMenuItem = new JMenuItem();
  JMenuItem jPhotoDownMenuItem = new JMenuItem();
  JMenuItem jPhotoAddMenuItem = new JMenuItem();
  JMenuItem jPhotoRemoveMenuItem = new JMenuItem();

  Border border11 = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(115, 114, 105), new Color(165, 163, 151));

  public MainFrame(String[] args) {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // An optional first argument names a list file to load at startup. It is read only if it
    // exists and is readable, and its folder becomes the starting folder of both choosers.
    if (args.length >= 1) {
      File file = new File(args[0]);
      // The boolean result of readFromFile is not checked here, so a failed startup load shows no
      // message.
      if (file.exists() && file.canRead()) {
        photosManager.readFromFile(args[0]);
        File dir = null;
        if ((dir = file.getParentFile()) != null) {
          photoChooser.setCurrentDirectory(dir);
          photosDatChooser.setCurrentDirectory(dir);
        }
      }
    }

    jUpButton.addActionListener(this);
    jDownButton.addActionListener(this);
    jAddPhotoButton.addActionListener(this);
    jRemoveButton.addActionListener(this);

    listSelectionModel.addListSelectionListener(this);

    // SET LOOK AND FEEL
    try {
      // If the Windows look and feel cannot be set, for example on another platform, the exception
      // is ignored and the default look stays. The choosers are not children of this frame, so
      // each one is updated on its own.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      SwingUtilities.updateComponentTreeUI(this);
      SwingUtilities.updateComponentTreeUI(photoChooser);
      SwingUtilities.updateComponentTreeUI(photosDatChooser);
    }
    catch (Exception e) {
    }

    // Sets the first button states after the listeners are in place and before the window is
    // shown.
    updateButtons();

    // The window is shown at the end of construction, so main only needs to create the frame.
    setVisible(true);
  }

  public static void main(String[] args) {
    MainFrame mainFrame = new MainFrame(args);
  }

  private void jbInit() throws Exception {
    getContentPane().setBackground(SystemColor.control);
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    this.setJMenuBar(jMenuBar);
    this.setTitle("Gallery");
    this.getContentPane().setLayout(rootGridBagLayout);
    this.setSize(700, 430);
    this.setLocationRelativeTo(null);
    jAddPhotoButton.setMaximumSize(new Dimension(90, 23));
    jAddPhotoButton.setMinimumSize(new Dimension(90, 23));
    jAddPhotoButton.setPreferredSize(new Dimension(97, 23));
    jAddPhotoButton.setToolTipText("Dodaj zdj\u0119cie");
    jAddPhotoButton.setText("Dodaj zdj\u0119cie");
    jRightPanel.setLayout(borderLayout1);
    jPhotoPanel.setBorder(null);
    jPhotoPanel.setMaximumSize(new Dimension(400, 400));
    jPhotoPanel.setMinimumSize(new Dimension(200, 200));
    // The small preferred size lets the preview panel shrink and fill whatever the border layout
    // gives it.
    jPhotoPanel.setPreferredSize(new Dimension(10, 10));
    jPhotoPanel.setToolTipText("Podgl\u0105d zdj\u0119cia");
    jPhotoPanel.setLayout(gridBagLayout3);
    jFileButtonsPanel.setLayout(gridBagLayout1);
    jRightPanel.setBorder(null);
    jRightPanel.setMaximumSize(new Dimension(200, 400));
    jFileButtonsPanel.setBorder(null);
    jFileButtonsPanel.setMinimumSize(new Dimension(45, 10));
    jMoveButtonsPanel.setLayout(gridBagLayout2);
    jUpButton.setMaximumSize(new Dimension(97, 23));
    jUpButton.setMinimumSize(new Dimension(97, 23));
    jUpButton.setPreferredSize(new Dimension(97, 23));
    jUpButton.setToolTipText("Przesu\u0144 zdj\u0119cie w g\u00f3r\u0119");
    jUpButton.setText("Przesu\u0144 w g\u00f3re");
    jDownButton.setMaximumSize(new Dimension(97, 23));
    jDownButton.setMinimumSize(new Dimension(97, 23));
    jDownButton.setPreferredSize(new Dimension(97, 23));
    jDownButton.setToolTipText("Przesu\u0144 zdj\u0119cie w d\u00f3\u0142");
    jDownButton.setText("Przesu\u0144 w d\u00f3\u0142");
    jRemoveButton.setMaximumSize(new Dimension(97, 23));
    jRemoveButton.setMinimumSize(new Dimension(97, 23));
    jRemoveButton.setPreferredSize(new Dimension(97, 23));
    jRemoveButton.setToolTipText("Usu\u0144 zdj\u0119cie z listy");
    jRemoveButton.setText("Usu\u0144 z listy");
    jButtonsPanel.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    jTableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    jButtonsPanel.setBorder(BorderFactory.createEtchedBorder());
    jMoveButtonsPanel.setBorder(null);
    photoPreviewer.setBorder(border10);
    photoPreviewer.setPreferredSize(new Dimension(200, 200));
    jFileMenu.setText("Plik");
    jFileMenu.setMnemonic('P');
    jFileMenu.addChangeListener(this);
    jPhotoMenu.setText("Zdj\u0119cia");
    jPhotoMenu.setMnemonic('Z');
    jPhotoMenu.addChangeListener(this);
    jFileNewMenuItem.setText("Nowy");
    jFileNewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK, false));
    jFileNewMenuItem.addActionListener(this);
    jFileOpenMenuItem.setText("Otw\u00f3rz...");
    jFileOpenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, false));
    jFileOpenMenuItem.addActionListener(this);
    jFileSaveMenuItem.setText("Zapisz...");
    jFileSaveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, false));
    jFileSaveMenuItem.addActionListener(this);
    jFileExitMenuItem.setText("Zamknij");
    jFileExitMenuItem.addActionListener(this);
    jFileExitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK, false));
    jPhotoUpMenuItem.setText("Przesu\u0144 w g\u00f3re");
    jPhotoUpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.CTRL_MASK, false));
    jPhotoUpMenuItem.addActionListener(this);
    jPhotoDownMenuItem.setText("Przesu\u0144 w d\u00f3\u0142");
    jPhotoDownMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.CTRL_MASK, false));
    jPhotoDownMenuItem.addActionListener(this);
    jPhotoAddMenuItem.setText("Dodaj do listy...");
    jPhotoAddMenuItem.addActionListener(this);
    jPhotoRemoveMenuItem.setText("Usu\u0144 z listy");
    jPhotoRemoveMenuItem.addActionListener(this);
    // Delete is bound with no modifier.
    jPhotoRemoveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
    jTable.setBorder(border11);
    jRightPanel.add(jPhotoPanel, BorderLayout.CENTER);
    jRightPanel.add(jButtonsPanel, BorderLayout.SOUTH);
    jMoveButtonsPanel.add(jUpButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The tiny vertical weight of 0.01 gives almost all extra height in this panel to the up
    // button's row.
    jMoveButtonsPanel.add(jDownButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.01, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jButtonsPanel.add(jMoveButtonsPanel, null);
    jButtonsPanel.add(jFileButtonsPanel, null);
    this.getContentPane().add(jRightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // With column weights of 4.0 for the table and 1.0 for the right panel, the table gets four
    // fifths of any extra width.
    this.getContentPane().add(jTableScrollPane, new GridBagConstraints(0, 0, 1, 1, 4.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jTableScrollPane.getViewport().add(jTable);
    jMenuBar.add(jFileMenu);
    jMenuBar.add(jPhotoMenu);
    jFileMenu.add(jFileNewMenuItem);
    jFileMenu.add(jFileOpenMenuItem);
    jFileMenu.add(jFileSaveMenuItem);
    jFileMenu.addSeparator();
    jFileMenu.add(jFileExitMenuItem);
    jPhotoMenu.add(jPhotoUpMenuItem);
    jPhotoMenu.add(jPhotoDownMenuItem);
    jPhotoMenu.addSeparator();
    jPhotoMenu.add(jPhotoAddMenuItem);
    jPhotoMenu.add(jPhotoRemoveMenuItem);
    jFileButtonsPanel.add(jRemoveButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jFileButtonsPanel.add(jAddPhotoButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jPhotoPanel.add(photoPreviewer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * Invoked when an action occurs (from button or menu )
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == jUpButton || e.getSource() == jPhotoUpMenuItem) {
      moveUp();
    }
    else if (e.getSource() == jDownButton || e.getSource() == jPhotoDownMenuItem) {
      moveDown();
    }
    else if (e.getSource() == jAddPhotoButton || e.getSource() == jPhotoAddMenuItem) {
      addPhoto();
    }
    else if (e.getSource() == jDownButton) {
      moveDown();
    }
    else if (e.getSource() == jFileOpenMenuItem) {
      readFromFile();
    }
    else if (e.getSource() == jFileSaveMenuItem) {
      saveToFile();
    }
    else if (e.getSource() == jRemoveButton || e.getSource() == jPhotoRemoveMenuItem) {
      removeFile();
    }
    else if (e.getSource() == jFileNewMenuItem) {
      createNewFile();
    }
    else if (e.getSource() == jFileExitMenuItem) {
      exit();
    }
  }

  /**
   * Invoked when the state of a menu changes
   * @param e ChangeEvent
   */
  public void stateChanged(ChangeEvent e) {
    // Only the File menu is refreshed when it changes state, so the Save item matches the row
    // count each time the menu opens. The photo menu listener has no branch here.
    if (e.getSource() == jFileMenu) {
      updateFileMenu();
    }
  }

  /**
   *  Moves up seleted files in the table
   */
  public void moveUp() {
    // Editing is stopped first, so a value still being typed is committed before rows are read or
    // moved.
    jTable.stopCellsEdit();
    int count = jTable.getSelectedRowCount();
    if (count <= 0) {  // Nie ma nic zaznaczonego
      return;
    }
    int[] selectedRows = jTable.getSelectedRows();

    // Rows are turned into paths before the move, because moving changes row indices; the manager
    // then works on paths, not positions.
    String[] paths = new String[count];
    for (int i = 0; i < count; i++) {
      paths[i] = (String) photosManager.getValueAt(selectedRows[i], 0);
    }
    photosManager.moveUp(paths);

    // The minimum and maximum rows are worked out again, so the code does not rely on
    // getSelectedRows being sorted.
    int minSelectedRow = selectedRows[0], maxSelectedRow = selectedRows[0];
// Przypisanie do minSelectedRow indeksu najmniejszego wiersza, a do maxSelectedRow najwiekszego
    for (int i = 1; i < count; i++) {
      if (selectedRows[i] < minSelectedRow) {
        minSelectedRow = selectedRows[i];
      }
      else {
        if (selectedRows[i] > maxSelectedRow) {
          maxSelectedRow = selectedRows[i];
        }
      }
    }

    // The selection moves up by one row to follow the photos. If row 0 is selected, the block is
    // taken not to move and the selection stays put. Example: rows 2 to 4 become 1 to 3.
    if (minSelectedRow > 0) {
      jTable.setRowSelectionInterval(minSelectedRow - 1, maxSelectedRow - 1);
    }
    else {
      jTable.setRowSelectionInterval(minSelectedRow, maxSelectedRow);
    }
  }

  /**
   *  Moves down seleted files in the table
   */
  public void moveDown() {
    jTable.stopCellsEdit();
    int count = jTable.getSelectedRowCount();
    if (count <= 0) {  // Nie ma nic zaznaczonego
      return;
    }

    int selectedRows[] = jTable.getSelectedRows();

    String[] paths = new String[count];
    for (int i = 0; i < count; i++) {
      paths[i] = (String) photosManager.getValueAt(selectedRows[i], 0);
    }
    photosManager.moveDown(paths);

    int minSelectedRow = selectedRows[0], maxSelectedRow = selectedRows[0];
// Przypisanie do minSelectedRow indeksu najmniejszego wiersza, a do maxSelectedRow najwiekszego
    for (int i = 1; i < count; i++) {
      if (selectedRows[i] < minSelectedRow) {
        minSelectedRow = selectedRows[i];
      }
      else {
        if (selectedRows[i] > maxSelectedRow) {
          maxSelectedRow = selectedRows[i];
        }
      }
    }
    // This mirrors moveUp. The selection moves down one row unless the last row is selected.
    // Example: with 6 rows, rows 1 to 2 become 2 to 3, but rows 4 to 5 stay as they are.
    if (maxSelectedRow < jTable.getRowCount() - 1) {
      jTable.setRowSelectionInterval(minSelectedRow + 1, maxSelectedRow + 1);
    }
    else {
      jTable.setRowSelectionInterval(minSelectedRow, maxSelectedRow);
    }
  }

  /**
   * It opens a dialog and lets user to select one or more files
   */
  public void addPhoto() {
    jTable.stopCellsEdit();
    int returnVal = photoChooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File[] files = photoChooser.getSelectedFiles();
      // Cancel or an empty selection adds nothing. Each selected file is added by its path, one
      // call per file, in the order the chooser returns them.
      if (files == null || files.length <= 0) {
        return;
      }
      for (int i = 0; i < files.length; i++) {
        photosManager.add(files[i].getPath());
      }
    }
  }

  /**
   *  Read files names from the file and load them to the table.
   * Before loading it will check if current table contans any structure.
   * If so, it will ask the user to confirm to save the information.
   */
  public void readFromFile() {
    if (!checkTableContentChanged()) {
      return;
    }
    int returnVal = photosDatChooser.showOpenDialog(this, "Otw\u00f3rz", "Otw\u00f3rz plik z opisem zdj\u0119c", 'o');
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = null;
      if ( (file = photosDatChooser.getSelectedFile()) != null) {
        if (!photosManager.readFromFile(file.getPath())) {
          JOptionPane.showMessageDialog(this, "B\u0142\u0105d wczytywania pliku");
        }
      }
    }
    // The preview is reloaded even when the dialog was cancelled or loading failed.
    reloadThumbnail(); // To response to changes made to the images.
  }

  /**
   * Save a structure to a file. File name is sellected by user.
   * @return boolean true on success otherwise false
   */
  public boolean saveToFile() {
    jTable.stopCellsEdit();
    int returnVal = photosDatChooser.showOpenDialog(this, "Zapisz", "Zapisz plik z opisem zdj\u0119c", 'z');
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = null;
      if ( (file = photosDatChooser.getSelectedFile()) != null) {

        // Checks if any of files does not exist
        Vector missingFiles = null;
        // A non-null result means at least one listed file is missing. The user can only go on by
        // agreeing to remove those files; answering no or closing the warning aborts the save and
        // returns false.
        if ( (missingFiles = photosManager.checkFiles()) != null) {
          Iterator it = missingFiles.iterator();
          StringBuffer tmp = new StringBuffer();
          while (it.hasNext()) { // Append to the tmp all notexisting files
            tmp.append("'").append( (String) it.next()).append("'\n");
          }
          if (JOptionPane.showConfirmDialog(this, "Plik '" + tmp.toString() + "nie istnieje \n" + "Nie mo\u017cna kontynuowac zapisu informacji o nieistniej\u0105cych plikach.\n" + "Czy usunac nieistnij\u0105ce pliki z listy?", "Ostrze\u017cenie", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            JOptionPane.showMessageDialog(this, "Zapis zosta\u0142 przerwany", "B\u0142\u0105d", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
        // Reached either when no files are missing or when the user agreed to drop them;
        // repairFiles is called in both cases.
        photosManager.repairFiles();

        // Checks if any of files exist in the location of file that is supposed to
        // be overwrite
        Vector overwriteFiles = null;
        // The check runs against the folder of the target file, so the same list can give
        // different warnings for different save locations.
        if ( (overwriteFiles = photosManager.checkFileOverwrite(file.getParent())) != null) {
          Iterator it = overwriteFiles.iterator();
          StringBuffer tmp = new StringBuffer();
          while (it.hasNext()) { // Append to the tmp all files that would be overwritten
            tmp.append("'").append( (String) it.next()).append("'\n");
          }
          // Drops the trailing newline after the last name. The missing-files message above keeps
          // its newline, so the two messages are laid out differently.
          if (tmp.length() > 0) {
            tmp.setLength(tmp.length() - 1);
          }
          if (JOptionPane.showConfirmDialog(this, "Plik '" + tmp.toString() + "istnieje \n" + "Nazwa pliku zostanie zmieniona a zawarto\u015bc nie zostanie utracona.\n" + "Czy kontynuowac?", "Ostrze\u017cenie", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            JOptionPane.showMessageDialog(this, "Zapis zosta\u0142 przerwany", "B\u0142\u0105d", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }

        // All situations are ok, can save to file now
        ProgressFrame pf = new ProgressFrame(this, jTable.getRowCount() + 1);

        // The save runs on its own thread and pf.show() follows, so saveToFile returns true as
        // soon as the save has been started, not when it has finished. A write error is reported
        // later by the thread, not through this return value.
        new SavingThread(this, file, pf).start();

        pf.show();
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Writes the list to the chosen file off the event thread. The parent supplies the photos
   * manager and is used for the error dialog and the preview reload.
   */
  static class SavingThread
      extends Thread {
    MainFrame parent;
    File fileToSave;
    ProgressFrame pf;

    public SavingThread(MainFrame parent, File fileToSave, ProgressFrame pf) {
      this.parent = parent;
      this.fileToSave = fileToSave;
      this.pf = pf;
    }

    public void run() {
      // Runs on this worker thread rather than the event thread, so the progress frame can be
      // shown and updated while the list is written; the second argument and the progress frame
      // are passed straight through to saveToFile.
      if (!parent.photosManager.saveToFile(fileToSave.getPath(), true, pf)) {
        JOptionPane.showMessageDialog(parent, "B\u0142\u0105d zapisu pliku");
      }
      // Marks the progress frame finished whether the save succeeded or failed, so it is signalled
      // even after an error message.
      pf.setFinished();
      // Reloads the preview after saving, because saving may rename or move the image files the
      // preview points at.
      parent.reloadThumbnail();
    }
  }

  /**
   * Removes all selected elements from the table
   */
  public void removeFile() {
    jTable.stopCellsEdit();
    int selectedRowsCount = jTable.getSelectedRowCount();
    int[] selectedRows = jTable.getSelectedRows();
    if (selectedRowsCount <= 0) { // Nic nie jest zaznaczone
      return;
    }

    // Paths are read before removal, because removing rows shifts the indices of the rows that
    // follow.
    String[] paths = new String[selectedRowsCount];
    for (int i = 0; i < selectedRowsCount; i++) { //Read paths of selected files
      paths[i] = (String) ptm.getValueAt(selectedRows[i], 0);
    }

    // Removes all paths selected
    photosManager.remove(paths);

    // Find the smallest row index and set the selection to it
    int minRow = selectedRows[0];
    for (int i = 1; i < selectedRowsCount; i++) {
      if (selectedRows[i] < minRow) {
        minRow = selectedRows[i];
      }
    }
    //  Check if it is possible to use same index. If not use the greates
    if (jTable.getRowCount() > minRow) {
      jTable.setRowSelectionInterval(minRow, minRow);
    }
    else if (jTable.getRowCount() >= 1) {
      jTable.setRowSelectionInterval(jTable.getRowCount() - 1, jTable.getRowCount() - 1); //  -1 - last index
    }
    else { // No rows left
      jTable.clearSelection();
    }
  }

  /**
   * Create a new clear structure. Before creation it ask
   * to save changes.
   */
  public void createNewFile() {
    if (!checkTableContentChanged()) {
      return;
    }
    photosManager.removeAll();
  }

  /**
   * Exit application. Stops cell editing and closes the main window.
   */
  public void exit() {
    jTable.stopCellsEdit();
    // The frame is hidden and disposed. Unsaved changes are not checked here.
    hide();
    dispose();
  }

  /**
   * Response to changes in the table. Change image and updates buttons.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Update image
    if (e.getSource() == listSelectionModel && !e.getValueIsAdjusting()) {
      // The preview shows the lead selected row. When nothing is selected it is passed null, which
      // the previewer receives as the way to clear it.
      if (jTable.getSelectedRow() != -1) {
        updateThumbnail( (String) photosManager.getValueAt(jTable.getSelectedRow(), 0));
      }
      else {
        updateThumbnail(null);
      }
    }
    // The buttons are updated on every selection event, including adjusting ones.
    updateButtons();
  }

  /**
   * Updates thubnail panel with the image at the given path.
   * @param thumbPath - path to image that new thumbnail is about to be created from.
   */
  public synchronized void updateThumbnail(String thumbPath) {
    photoPreviewer.loadImage(thumbPath);
  }

  /**
   * Reloads thumbnail
   */
  public synchronized void reloadThumbnail() {
    photoPreviewer.reloadImage();
  }

  /**
   * If table contents was changed, asks the user whether to save the changes.
   * @return boolean true if the current operation may continue, false if it was cancelled
   */
  public boolean checkTableContentChanged() {
    if (photosManager.checkContentChanged()) { //If table contents was changed ask user to save it
      switch (JOptionPane.showConfirmDialog(this, "Zawarto\u015b\u0107 zosta\u0142a zmieniona. Czy zapisa\u0107 zmiany?", "Gallery", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
        case JOptionPane.YES_OPTION:
          // Yes makes the caller go on only if the save was started; if the user cancels the save
          // dialog or refuses a warning, the caller stops.
          return saveToFile(); // True if file Saved otherwise False
        case JOptionPane.CANCEL_OPTION: // Cancel aborts the operation
          return false;
        case JOptionPane.CLOSED_OPTION: // The dialog was closed
          return false;
        // This case is reached only by No, so the unsaved changes are discarded and the caller
        // goes on.
        default:
          return true;
      }
    }
    else { // Content was not changed, so nothing to do
      return true;
    }
  }

  /**
   * Updates menu state according to size and state of files in
   * list. If there are no files in the list menu item 'zapisz'
   * will be disabled otherwise enabled
   */
  public void updateFileMenu() {
    if (jTable.getRowCount() == 0) {
      jFileSaveMenuItem.setEnabled(false);
    }
    else {
      jFileSaveMenuItem.setEnabled(true);
    }
  }

  /**
   * Updates buttons' states according to selection in table
   */
  public void updateButtons() {
    // Up is disabled if row 0 is among the selected rows, and down if the last row is. With no
    // rows or no selection, everything that needs a selection is disabled.
    int[] selectedRows = jTable.getSelectedRows();
    boolean up = true, down = true;
    int count = jTable.getRowCount();
    for (int i = 0; i < selectedRows.length; i++) {
      if (selectedRows[i] == 0) {
        up = false;
      }
      if (selectedRows[i] == count - 1) {
        down = false;
      }
    }
    if (jTable.getRowCount() == 0 || jTable.getSelectedRowCount() == 0) {
      jUpButton.setEnabled(false);
      jDownButton.setEnabled(false);
      jRemoveButton.setEnabled(false);
      jPhotoUpMenuItem.setEnabled(false);
      jPhotoDownMenuItem.setEnabled(false);
      jPhotoRemoveMenuItem.setEnabled(false);
    }
    else {
      jUpButton.setEnabled(up);
      jPhotoUpMenuItem.setEnabled(up);
      jDownButton.setEnabled(down);
      jPhotoDownMenuItem.setEnabled(down);
      jRemoveButton.setEnabled(true);
      jPhotoRemoveMenuItem.setEnabled(true);
    }
  }

}
