/*
 * Serializes objects to XML with XStream, building a new XStream for each call that allows only
 * types in the application's package tree. Two converters shape how model objects are handled.
 * Identifiable objects are written as their numeric id and, on load, looked up in the DataView set
 * through setDataView. Other model-package classes make the operation fail, except four note and
 * variable-definition classes, which XStream handles normally. Class objects used in these checks
 * are resolved lazily and cached in static fields.
 */
package fi.alrezo.dacopan.scenario;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Identifiable;

import java.io.Reader;
import java.io.Writer;

public class XStreamObjectSerializer implements ObjectSerializer {
   
   /**
    * Read only by IdentifiableConverter when unmarshalling; it stays null until setDataView is
    * called.
    */
   private DataView view;

   public void saveObject(Object objToSave, Writer writer) {
      if (objToSave == null || writer == null) {
         throw new IllegalArgumentException("Object and writer can't be null");
      }
      XStream xs = xs();
      xs.toXML(objToSave, writer);
   }

   public Object loadObject(Reader reader) {
      if (reader == null) {
         throw new IllegalArgumentException("Reader can't be null");
      }
      XStream xs = xs();
      return xs.fromXML(reader);
   }
   
   public void setDataView(DataView dataView) {
      this.view = dataView;
   }
   
   /**
    * A new instance each call means no XStream state is shared between saves and loads.
    */
   private XStream xs() {
      XStream xs = new XStream();
      XStream.setupDefaultSecurity(xs);
      // The "**" wildcard allows the package and all of its subpackages.
      xs.allowTypesByWildcard(new String[] { "fi.alrezo.dacopan.**" });
      xs.registerConverter(new FailWithUnsupportedModelObjectsConverter());
      // Registered after the failing converter so XStream consults it first; otherwise
      // Identifiable model classes such as Host would match the failing converter and abort.
      xs.registerConverter(new IdentifiableConverter());
      return xs;
   }

   private static final class FailWithUnsupportedModelObjectsConverter implements Converter {

      private static final String PKG = "fi.alrezo.dacopan.model";
      
      /**
       * Claims every class whose name starts with the model package prefix, except the four
       * listed, e.g. ...model.Note returns false and is serialized normally, while an unlisted
       * model class returns true.
       */
      public boolean canConvert(Class clazz) {
         if (!clazz.getName().startsWith(PKG)) {
            return false;
         }
         // Each Class is resolved by name on first use and then reused from its static field.
         if (clazz.equals(noteManagerClass != null ? noteManagerClass
                  : (noteManagerClass = classForName(PKG + ".NoteManager")))
                  || clazz.equals(noteClass != null ? noteClass
                  : (noteClass = classForName(PKG + ".Note")))
                  || clazz.equals(variableDefinitionClass != null ? variableDefinitionClass
                  : (variableDefinitionClass = classForName(PKG + ".VariableDefinition")))
                  || clazz.equals(variableDefinitionScopeClass != null ? variableDefinitionScopeClass
                  : (variableDefinitionScopeClass = classForName(PKG + ".VariableDefinition$Scope")))) {
            return false;
         }
         return true;
      }

      /**
       * Throws, so saving any claimed model object aborts with the class name in the message.
       */
      public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
         fail(obj.getClass());
      }

      public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
         // Uses the declared target type, since no object exists yet during unmarshalling.
         fail(context.getRequiredType());
         return null; // Never reached
      }

      private void fail(Class clazz) {
         throw new RuntimeException("Saving of model object " + clazz.getName() + " not implemented");
      }

   }

   /**
    * An inner class rather than a static one, because unmarshalling needs the enclosing
    * serializer's view.
    */
   private final class IdentifiableConverter implements Converter {

      /**
       * Matches Identifiable itself and every class that implements or extends it.
       */
      public boolean canConvert(Class clazz) {
         return (identifiableClass != null ? identifiableClass
                  : (identifiableClass = classForName("fi.alrezo.dacopan.model.Identifiable")))
                  .isAssignableFrom(clazz);
      }

      public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
         // Only the id is written as the element's text, e.g. a Host with id 42 becomes "42".
         writer.setValue(String.valueOf(((Identifiable) obj).getId()));
      }

      public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
         if (view == null) {
            throw new RuntimeException("DataView must be non-null when loading model objects with identity");
         }
         // Non-numeric text makes parseLong throw NumberFormatException.
         long id = Long.parseLong(reader.getValue());
         // The comparisons use equals on the exact required type, so a subclass of Flow, for
         // instance, does not match and ends in the Unknown Identifiable exception.
         Class clazz = context.getRequiredType();
         if (clazz.equals(flowClass != null ? flowClass : (flowClass = classForName("fi.alrezo.dacopan.model.Flow")))) {
            return view.getFlowById(id);
         }
         else if (clazz.equals(hostClass != null ? hostClass : (hostClass = classForName("fi.alrezo.dacopan.model.Host")))) {
            return view.getHostById(id);
         }
         else if (clazz.equals(layerClass != null ? layerClass : (layerClass = classForName("fi.alrezo.dacopan.model.Layer")))) {
            return view.getLayerById(id);
         }
         else if (clazz.equals(linkClass != null ? linkClass : (linkClass = classForName("fi.alrezo.dacopan.model.Link")))) {
            return view.getLinkById(id);
         }
         else if (clazz.equals(protocolClass != null ? protocolClass : (protocolClass = classForName("fi.alrezo.dacopan.model.Protocol")))) {
            return view.getProtocolById(id);
         }
         else if (clazz.equals(transferUnitClass != null ? transferUnitClass : (transferUnitClass = classForName("fi.alrezo.dacopan.model.TransferUnit")))) {
            return view.getUnitById(id);
         }
         throw new RuntimeException("Unknown Identifiable: " + clazz.getName());
      }
   }
   
   /**
    * Shared by all instances and filled lazily by the converters through classForName.
    */
   static Class identifiableClass;
   
   static Class flowClass;
   static Class hostClass;
   static Class layerClass;
   static Class linkClass;
   static Class protocolClass;
   static Class transferUnitClass;
   
   static Class noteManagerClass;
   static Class noteClass;
   static Class variableDefinitionClass;
   static Class variableDefinitionScopeClass;
   
   @SuppressWarnings("unchecked")
   static Class classForName(String classname) {
      try {
         return Class.forName(classname);
      } catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
}
