package oracle.security.crypto.core;

/**
 * Thrown for a key that does not fit the algorithm it is used with.
 */
public class InvalidKeyException extends Exception
{
  /** Creates the exception without a message. */
  public InvalidKeyException()
  {
  }

  /** Creates the exception with a message. */
  public InvalidKeyException(String message)
  {
    // The message is returned by getMessage(); null is kept as null.
    super(message);
  }
}
