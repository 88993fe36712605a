package oracle.security.crypto.cmp;

/**
 * Signals a failure while building or processing a CMP message.
 */
public class CMPException extends Exception
{
  /** Creates an exception without a message. */
  public CMPException()
  {
  }

  /** Creates an exception with the given message. */
  public CMPException(String message)
  {
    // The message is kept for getMessage.
    super(message);
  }
}
