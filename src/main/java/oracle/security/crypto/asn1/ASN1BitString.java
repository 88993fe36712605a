package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.util.Utils;

/**
 * The universal BIT STRING. Bit 0 is the most significant bit of the
 * first octet. A string made with a bit length is a named bit list,
 * written without its trailing zero bits as DER requires.
 */
public class ASN1BitString implements ASN1Object
{
  private byte[] value;
  private int unusedBits;
  private boolean named;

  /** Creates a BIT STRING of the given octets, with no unused bits. */
  public ASN1BitString(byte[] value)
  {
    this.value = value;
  }

  /** Creates a named bit list of bitLength bits, all zero. */
  public ASN1BitString(int bitLength)
  {
    // The length is rounded up to whole octets: 9 bits give 2 octets and 7 unused bits.
    value = new byte[(bitLength + 7) / 8];
    unusedBits = value.length * 8 - bitLength;
    named = true;
  }

  /** Reads a BIT STRING. */
  public ASN1BitString(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads a BIT STRING and returns its octets without the unused-bits octet. */
  public static byte[] inputValue(InputStream in) throws IOException
  {
    byte[] content = readContent(in);
    // The unused-bit count is dropped here, so the caller cannot recover the exact bit length.
    byte[] value = new byte[content.length - 1];
    System.arraycopy(content, 1, value, 0, value.length);
    return value;
  }

  private static byte[] readContent(InputStream in) throws IOException
  {
    byte[] content = ASN1Utils.inputContent(in, 0x03);
    // The first content octet is the unused-bit count, 0 to 7. As a signed byte, a value from 0x80
    // up is negative. A string with no data octets must have a count of 0.
    if (content.length == 0 || content[0] < 0 || content[0] > 7
        || (content.length == 1 && content[0] != 0))
      throw new ASN1FormatException("Bad BIT STRING");
    return content;
  }

  /** Returns the octets of the string. */
  public byte[] getValue()
  {
    return value;
  }

  /** Returns the number of bits. */
  public int bitLength()
  {
    return value.length * 8 - unusedBits;
  }

  /** Returns bit i; an index past the octets throws ArrayIndexOutOfBoundsException. */
  public boolean testBit(int i)
  {
    // Bits are numbered from the most significant bit of each octet: bit 9 is octet 1, mask 0x40.
    return (value[i / 8] & (0x80 >> (i % 8))) != 0;
  }

  /** Sets bit i. */
  public void setBit(int i)
  {
    value[i / 8] |= (byte) (0x80 >> (i % 8));
  }

  /** Reads a BIT STRING. */
  public void input(InputStream in) throws IOException
  {
    byte[] content = readContent(in);
    unusedBits = content[0];
    value = new byte[content.length - 1];
    System.arraycopy(content, 1, value, 0, value.length);
    // A decoded string is not a named list, so it is written back with the unused count as read.
    named = false;
  }

  private byte[] content()
  {
    int bits = bitLength();
    if (named)
    {
      // Only named lists lose trailing zeros: 9 bits with just bit 1 set trim to 2 bits, giving
      // content 06 40.
      while (bits > 0 && !testBit(bits - 1))
        bits--;
    }
    int n = (bits + 7) / 8;
    byte[] content = new byte[n + 1];
    // The unused count is the padding in the last kept octet; an all-zero named list becomes the
    // single octet 00.
    content[0] = (byte) (n * 8 - bits);
    System.arraycopy(value, 0, content, 1, n);
    return content;
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x03, content()));
  }

  /** Returns the encoded length. */
  public int length()
  {
    // This uses the same trimmed content as output, so the reported length matches what is
    // written.
    int len = content().length;
    return ASN1Utils.headerLength(len) + len;
  }

  /** Returns the octets in hexadecimal. */
  public String toString()
  {
    return Utils.toHexString(value);
  }
}
