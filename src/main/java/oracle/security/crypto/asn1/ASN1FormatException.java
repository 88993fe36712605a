package oracle.security.crypto.asn1;

import java.io.IOException;

/**
 * Thrown when an encoding does not follow the expected ASN.1 structure.
 */
public class ASN1FormatException extends IOException
{
  /** Creates the exception with the given message. */
  public ASN1FormatException(String message)
  {
    // As an IOException, it passes through the throws clauses of every input method.
    super(message);
  }
}
