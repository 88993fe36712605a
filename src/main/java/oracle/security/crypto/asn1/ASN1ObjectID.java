/*
 * Converts between an array of arcs and the base-128 content octets of an identifier. input sizes
 * the array by counting the octets that end a subidentifier and splits the first subidentifier
 * into two arcs. content() merges them back and writeArc emits each arc, so output and length
 * rebuild the octets on every call. equals and hashCode use the arcs alone, so parsed and
 * constructed identifiers compare alike.
 */
package oracle.security.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The universal OBJECT IDENTIFIER.
 */
public class ASN1ObjectID implements ASN1Object
{
  private int[] value;

  /** Creates the identifier of the arcs of prefix followed by lastComponent. */
  public ASN1ObjectID(int[] prefix, int lastComponent)
  {
    value = new int[prefix.length + 1];
    System.arraycopy(prefix, 0, value, 0, prefix.length);
    value[prefix.length] = lastComponent;
  }

  /** Reads an OBJECT IDENTIFIER. */
  public ASN1ObjectID(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns all arcs. */
  public int[] getValue()
  {
    return value;
  }

  /** Reads an OBJECT IDENTIFIER. */
  public void input(InputStream in) throws IOException
  {
    byte[] content = ASN1Utils.inputContent(in, 0x06);
    if (content.length == 0 || (content[content.length - 1] & 0x80) != 0)
      throw new ASN1FormatException("Bad OBJECT IDENTIFIER");
    // Starts at 1 because the first subidentifier yields two arcs; each octet with the high bit
    // clear ends one, so 2A 86 48 gives three arcs, 1.2.840.
    int count = 1;
    for (int i = 0; i < content.length; i++)
      if ((content[i] & 0x80) == 0)
        count++;
    int[] arcs = new int[count];
    int n = 1;
    long arc = 0;
    for (int i = 0; i < content.length; i++)
    {
      arc = (arc << 7) | (content[i] & 0x7F);
      // Checked on the long before the cast, so the value is never more than one 7-bit shift past
      // the int range.
      if (arc > Integer.MAX_VALUE)
        throw new ASN1FormatException("OBJECT IDENTIFIER arc too large");
      if ((content[i] & 0x80) == 0)
      {
        if (n == 1)
        {
          // The first subidentifier is 40 times the first arc plus the second; 42 gives 1.2, and
          // 100 gives 2.20 since everything from 80 up belongs to arc 2.
          arcs[0] = arc < 40 ? 0 : (arc < 80 ? 1 : 2);
          arcs[1] = (int) arc - 40 * arcs[0];
        }
        else
          arcs[n] = (int) arc;
        n++;
        arc = 0;
      }
    }
    value = arcs;
  }

  private byte[] content()
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    writeArc(buf, 40 * value[0] + value[1]);
    for (int i = 2; i < value.length; i++)
      writeArc(buf, value[i]);
    return buf.toByteArray();
  }

  private static void writeArc(ByteArrayOutputStream buf, int arc)
  {
    int shift = 28;
    // Skips leading empty 7-bit groups so the encoding is minimal; 840 starts at shift 7 and
    // writes 86 then 48, and 0 writes a single 00.
    while (shift > 0 && (arc >>> shift) == 0)
      shift -= 7;
    for (; shift > 0; shift -= 7)
      buf.write(0x80 | ((arc >>> shift) & 0x7F));
    buf.write(arc & 0x7F);
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x06, content()));
  }

  /** Returns the encoded length. */
  public int length()
  {
    int len = content().length;
    return ASN1Utils.headerLength(len) + len;
  }

  /** Compares the arcs. */
  public boolean equals(Object o)
  {
    if (!(o instanceof ASN1ObjectID))
      return false;
    return java.util.Arrays.equals(value, ((ASN1ObjectID) o).value);
  }

  /** Returns a hash of the arcs. */
  public int hashCode()
  {
    return java.util.Arrays.hashCode(value);
  }

  /** Returns the dotted form, such as 1.3.6.1.5.5.7. */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length; i++)
    {
      if (i > 0)
        buf.append('.');
      buf.append(value[i]);
    }
    return buf.toString();
  }
}
