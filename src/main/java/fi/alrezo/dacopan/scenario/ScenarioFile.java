/*
 * Manages a Jar archive that holds protocol event data under a fixed entry plus one serialized
 * entry for each Saveable, named after the Saveable's class. The constructors either write a new
 * archive or open an existing one, recording whether it carries protocol data. save rewrites the
 * whole file through saveFile, so it first buffers any existing protocol data in memory. load
 * optionally fills a DataView from the protocol data and gives that view to the serializer before
 * reading entries, so identity references can be resolved against it.
 */
package fi.alrezo.dacopan.scenario;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.pef.ProtocolEventsReader;
import fi.alrezo.dacopan.pef.XMLProtocolEventsReader;
import fi.alrezo.dacopan.ui.ProgressIndicator;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipException;

public class ScenarioFile {
   
   /**
    * Entry name for the protocol event data; every other entry is named after a Saveable's class.
    */
   private static final String PEF_ENTRY = "___pef_data";

   /**
    * True when the archive has no protocol data; load then skips populating the view, and save
    * keeps the archive without that entry.
    */
   private boolean isSettingsFile = false;
   
   private File file;
   /**
    * Used by both saveFile and load, so a replacement must be set before either is called to take
    * effect.
    */
   private ObjectSerializer serializer = new XStreamObjectSerializer();

   /**
    * Creates or overwrites the file with the protocol data and no Saveable entries; the reader is
    * read to its end but not closed here.
    */
   public ScenarioFile(File file, Reader protocolDataReader) throws IOException {
      if (file == null || protocolDataReader == null) {
         throw new IllegalArgumentException("Both file and protocolDataReader are required");
      }
      this.file = file;
      saveFile(protocolDataReader, Collections.EMPTY_LIST);
   }
   
   /**
    * Only inspects the archive here: a non-Jar file becomes InvalidScenarioFileException, and a
    * missing protocol entry marks it as a settings file; no entries are read.
    */
   public ScenarioFile(File fileToLoad) throws IOException, FileNotFoundException, InvalidScenarioFileException {
      if (!fileToLoad.exists()) {
         throw new FileNotFoundException("No such file: " + fileToLoad);
      }
      JarFile f = null;
      try {
         try {
            f = new JarFile(fileToLoad);
         }
         catch (ZipException e) {
            throw new InvalidScenarioFileException("Invalid Jar archive", e);
         }
         if (f.getJarEntry(PEF_ENTRY) == null) {
            isSettingsFile = true;
         }
      }
      finally {
         if (f != null) {
            f.close();
         }
      }
      this.file = fileToLoad;
   }
   
   /**
    * Writes an archive holding only the given Saveables, with no protocol data entry.
    */
   public ScenarioFile(File newFile, Collection<Saveable> newSaveables)
      throws IOException, InvalidScenarioFileException {
         
      this.file = newFile;
      isSettingsFile = true;
      saveFile(null, newSaveables);
   }

   /**
    * Rewrites the archive so that it keeps its protocol data and holds exactly the given
    * Saveables; earlier Saveable entries are not carried over.
    */
   public void save(Collection<Saveable> saveables) throws IOException {
      if (saveables == null) {
         throw new IllegalArgumentException("Saveables null");
      }
      // Two Saveables of the same class would map to the same entry name; rejecting them here
      // happens before the file is opened for writing and truncated.
      Set<String> usedEntryNames = new HashSet<String>();
      for (Saveable object : saveables) {
         if (!usedEntryNames.add(entryNameForSaveable(object))) {
            throw new IllegalArgumentException("Can't save multiple objects of same type");
         }
      }

      JarFile jarFile = new JarFile(file);
      // The protocol data is copied into memory because saveFile truncates this same file before
      // writing.
      char[] pefData = null;
      try {
         JarEntry pefDataEntry = jarFile.getJarEntry(PEF_ENTRY);
         // A settings-only archive has no protocol data and stays without it.
         if (pefDataEntry != null) {
            InputStreamReader pefDataReader = new InputStreamReader(jarFile.getInputStream(pefDataEntry));
            // The entry's byte size only sets the initial capacity; the buffer grows as needed.
            CharArrayWriter pefDataWriter = new CharArrayWriter((int) pefDataEntry.getSize());

            copyReaderToWriter(pefDataReader, pefDataWriter);
            pefData = pefDataWriter.toCharArray();
         }
      }
      finally {
         jarFile.close();
      }

      // A null reader makes saveFile omit the protocol entry, so a settings archive stays
      // settings-only.
      saveFile(pefData == null ? null : new CharArrayReader(pefData), saveables);
   }

   /**
    * Loads without a DataView, so with the default serializer any entry that contains Identifiable
    * model objects fails to load.
    */
   public void load(Collection<Saveable> saveables) throws IOException {
      load(saveables, null, null);
   }
   
   public void load(Collection<Saveable> saveables, DataView modelToPopulate,
      ProgressIndicator progressIndicator)
         throws IOException {
      
      if (saveables == null) {
         throw new IllegalArgumentException("Saveables null");
      }
      // The view must be populated before entries are read, because the serializer resolves stored
      // ids against it.
      if (modelToPopulate != null){
         if (!isSettingsFile) {
            populateView(modelToPopulate, progressIndicator);
         }
         // The serializer keeps this view, so it also applies to later loads that pass no view.
         serializer.setDataView(modelToPopulate);
      }
      JarFile jarFile = new JarFile(file);
      try {
         for (Saveable object : saveables) {
            JarEntry entry = jarFile.getJarEntry(entryNameForSaveable(object));
            // A Saveable with no matching entry keeps its current data.
            if (entry != null) {
               InputStreamReader entryReader = new InputStreamReader(jarFile.getInputStream(entry));
               object.setData(serializer.loadObject(entryReader));
               entryReader.close();
            }
         }
      }
      finally {
         jarFile.close();
      }
   }
   
   public void populateView(DataView view) throws IOException {
      populateView(view, null);
   }
   
   /**
    * Feeds the protocol entry to the XML events reader, which fills the view and reports progress
    * to the optional indicator.
    */
   public void populateView(DataView view, ProgressIndicator progressIndicator)
      throws IOException {
         
      if (view == null) {
         throw new IllegalArgumentException("DataView required");
      }
      ProtocolEventsReader reader = new XMLProtocolEventsReader();
      JarFile jarFile = new JarFile(file);
      try {
         JarEntry pefDataEntry = jarFile.getJarEntry(PEF_ENTRY);
         reader.read(new InputStreamReader(jarFile.getInputStream(pefDataEntry)), view, progressIndicator);
      }
      finally {
         jarFile.close();
      }
   }
   
   public File getArchiveFile() {
      return file;
   }

   /**
    *  Default if not called is XML persistency, can be called if some other method is preferred 
    */
   public void setObjectSerializer(ObjectSerializer serializer) {
      this.serializer = serializer;
   }
  
   /**
    * Opening a FileOutputStream truncates the file, then entries are written in order: protocol
    * data first if present, then one entry per Saveable. Every entry goes through a single shared
    * writer.
    */
   protected void saveFile(Reader protocolInputReader, Collection<Saveable> newSaveables) throws IOException {
      JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
      OutputStreamWriter writer = new OutputStreamWriter(out);
      try {
         // Set before the first entry so that every entry uses maximum compression.
         out.setLevel(Deflater.BEST_COMPRESSION);
         if (protocolInputReader != null) {
            out.putNextEntry(new JarEntry(PEF_ENTRY));
            // copyReaderToWriter flushes the writer, so buffered characters land in this entry
            // before it is closed.
            copyReaderToWriter(protocolInputReader, writer);
            out.closeEntry();
         }
         
         for (Saveable object : newSaveables) {
            out.putNextEntry(new JarEntry(entryNameForSaveable(object)));
            serializer.saveObject(object.getData(), writer);
            out.closeEntry();
         }
      }
      finally {
         out.close();
      }
   }

   private String entryNameForSaveable(Saveable object) {
      // Uses the runtime class's fully qualified name, e.g. a Saveable of class a.b.Foo is stored
      // as entry "a.b.Foo", so a subclass gets its own entry.
      return object.getClass().getName();
   }

   /**
    * Copies in 2048-character chunks until read returns -1, then flushes so nothing stays buffered
    * in the writer.
    */
   private void copyReaderToWriter(Reader reader, Writer writer) throws IOException {
      final char[] buffer = new char[2048];
      int read = -1;
      int total = 0;
      while ((read = reader.read(buffer)) != -1) {
         total += read;
         writer.write(buffer, 0, read);
      }
      writer.flush();
   }
}
