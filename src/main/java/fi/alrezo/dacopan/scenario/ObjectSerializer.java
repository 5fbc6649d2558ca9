/*
 * Strategy for writing one object to a character stream and reading it back, with a DataView
 * available to resolve references while loading.
 */
package fi.alrezo.dacopan.scenario;

import fi.alrezo.dacopan.model.DataView;

import java.io.Reader;
import java.io.Writer;

public interface ObjectSerializer {
   
   public void saveObject(Object objToSave, Writer writer);

   public Object loadObject(Reader reader);
   
   public void setDataView(DataView dataView);
}
