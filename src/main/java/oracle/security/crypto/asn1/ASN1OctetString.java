package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.util.Utils;

/**
 * The universal OCTET STRING.
 */
public class ASN1OctetString implements ASN1Object
{
  private byte[] value;

  /** Creates an OCTET STRING holding value. */
  public ASN1OctetString(byte[] value)
  {
    // The array is stored as given, so later changes to it change what is written.
    this.value = value;
  }

  /** Reads an OCTET STRING. */
  public ASN1OctetString(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads an OCTET STRING and returns its octets. */
  public static byte[] inputValue(InputStream in) throws IOException
  {
    // Only the primitive form 0x04 is accepted; a constructed OCTET STRING fails the tag check.
    return ASN1Utils.inputContent(in, 0x04);
  }

  /** Returns the octets. */
  public byte[] getValue()
  {
    return value;
  }

  /** Reads an OCTET STRING. */
  public void input(InputStream in) throws IOException
  {
    value = inputValue(in);
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x04, value));
  }

  /** Returns the encoded length. */
  public int length()
  {
    // The length is computed from the octets without building the encoding.
    return ASN1Utils.headerLength(value.length) + value.length;
  }

  /** Returns the octets in hexadecimal. */
  public String toString()
  {
    return Utils.toHexString(value);
  }
}
