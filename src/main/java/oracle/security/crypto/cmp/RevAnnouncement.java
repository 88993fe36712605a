/*
 * Holds a revocation-announcement message body: a status, a certificate identifier, two dates and
 * optional CRL detail extensions. input parses these fields in that order from a SEQUENCE, and
 * toASN1Object writes them back in the same order, omitting the extensions when there are none.
 * The encoding is cached in contents until addCRLDetail or input clears it.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.X509Extension;
import oracle.security.crypto.cert.X509ExtensionSet;
import oracle.security.crypto.util.Utils;

public class RevAnnouncement extends PKIMessageBody
{
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.REVOCATION_ANNOUNCEMENT;

  private PKIStatusInfo status;
  private PKICertID certID;
  private Date willBeRevokedAt, badSinceDate;
  private X509ExtensionSet crlDetails;
  // cache
  private transient ASN1Object contents;

  /**
   * Leaves every field null; toString and toASN1Object need the four required fields set.
   */
  public RevAnnouncement()
  {
  }

  // crlDetails optional
  
  public RevAnnouncement( PKIStatusInfo status, PKICertID certID,
                          Date willBeRevokedAt, Date badSinceDate )
  {
    this.status = status;
    this.certID = certID;
    this.willBeRevokedAt = willBeRevokedAt;
    this.badSinceDate = badSinceDate;
  }

  public RevAnnouncement( InputStream inStr ) throws IOException
  {
    input( inStr );
  }

  public void addCRLDetail( X509Extension ext )
  {
    // Creates the set on the first call; update then drops the cached encoding.
    if( crlDetails == null ) crlDetails = new X509ExtensionSet();
    crlDetails.addExtension( ext );
    update();
  }

  /**
   * Returns null when no details were added or parsed.
   */
  public X509ExtensionSet getCRLDetails()
  {
    return crlDetails;
  }

  public PKIStatusInfo getStatus()
  {
    return status;
  }

  public PKICertID getCertID()
  {
    return certID;
  }

  public Date getWillBeRevokedAt()
  {
    return willBeRevokedAt;
  }

  public Date getBadSinceDate()
  {
    return badSinceDate;
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( TYPE );
    buf.append( " { " );
    // Calls toString on each required field, so each must be non-null.
    buf.append( "status = " ).append( status.toString() );
    buf.append( ", certID = " ).append( certID.toString() );
    buf.append( ", willBeRevokedAt = " ).append( willBeRevokedAt.toString() );
    buf.append( ", badSinceDate = " ).append( badSinceDate.toString() );

    if( crlDetails != null )
      buf.append( ", crlDetails = " ).append( crlDetails );

    buf.append( " }" );
    return buf.toString();
  }

  public void input( InputStream inStr ) throws IOException
  {
    // Clears the cache first, then keeps the parsed sequence as the encoding.
    update();
    contents = new ASN1Sequence( inStr );
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    status = new PKIStatusInfo( seqIn );
    certID = new PKICertID( seqIn );
    willBeRevokedAt = ASN1Date.inputValue( seqIn );
    badSinceDate = ASN1Date.inputValue( seqIn );

    // optional crlDetails
    if( seqIn.hasMoreData() )
    {
      crlDetails = new X509ExtensionSet( seqIn );
    }
    else
    {
      crlDetails = null;
    }

    seqIn.terminate();
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  ASN1Object toASN1Object()
  {
    // Builds the sequence once, omitting crlDetails when null, and caches it.
    if( contents == null ) {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement( status );
      seq.addElement( certID );
      seq.addElement( new ASN1Date( willBeRevokedAt ) );
      seq.addElement( new ASN1Date( badSinceDate ) );
      if( crlDetails != null ) seq.addElement( crlDetails );
      contents = seq;
    }

    return contents;
  }

  // oracle.security.crypto.cmp.PKIMessageBody

  void clearCache()
  {
    contents = null;
  }
}
