/*
 * Object whose data ScenarioFile stores and restores in an archive entry named after its class.
 */
package fi.alrezo.dacopan.scenario;

public interface Saveable {

   public Object getData();
   
   public void setData(Object data);
}
