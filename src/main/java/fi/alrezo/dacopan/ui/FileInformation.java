/*
 * Tracks the file currently in use: its File, its type (none, protocol events or scenario) and a
 * modified flag. setFile accepts only a non-null file of one of the two real types, and closeFile
 * resets everything to NO_FILE. useGeneratedTestData sets the protocol events type without a File,
 * so isLoaded stays false even though a type is set.
 */
package fi.alrezo.dacopan.ui;

import java.io.File;

/**
 * For keeping track of files handled by the application.
 */
public class FileInformation
{
   public static final int NO_FILE = 0;
   public static final int PROTOCOL_EVENTS_FILE = 1;
   public static final int SCENARIO_FILE = 2;
   
   private File fileInMemory = null;
   private boolean modified = false;
   private int  fileType = 0;
   
   public FileInformation()
   {
      super();   
   }
   
   public void setModified( boolean modifiedState )
   {
      modified = modifiedState;
   }
   
   /**
    * Does not change the modified flag, so the caller must reset it after loading a new file.
    */
   public void setFile( File newFileInMemory, int fileType )
   {
      if( newFileInMemory == null )
         throw new IllegalArgumentException("File cannot be null");
      if( (fileType != PROTOCOL_EVENTS_FILE) && (fileType != SCENARIO_FILE) )
         throw new IllegalArgumentException("Wrong file type");
         
      this.fileInMemory = newFileInMemory;
      this.fileType = fileType;
   }
   
   public void closeFile()
   {
      this.fileInMemory = null;
      this.fileType = NO_FILE;
      modified = false;
   }
   
   public void useGeneratedTestData()
   {
      this.fileInMemory = null;
      this.modified = false;
      this.fileType = PROTOCOL_EVENTS_FILE;
   }
   
   public boolean isLoaded()
   {
      // True only when a File object is held; the type and the modified flag do not affect it.
      if( this.fileInMemory != null )
         return true;
      else
         return false;
   }
   
   public boolean isScenarioFile()
   {
      if( this.fileType == FileInformation.SCENARIO_FILE )
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   public File getFile()
   {
      return this.fileInMemory;   
   }
   
   public boolean isModified()
   {
      return this.modified;
   }

}
