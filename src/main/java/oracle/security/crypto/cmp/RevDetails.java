/*
 * Holds one revocation request entry: a certificate template with optional CRL entry extensions,
 * encoded as a SEQUENCE in that order. input parses and keeps the received sequence as the cached
 * encoding; toASN1Object builds it otherwise. addExtension adds to the set, creating it on first
 * use, and clears the cache.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.X509Extension;
import oracle.security.crypto.cert.X509ExtensionSet;
import oracle.security.crypto.util.Utils;

public class RevDetails implements ASN1Object
{
  private CertTemplate certDetails;
  private X509ExtensionSet crlEntryDetails;
  // cache
  private transient ASN1Object contents;

  /**
   * Leaves certDetails null; toString then throws and the encoding would hold a null element.
   */
  public RevDetails()
  {
  }

  public RevDetails( CertTemplate certDetails )
  {
    this( certDetails, null );
  }

  public RevDetails( CertTemplate certDetails,
                     X509ExtensionSet crlEntryDetails )
  {
    this.certDetails = certDetails;
    this.crlEntryDetails = crlEntryDetails;
  }

  public RevDetails( InputStream inStr ) throws IOException
  {
    input( inStr );
  }

  public CertTemplate getCertTemplate()
  {
    return certDetails;
  }

  public X509ExtensionSet getExtensions()
  {
    return crlEntryDetails;
  }

  public X509Extension getExtension( ASN1ObjectID oid )
  {
    // Returns null when no extension set exists, without creating one.
    return ( crlEntryDetails != null ) ?
      crlEntryDetails.getExtension( oid ) : null;
  }

  public void addExtension( X509Extension extension )
  {
    // Creates the set on first use, then drops the cached encoding.
    if( crlEntryDetails == null )
      crlEntryDetails = new X509ExtensionSet();

    crlEntryDetails.addExtension( extension );
    update();
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( "certDetails = " ).append( certDetails.toString() );
    if( crlEntryDetails != null )
      buf.append( "crlEntryDetails = " ).append( crlEntryDetails.toString() );
    return buf.toString();
  }

  // oracle.security.crypto.asn1.ASN1Object
  public void input( InputStream inStr ) throws IOException
  {
    update();
    contents = new ASN1Sequence( inStr );
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    certDetails = new CertTemplate( seqIn );
    // Reset before the optional read so extensions from an earlier parse do not survive when the
    // new data has none.
    crlEntryDetails = null;
    if( seqIn.hasMoreData() )
      crlEntryDetails = new X509ExtensionSet( seqIn );
    seqIn.terminate();
  }

  // oracle.security.crypto.asn1.ASN1Object
  public void output( OutputStream outStr ) throws IOException
  {
    toASN1().output( outStr );
  }

  // oracle.security.crypto.asn1.ASN1Object
  public int length()
  {
    return toASN1().length();
  }

  private ASN1Object toASN1()
  {
    // Builds the sequence once, adding extensions only when present, and caches it until update.
    if( contents == null )
    {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement( certDetails );

      if( crlEntryDetails != null )
        seq.addElement( crlEntryDetails );

      contents = seq;
    }

    return contents;
  }

  private void update()
  {
    // Clears only the encoding; the fields themselves are kept.
    contents = null;
  }
}
