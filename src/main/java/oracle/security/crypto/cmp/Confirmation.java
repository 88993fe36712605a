package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;

/**
 * ASN.1
 *   pkiconf ::= PKIConfirmContent
 *   PKIConfirmContent ::= NULL
 */
public class Confirmation extends PKIMessageBody
{
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.CONFIRMATION;

  // cache
  private transient ASN1Object contents;

  /** Creates a confirmation; its content is always NULL. */
  public Confirmation()
  {
  }

  /** Reads a confirmation (a NULL) from the stream. */
  public Confirmation(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the body type pkiconf. */
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }

  /** Returns a string representation of this body. */
  public String toString()
  {
    return TYPE + " { null }";
  }

  /** Reads the NULL content from the stream. */
  public void input(InputStream in) throws IOException
  {
    // Clears both caches, then keeps the NULL that was read as the cached inner object.
    update();
    contents = new ASN1Null(in);
  }

  /**
   * Built lazily. Every confirmation encodes as the same two-byte DER NULL, 05 00.
   */
  ASN1Object toASN1Object()
  {
    if (contents == null)
    {
      contents = new ASN1Null();
    }
    return contents;
  }

  /**
   * Drops only the inner NULL; the next toASN1Object call builds a new one.
   */
  void clearCache()
  {
    contents = null;
  }
}
