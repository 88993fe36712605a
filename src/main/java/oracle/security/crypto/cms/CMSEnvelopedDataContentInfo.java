package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;

/**
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *      version              CMSVersion,
 *      originatorInfo       [0] IMPLICIT OriginatorInfo OPTIONAL,
 *      recipientInfos       RecipientInfos,
 *      encryptedContentInfo EncryptedContentInfo,
 *      unprotectedAttrs     [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 * CMS enveloped data (RFC 5652), as the envelopedData alternative of a CRMF EncryptedKey carries
 * it. The EnvelopedData read is kept and written back unchanged.
 */
public class CMSEnvelopedDataContentInfo implements ASN1Object
{
  private ASN1Sequence contents;

  /**
   * Reads an EnvelopedData.
   */
  public CMSEnvelopedDataContentInfo( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns the elements of the EnvelopedData.
   */
  public String toString()
  {
    return "EnvelopedData " + contents;
  }

  /**
   * Reads an EnvelopedData: a version, optional originatorInfo, recipientInfos and
   * encryptedContentInfo, optional unprotectedAttrs.
   */
  public void input( InputStream in ) throws IOException
  {
    ASN1Sequence seq = new ASN1Sequence( in );
    // Three to five elements: version, recipientInfos and encryptedContentInfo are mandatory, and
    // the other two are optional. Only the element count and the leading INTEGER version are
    // checked; nested elements are not parsed.
    if( seq.size() < 3 || seq.size() > 5 || !( seq.elementAt( 0 ) instanceof ASN1Integer ) )
      throw new ASN1FormatException( "Not an EnvelopedData" );
    // Assigned only after the check passes, so a rejected input leaves the previous contents in
    // place.
    contents = seq;
  }

  /**
   * Writes the EnvelopedData as read.
   */
  public void output( OutputStream out ) throws IOException
  {
    contents.output( out );
  }

  /**
   * Returns the length of the encoding.
   */
  public int length()
  {
    return contents.length();
  }
}
