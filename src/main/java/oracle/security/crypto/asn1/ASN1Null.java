package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The universal NULL.
 */
public class ASN1Null implements ASN1Object
{
  /** Creates a NULL. */
  public ASN1Null()
  {
  }

  /** Reads a NULL. */
  public ASN1Null(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads a NULL, which must be empty. */
  public void input(InputStream in) throws IOException
  {
    // The tag is checked by inputContent; a NULL must also carry no content octets.
    if (ASN1Utils.inputContent(in, 0x05).length != 0)
      throw new ASN1FormatException("NULL with content");
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    // The encoding is always 05 00, matching length() of 2.
    out.write(0x05);
    out.write(0x00);
  }

  /** Returns the encoded length. */
  public int length()
  {
    return 2;
  }

  /** Returns "NULL". */
  public String toString()
  {
    return "NULL";
  }
}
