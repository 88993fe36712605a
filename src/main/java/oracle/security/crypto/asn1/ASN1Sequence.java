package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A SEQUENCE of ASN1Objects. Read elements are parsed to their own
 * classes, and output is DER, so a decoded sequence re-encodes to the
 * bytes it was read from.
 */
public class ASN1Sequence implements ASN1Object
{
  private Vector elements;

  /** Creates an empty SEQUENCE. */
  public ASN1Sequence()
  {
    elements = new Vector();
  }

  /** Creates a SEQUENCE of the elements of the Vector, which are ASN1Objects. */
  public ASN1Sequence(Vector elements)
  {
    // The Vector is used as given; a non-ASN1Object element fails with ClassCastException in
    // elementAt.
    this.elements = elements;
  }

  /** Reads a SEQUENCE. */
  public ASN1Sequence(InputStream in) throws IOException
  {
    input(in);
  }

  /** Appends an element. */
  public void addElement(ASN1Object element)
  {
    elements.addElement(element);
  }

  /** Returns the element at index. */
  public ASN1Object elementAt(int index)
  {
    return (ASN1Object) elements.elementAt(index);
  }

  /** Returns the number of elements. */
  public int size()
  {
    return elements.size();
  }

  /** Reads a SEQUENCE and each of its elements. */
  public void input(InputStream in) throws IOException
  {
    ASN1SequenceInputStream seqIn = new ASN1SequenceInputStream(in);
    elements = new Vector();
    // Each element is read from the bounded stream, so a child can never consume bytes past the
    // end of the SEQUENCE.
    while (seqIn.hasMoreData())
      elements.addElement(ASN1Utils.inputASN1Object(seqIn));
    seqIn.terminate();
  }

  private int contentLength()
  {
    int len = 0;
    for (int i = 0; i < elements.size(); i++)
      len += elementAt(i).length();
    return len;
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    ASN1Utils.outputHeader(out, 0x30, contentLength());
    for (int i = 0; i < elements.size(); i++)
      elementAt(i).output(out);
  }

  /** Returns the encoded length. */
  public int length()
  {
    int len = contentLength();
    return ASN1Utils.headerLength(len) + len;
  }

  /** Returns the elements as text. */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("SEQUENCE {");
    for (int i = 0; i < elements.size(); i++)
    {
      buf.append(i == 0 ? " " : ", ");
      buf.append(elementAt(i));
    }
    return buf.append(" }").toString();
  }
}
