package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A character string of the universal type given by its tag number
 * (12 is UTF8String, 19 PrintableString, 22 IA5String, 30 BMPString).
 */
public class ASN1String implements ASN1Object
{
  private String value;
  private int type;

  /** Creates a string of the given universal type. */
  public ASN1String(String value, int type)
  {
    this.value = value;
    this.type = type;
  }

  /** Reads a string of any string type. */
  public ASN1String(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads a string of any string type and returns its text. */
  public static String inputValue(InputStream in) throws IOException
  {
    return new ASN1String(in).getValue();
  }

  /** Returns the text. */
  public String getValue()
  {
    return value;
  }

  /** Returns the universal tag number of the string type. */
  public int getType()
  {
    return type;
  }

  /** True for the identifier octets of the string types read here. */
  static boolean isStringType(int id)
  {
    // The identifiers here are universal primitive string tags: 12, 18 to 22, 25 to 28, and 30.
    return id == 12 || (id >= 18 && id <= 22) || (id >= 25 && id <= 28) || id == 30;
  }

  private static String charset(int type)
  {
    switch (type)
    {
    case 12: return "UTF-8";
    // 28 uses four octets per character and 30 uses two, both big-endian.
    case 28: return "UTF-32BE";
    case 30: return "UTF-16BE";
    case 20: return "ISO-8859-1";
    default: return "US-ASCII";
    }
  }

  /** Reads a string of any string type. */
  public void input(InputStream in) throws IOException
  {
    int id = ASN1Utils.readByte(in);
    if (!isStringType(id))
      throw new ASN1FormatException("Not a string tag: " + id);
    // The content is read before type and value are set, so a failed read leaves both unchanged.
    byte[] content = ASN1Utils.readBytes(in, ASN1Utils.readLength(in));
    type = id;
    // Malformed octets for the charset decode as the replacement character rather than throwing.
    value = new String(content, charset(id));
  }

  private byte[] content()
  {
    try
    {
      return value.getBytes(charset(type));
    }
    catch (UnsupportedEncodingException e)
    {
      // The exception is unchecked because length() declares no IOException.
      throw new IllegalStateException(e.toString());
    }
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    // The type number is used directly as the identifier octet.
    out.write(ASN1Utils.encode(type, content()));
  }

  /** Returns the encoded length. */
  public int length()
  {
    int len = content().length;
    return ASN1Utils.headerLength(len) + len;
  }

  /** Returns the text. */
  public String toString()
  {
    return value;
  }
}
