package oracle.security.crypto.core;

/**
 * Thrown when data cannot be authenticated.
 */
public class AuthenticationException extends Exception
{
  /** Creates the exception without a message. */
  public AuthenticationException()
  {
  }

  /** Creates the exception with a message. */
  public AuthenticationException(String message)
  {
    // The message is returned by getMessage(); null is kept as null.
    super(message);
  }
}
