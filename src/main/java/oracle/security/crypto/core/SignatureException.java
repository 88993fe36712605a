package oracle.security.crypto.core;

/**
 * Thrown when a signature cannot be made or checked.
 */
public class SignatureException extends Exception
{
  /** Creates the exception without a message. */
  public SignatureException()
  {
  }

  /** Creates the exception with a message. */
  public SignatureException(String message)
  {
    // Only the message text is kept; no cause is chained.
    super(message);
  }
}
