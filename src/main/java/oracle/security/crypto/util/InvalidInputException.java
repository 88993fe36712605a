package oracle.security.crypto.util;

import java.io.IOException;

/**
 * Thrown when input is well formed but not acceptable.
 */
public class InvalidInputException extends IOException
{
  /** Creates the exception with the given message. */
  public InvalidInputException(String message)
  {
    // An IOException, so readers declaring IOException can throw it unchanged.
    super(message);
  }
}
