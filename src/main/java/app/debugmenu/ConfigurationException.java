/*
 * Checked exception built from a message, a cause or both, passed straight to the matching
 * Exception constructor.
 */
package app.debugmenu;

public final class ConfigurationException extends Exception {
   public ConfigurationException(String message) {
      super(message);
   }

   public ConfigurationException(String message, Throwable cause) {
      super(message, cause);
   }

   public ConfigurationException(Throwable cause) {
      super(cause);
   }
}
