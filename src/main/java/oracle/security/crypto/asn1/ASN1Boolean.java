package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The universal BOOLEAN; DER writes TRUE as 0xFF.
 */
public class ASN1Boolean implements ASN1Object
{
  private boolean value;

  /** Creates a BOOLEAN of the given value. */
  public ASN1Boolean(boolean value)
  {
    this.value = value;
  }

  /** Reads a BOOLEAN. */
  public ASN1Boolean(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads a BOOLEAN and returns its value. */
  public static boolean inputValue(InputStream in) throws IOException
  {
    byte[] content = ASN1Utils.inputContent(in, 0x01);
    if (content.length != 1)
      throw new ASN1FormatException("BOOLEAN of length " + content.length);
    // Any nonzero octet reads as true; only output is limited to 0xFF.
    return content[0] != 0;
  }

  /** Returns the value. */
  public boolean getValue()
  {
    return value;
  }

  /** Reads a BOOLEAN. */
  public void input(InputStream in) throws IOException
  {
    value = inputValue(in);
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    // The encoding is always tag 01, length 01 and one value octet, which is why length() is a
    // constant 3.
    out.write(0x01);
    out.write(0x01);
    out.write(value ? 0xFF : 0x00);
  }

  /** Returns the encoded length. */
  public int length()
  {
    return 3;
  }

  /** Returns "true" or "false". */
  public String toString()
  {
    return String.valueOf(value);
  }
}
