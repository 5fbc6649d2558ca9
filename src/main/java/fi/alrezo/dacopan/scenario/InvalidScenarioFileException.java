/*
 * Checked exception that ScenarioFile raises when a file to load cannot be opened as a Jar
 * archive.
 */
package fi.alrezo.dacopan.scenario;

public class InvalidScenarioFileException extends Exception {
   
   @SuppressWarnings("UnusedDeclaration")
   public InvalidScenarioFileException(String message) {
      super(message);
   }

   @SuppressWarnings("UnusedDeclaration")
   public InvalidScenarioFileException(String message, Throwable cause) {
      super(message, cause);
   }
}
