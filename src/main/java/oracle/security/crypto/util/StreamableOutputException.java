package oracle.security.crypto.util;

/**
 * Thrown where writing a value fails in a method that declares no IOException.
 */
public class StreamableOutputException extends RuntimeException
{
  /** Creates the exception with the given message. */
  public StreamableOutputException(String message)
  {
    // Unchecked like the input variant, and the cause is not chained.
    super(message);
  }
}
