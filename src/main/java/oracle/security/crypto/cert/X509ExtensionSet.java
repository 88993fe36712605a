package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 * </pre>
 * Extensions keep their order; each OID occurs at most once.
 */
public class X509ExtensionSet implements ASN1Object
{
  private Vector extensions = new Vector();

  /**
   * Creates an empty set.
   */
  public X509ExtensionSet()
  {
  }

  /**
   * Reads an Extensions SEQUENCE.
   */
  public X509ExtensionSet( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Adds an extension, replacing one with the same OID.
   */
  public void addExtension( X509Extension ext )
  {
    // Linear scan; a replacement keeps the position of the extension it replaces.
    for( int i = 0; i < extensions.size(); i++ )
    {
      if( ( (X509Extension) extensions.elementAt( i ) ).getOID().equals( ext.getOID() ) )
      {
        extensions.setElementAt( ext, i );
        return;
      }
    }
    extensions.addElement( ext );
  }

  /**
   * Returns the extension with the given OID, or null when there is none.
   */
  public X509Extension getExtension( ASN1ObjectID oid )
  {
    // Returns the first match in order.
    for( int i = 0; i < extensions.size(); i++ )
    {
      X509Extension ext = (X509Extension) extensions.elementAt( i );
      if( ext.getOID().equals( oid ) )
        return ext;
    }
    return null;
  }

  /**
   * Lists the extensions.
   */
  public String toString()
  {
    return Utils.toString( extensions );
  }

  /**
   * Reads an Extensions SEQUENCE, replacing the content of this set.
   */
  public void input( InputStream in ) throws IOException
  {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream( in );
    Vector v = new Vector();
    // An empty SEQUENCE reads as an empty set.
    while( seq.hasMoreData() )
      v.addElement( new X509Extension( seq ) );
    seq.terminate();
    // The new list replaces the old only after terminate, so a failed read keeps the earlier
    // content.
    extensions = v;
  }

  /**
   * Writes the extensions as a SEQUENCE.
   */
  public void output( OutputStream out ) throws IOException
  {
    new ASN1Sequence( extensions ).output( out );
  }

  /**
   * Returns the length of the encoding.
   */
  public int length()
  {
    // Rebuilt from the live vector on each call, so it always follows addExtension.
    return new ASN1Sequence( extensions ).length();
  }
}
