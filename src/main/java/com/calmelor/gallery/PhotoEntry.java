/*
 * Holds one photo's path, description and date as public mutable fields. Two entries are equal
 * when their paths are equal, whatever the description or date, and the one-argument constructor
 * starts both text fields empty.
 */
package com.calmelor.gallery;

/**
 * <p>Description: Encja reprezentująca pojedyncze zdjęcie z listy w PhotosManager'-ze.</p>
 */
public class PhotoEntry
{
   public String filePath;
   public String description;
   public String date;
    
   public PhotoEntry(String filePath)
   {
      this(filePath, "", "");
   }
   
   public PhotoEntry(String filePath, String description, String date)
   {
      this.filePath = filePath;
      this.description = description;
      this.date = date;
   }

   public boolean equals(Object object)
   {
      if(object instanceof PhotoEntry)
      {
         if(((PhotoEntry)object).filePath.equals(this.filePath))
            return true;
         return false;
      }
      else
         return false;
   }
   
   public int hashCode()
   {
       // Hashes only filePath, as equals compares only filePath.
       return this.filePath.hashCode();
   }
   
   public String toString()
   {
      // Joins the three fields with pipe separators, path first.
      return filePath + "  |  " + description + " | " + date;
   }

}
