package oracle.security.crypto.core;

/**
 * Thrown when encryption or decryption fails.
 */
public class CipherException extends Exception
{
  /** Creates the exception without a message. */
  public CipherException()
  {
  }

  /** Creates the exception with a message. */
  public CipherException(String message)
  {
    // The message is returned by getMessage(); null is kept as null.
    super(message);
  }
}
