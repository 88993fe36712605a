package oracle.security.crypto.core;

/**
 * Thrown when a MAC-protected value cannot be checked.
 */
public class InvalidMACException extends Exception
{
  /** Creates the exception without a message. */
  public InvalidMACException()
  {
  }

  /** Creates the exception with a message. */
  public InvalidMACException(String message)
  {
    // The message is returned by getMessage(); null is kept as null.
    super(message);
  }
}
