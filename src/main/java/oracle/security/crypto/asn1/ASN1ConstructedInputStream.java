package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of an explicit context tag [tag] in place.
 */
public class ASN1ConstructedInputStream extends ASN1SequenceInputStream
{
  /** Opens the element [tag] that is next in in. */
  public ASN1ConstructedInputStream(InputStream in, int tag) throws IOException
  {
    // 0xA0 sets the context-specific class and the constructed bit; tag must be 0 to 30 to fit one
    // identifier octet.
    super(in, 0xA0 | tag);
  }
}
