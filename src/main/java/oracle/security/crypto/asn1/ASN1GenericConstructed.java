package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object inside an explicit context-specific tag [tag].
 */
public class ASN1GenericConstructed implements ASN1Object
{
  private ASN1Object content;
  private int tag;

  /** Wraps content in the explicit tag [tag]. */
  public ASN1GenericConstructed(ASN1Object content, int tag)
  {
    this.content = content;
    this.tag = tag;
  }

  /** Reads the explicit [tag] element and the one element inside it. */
  public void input(InputStream in) throws IOException
  {
    // This uses the tag already held, so the expected tag must be set before input.
    ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(in, tag);
    // Exactly one element is read; terminate rejects any bytes left inside the tag.
    content = ASN1Utils.inputASN1Object(cin);
    cin.terminate();
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    // The explicit tag's length is the full encoded length of the inner element, header included.
    ASN1Utils.outputHeader(out, 0xA0 | tag, content.length());
    content.output(out);
  }

  /** Returns the encoded length. */
  public int length()
  {
    int len = content.length();
    return ASN1Utils.headerLength(len) + len;
  }

  /** Returns the tag and the content as text. */
  public String toString()
  {
    return "[" + tag + "] " + content;
  }
}
