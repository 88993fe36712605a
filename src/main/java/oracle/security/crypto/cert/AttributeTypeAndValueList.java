package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * SEQUENCE OF AttributeTypeAndValue
 * </pre>
 * in the order the attributes were added (CRMF controls and regInfo, CMP generalInfo).
 */
public class AttributeTypeAndValueList implements ASN1Object
{
  /**
   * Insertion order is the encoding order; addAttribute does no duplicate check.
   */
  private Vector attributes = new Vector();

  /**
   * Creates an empty list.
   */
  public AttributeTypeAndValueList()
  {
  }

  /**
   * Appends an attribute.
   */
  public void addAttribute( AttributeTypeAndValue attr )
  {
    attributes.addElement( attr );
  }

  /**
   * Returns the number of attributes.
   */
  public int size()
  {
    return attributes.size();
  }

  /**
   * Returns the attribute at index i, counted from 0.
   */
  public AttributeTypeAndValue elementAt( int i )
  {
    return (AttributeTypeAndValue) attributes.elementAt( i );
  }

  /**
   * Lists the attributes.
   */
  public String toString()
  {
    return Utils.toString( attributes );
  }

  /**
   * Reads the SEQUENCE, replacing the content of this list; entries come back as plain
   * AttributeTypeAndValue (the CMP classes read their own entries by type).
   */
  public void input( InputStream in ) throws IOException
  {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream( in );
    // Entries collect in a new Vector that replaces the list only after terminate, so a read that
    // fails part-way keeps the old content.
    Vector v = new Vector();
    while( seq.hasMoreData() )
    {
      AttributeTypeAndValue attr = new AttributeTypeAndValue();
      attr.input( seq );
      v.addElement( attr );
    }
    seq.terminate();
    attributes = v;
  }

  /**
   * Writes the attributes as a SEQUENCE.
   */
  public void output( OutputStream out ) throws IOException
  {
    // Each call wraps the live vector, so attributes added after a read are written too.
    new ASN1Sequence( attributes ).output( out );
  }

  /**
   * Returns the length of the encoding.
   */
  public int length()
  {
    return new ASN1Sequence( attributes ).length();
  }
}
