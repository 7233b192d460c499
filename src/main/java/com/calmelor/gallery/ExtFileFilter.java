package com.calmelor.gallery;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter: folders are always accepted; files by extension, or by whole name when
 * wholeName is set. Case is ignored.
 */
class ExtFileFilter
    extends FileFilter
{
  private String pattern;
  private String description;
  private boolean wholeName;

  public ExtFileFilter(String pattern, String description, boolean wholeName)
  {
    this.pattern = pattern;
    this.description = description;
    this.wholeName = wholeName;
  }

  public boolean accept(File f)
  {
    if (f.isDirectory())
      return true;
    String name = f.getName();
    if (wholeName)
      return name.equalsIgnoreCase(pattern);
    String ext = "." + pattern;
    // regionMatches returns false when the offset is negative, so a name shorter than the
    // extension fails. For "a.jpg" the check starts at 5 - 4 = 1, and a bare "jpg" is refused.
    return name.regionMatches(true, name.length() - ext.length(), ext, 0, ext.length());
  }

  public String getDescription()
  {
    return description;
  }
}
