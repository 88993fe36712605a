package oracle.security.crypto.util;

/**
 * Thrown where reading a value fails in a method that declares no IOException.
 */
public class StreamableInputException extends RuntimeException
{
  /** Creates the exception with the given message. */
  public StreamableInputException(String message)
  {
    // Unchecked, so it crosses methods without a throws clause; message only.
    super(message);
  }
}
