package oracle.security.crypto.util;

/**
 * Thrown when input carries an unsupported version.
 */
public class VersionException extends InvalidInputException
{
  /** Creates the exception with the given message. */
  public VersionException(String message)
  {
    // An InvalidInputException, so catching that also catches version errors.
    super(message);
  }
}
