package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * An X.509 certificate (RFC 5280), parsed by the JDK's CertificateFactory. The DER read is kept
 * and written back unchanged, so hashes over the output match the certificate received.
 */
public class X509 implements ASN1Object
{
  private byte[] encoding;
  private transient X509Certificate cert;
  private transient ASN1ObjectID sigAlgOID;

  /**
   * Reads a DER certificate.
   */
  public X509( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns the subject name.
   */
  public X500Principal getSubject()
  {
    return cert.getSubjectX500Principal();
  }

  /**
   * Returns the issuer name.
   */
  public X500Principal getIssuer()
  {
    return cert.getIssuerX500Principal();
  }

  /**
   * Returns the OID of the signatureAlgorithm the issuer signed with.
   */
  public ASN1ObjectID getSigAlgOID()
  {
    return sigAlgOID;
  }

  /**
   * Two certificates are equal when their encodings are.
   */
  public boolean equals( Object obj )
  {
    // Byte-for-byte: two encodings of the same certificate are not equal.
    return ( obj instanceof X509 ) && Arrays.equals( encoding, ( (X509) obj ).encoding );
  }

  /**
   * Consistent with equals.
   */
  public int hashCode()
  {
    return Arrays.hashCode( encoding );
  }

  /**
   * Returns subject, issuer and serial number.
   */
  public String toString()
  {
    return "{ subject = " + getSubject().getName() + ", issuer = " + getIssuer().getName()
      + ", serialNumber = " + cert.getSerialNumber() + " }";
  }

  /**
   * Reads a DER certificate, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    // The element is read whole first, so the bytes written back are exactly those the JDK parsed.
    byte[] der = ASN1Utils.inputEncoding( in );
    X509Certificate c;
    try
    {
      // CertificateException becomes ASN1FormatException, so callers only handle IOException.
      c = (X509Certificate) CertificateFactory.getInstance( "X.509" )
        .generateCertificate( new UnsyncByteArrayInputStream( der ) );
    }
    catch( CertificateException e )
    {
      throw new ASN1FormatException( "Bad certificate: " + e.getMessage() );
    }
    // Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue }
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream( new UnsyncByteArrayInputStream( der ) );
    // Skips tbsCertificate whole.
    ASN1Utils.inputEncoding( seq );
    ASN1SequenceInputStream alg = new ASN1SequenceInputStream( seq );
    // Only the algorithm OID is read; its parameters and signatureValue are left unread.
    sigAlgOID = new ASN1ObjectID( alg );
    // Assigned only after both parses succeed, so a bad certificate keeps the earlier state.
    encoding = der;
    cert = c;
  }

  /**
   * Writes the certificate as read.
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
