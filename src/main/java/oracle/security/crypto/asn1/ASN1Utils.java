package oracle.security.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.util.Utils;

/**
 * Helpers for reading any element, for implicit tags, and the DER
 * tag and length rules the classes of this package share.
 */
public class ASN1Utils
{
  private ASN1Utils() { }

  /**
   * Reads the next element, of any kind, as its own class. An element
   * with no class here is kept as its bytes and re-encodes identically.
   */
  public static ASN1Object inputASN1Object(InputStream in) throws IOException
  {
    // The whole element is read first, so each class parses from a bounded array and der[0]
    // selects it.
    byte[] der = inputEncoding(in);
    InputStream derIn = new ByteArrayInputStream(der);
    // Dispatch uses the full identifier octet, so context-tagged elements and other universal
    // types become Raw.
    switch (der[0] & 0xFF)
    {
    case 0x01: return new ASN1Boolean(derIn);
    case 0x02: return new ASN1Integer(derIn);
    case 0x03: return new ASN1BitString(derIn);
    case 0x04: return new ASN1OctetString(derIn);
    case 0x05: return new ASN1Null(derIn);
    case 0x06: return new ASN1ObjectID(derIn);
    case 0x17:
    case 0x18: return new ASN1Date(derIn);
    case 0x30: return new ASN1Sequence(derIn);
    default:
      if (ASN1String.isStringType(der[0] & 0xFF))
        return new ASN1String(derIn);
      return new Raw(der);
    }
  }

  /**
   * Reads the next element, of any kind, and returns its encoding: the
   * identifier, the length in DER form and the contents as read.
   */
  public static byte[] inputEncoding(InputStream in) throws IOException
  {
    int id = readByte(in);
    // The length is rewritten in DER form: a non-minimal 81 05 is read back as 05.
    return encode(id, readBytes(in, readLength(in)));
  }

  /**
   * Returns obj with its own tag replaced by the context-specific
   * tag [tag]; the constructed bit and the length stay as they are.
   */
  public static ASN1Object addImplicitTag(ASN1Object obj, int tag)
  {
    byte[] der = Utils.toBytes(obj);
    // The constructed bit is kept and the tag must be 0 to 30: SEQUENCE 0x30 with tag 2 becomes
    // 0xA2, and INTEGER 0x02 with tag 0 becomes 0x80.
    der[0] = (byte) (0x80 | (der[0] & 0x20) | tag);
    return new Raw(der);
  }

  /** Reads one byte; the end of the stream is a format error. */
  static int readByte(InputStream in) throws IOException
  {
    int b = in.read();
    if (b < 0)
      throw new ASN1FormatException("Unexpected end of data");
    return b;
  }

  /** Reads a definite length in short or long form. */
  static int readLength(InputStream in) throws IOException
  {
    int b = readByte(in);
    // Values below 0x80 are the short form, the length itself.
    if (b < 0x80)
      return b;
    int n = b & 0x7F;
    if (n == 0)
      throw new ASN1FormatException("Indefinite length not supported");
    // At most four length octets are accepted, to fit an int.
    if (n > 4)
      throw new ASN1FormatException("Length too large");
    int len = 0;
    for (int i = 0; i < n; i++)
      len = (len << 8) | readByte(in);
    // Four octets with the top bit set overflow to a negative int, for example 84 80 00 00 00.
    if (len < 0)
      throw new ASN1FormatException("Length too large");
    return len;
  }

  /** Reads exactly len bytes. */
  static byte[] readBytes(InputStream in, int len) throws IOException
  {
    // The array is allocated at the declared size before any content is read.
    byte[] buf = new byte[len];
    int off = 0;
    while (off < len)
    {
      // read may return fewer bytes than asked, so this loops until len bytes arrive.
      int n = in.read(buf, off, len - off);
      if (n < 0)
        throw new ASN1FormatException("Unexpected end of data");
      off += n;
    }
    return buf;
  }

  /**
   * Reads an element whose identifier octet must be id, and returns
   * its content octets.
   */
  static byte[] inputContent(InputStream in, int id) throws IOException
  {
    int b = readByte(in);
    if (b != id)
      throw new ASN1FormatException("Expected tag 0x" + Integer.toHexString(id)
                                    + ", found 0x" + Integer.toHexString(b));
    return readBytes(in, readLength(in));
  }

  /** Number of octets of an identifier and length for len content octets. */
  static int headerLength(int len)
  {
    // 200 needs one length octet after 0x81, giving 3; 300 needs two after 0x82, giving 4.
    if (len < 0x80)
      return 2;
    int n = 1;
    while ((len >>>= 8) != 0)
      n++;
    return 2 + n;
  }

  /** Writes an identifier octet and a DER length. */
  static void outputHeader(OutputStream out, int id, int len) throws IOException
  {
    out.write(id);
    if (len < 0x80)
    {
      out.write(len);
      return;
    }
    int n = headerLength(len) - 2;
    out.write(0x80 | n);
    for (int i = n - 1; i >= 0; i--)
      out.write(len >>> (8 * i));
  }

  /** Returns the DER encoding of a primitive element. */
  static byte[] encode(int id, byte[] content)
  {
    byte[] der = new byte[headerLength(content.length) + content.length];
    der[0] = (byte) id;
    int len = content.length;
    int pos = 1;
    if (len < 0x80)
      der[pos++] = (byte) len;
    else
    {
      // The number of length octets is recovered from the size computed by headerLength.
      int n = der.length - content.length - 2;
      der[pos++] = (byte) (0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        der[pos++] = (byte) (len >>> (8 * i));
    }
    System.arraycopy(content, 0, der, pos, len);
    return der;
  }

  /**
   * An element kept as the bytes that were read or built.
   */
  static class Raw implements ASN1Object
  {
    private byte[] der;

    Raw(byte[] der)
    {
      this.der = der;
    }

    public void input(InputStream in) throws IOException
    {
      der = inputEncoding(in);
    }

    public void output(OutputStream out) throws IOException
    {
      // The kept bytes are written unchanged, so length() is simply their count.
      out.write(der);
    }

    public int length()
    {
      return der.length;
    }

    public String toString()
    {
      return Utils.toHexString(der);
    }
  }
}
