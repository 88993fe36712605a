package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * <pre>
 * CertificationRequest ::= SEQUENCE {
 *      certificationRequestInfo CertificationRequestInfo,
 *      signatureAlgorithm       AlgorithmIdentifier,
 *      signature                BIT STRING }
 * CertificationRequestInfo ::= SEQUENCE {
 *      version       INTEGER { v1(0) },
 *      subject       Name,
 *      subjectPKInfo SubjectPublicKeyInfo,
 *      attributes    [0] Attributes }
 * </pre>
 * A PKCS#10 request (RFC 2986). The DER read is kept and written back unchanged.
 */
public class CertificateRequest implements ASN1Object
{
  private byte[] encoding;
  private transient X500Principal subject;

  /**
   * Reads a DER PKCS#10 request.
   */
  public CertificateRequest( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns the subject of the request.
   */
  public String toString()
  {
    return "{ subject = " + subject.getName() + " }";
  }

  /**
   * Reads a DER PKCS#10 request, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    byte[] der = ASN1Utils.inputEncoding( in );
    // 0x30 is the identifier of a universal constructed SEQUENCE.
    if( der[0] != 0x30 )
      throw new ASN1FormatException( "CertificationRequest is not a SEQUENCE" );
    ASN1SequenceInputStream req = new ASN1SequenceInputStream( new UnsyncByteArrayInputStream( der ) );
    ASN1SequenceInputStream info = new ASN1SequenceInputStream( req );
    // Only version v1(0) is accepted.
    if( ASN1Integer.inputValue( info ).signum() != 0 )
      throw new ASN1FormatException( "Unknown CertificationRequest version" );
    X500Principal name;
    try
    {
      // X500Principal rejects a malformed Name with IllegalArgumentException, reported here as a
      // format error.
      name = new X500Principal( ASN1Utils.inputEncoding( info ) );
    }
    catch( IllegalArgumentException e )
    {
      throw new ASN1FormatException( "Bad subject: " + e.getMessage() );
    }
    // The remaining fields are skipped element by element, so the whole structure is walked before
    // the encoding is kept.
    ASN1Utils.inputEncoding( info );  // subjectPKInfo
    // attributes is read only when present.
    if( info.hasMoreData() )
      ASN1Utils.inputEncoding( info );  // attributes
    info.terminate();
    ASN1Utils.inputEncoding( req );  // signatureAlgorithm
    ASN1Utils.inputEncoding( req );  // signature
    req.terminate();
    // Assigned only after the walk completes; a failed read keeps the previous request.
    encoding = der;
    subject = name;
  }

  /**
   * Writes the request as read.
   */
  public void output( OutputStream out ) throws IOException
  {
    out.write( encoding );
  }

  /**
   * Returns the length of the encoding.
   */
  public int length()
  {
    return encoding.length;
  }
}
