package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The universal INTEGER.
 */
public class ASN1Integer implements ASN1Object
{
  private BigInteger value;

  /** Creates an INTEGER of the given value. */
  public ASN1Integer(int value)
  {
    this(BigInteger.valueOf(value));
  }

  /** Creates an INTEGER of the given value. */
  public ASN1Integer(BigInteger value)
  {
    this.value = value;
  }

  /** Reads an INTEGER. */
  public ASN1Integer(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads an INTEGER and returns its value. */
  public static BigInteger inputValue(InputStream in) throws IOException
  {
    byte[] content = ASN1Utils.inputContent(in, 0x02);
    // Empty content is rejected because BigInteger has no value for zero octets.
    if (content.length == 0)
      throw new ASN1FormatException("Empty INTEGER");
    // The content is read as big-endian two's complement: FF is -1 and 00 80 is 128.
    return new BigInteger(content);
  }

  /** Returns the value. */
  public BigInteger getValue()
  {
    return value;
  }

  /** Reads an INTEGER. */
  public void input(InputStream in) throws IOException
  {
    value = inputValue(in);
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    // toByteArray gives the minimal two's complement form DER requires: 128 becomes 00 80 and zero
    // a single 00.
    out.write(ASN1Utils.encode(0x02, value.toByteArray()));
  }

  /** Returns the encoded length. */
  public int length()
  {
    int len = value.toByteArray().length;
    return ASN1Utils.headerLength(len) + len;
  }

  /** Returns the value in decimal. */
  public String toString()
  {
    return value.toString();
  }
}
