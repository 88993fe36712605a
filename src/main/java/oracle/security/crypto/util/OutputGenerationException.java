package oracle.security.crypto.util;

import java.io.IOException;

/**
 * Thrown when an output cannot be generated.
 */
public class OutputGenerationException extends IOException
{
  /** Creates the exception with the given message. */
  public OutputGenerationException(String message)
  {
    // An IOException, so writers declaring IOException can throw it.
    super(message);
  }
}
