package oracle.security.crypto.core;

/**
 * Thrown for an algorithm identifier that is unknown, unsupported or malformed.
 */
public class AlgorithmIdentifierException extends Exception
{
  /** Creates the exception without a message. */
  public AlgorithmIdentifierException()
  {
  }

  /** Creates the exception with a message. */
  public AlgorithmIdentifierException(String message)
  {
    // The message is returned by getMessage(); null is kept as null.
    super(message);
  }
}
