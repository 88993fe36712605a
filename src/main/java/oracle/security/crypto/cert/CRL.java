package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Set;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * An X.509 certificate revocation list (RFC 5280), parsed by the JDK's CertificateFactory. The
 * DER read is kept and written back unchanged.
 */
public class CRL implements ASN1Object
{
  private byte[] encoding;
  private transient X509CRL crl;

  /**
   * Reads a DER CRL.
   */
  public CRL( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns issuer, thisUpdate, nextUpdate and the number of revoked certificates.
   */
  public String toString()
  {
    // getRevokedCertificates gives null, not an empty set, when the CRL lists no entries; that
    // case is counted as 0.
    Set revoked = crl.getRevokedCertificates();
    return "{ issuer = " + crl.getIssuerX500Principal().getName()
      + ", thisUpdate = " + crl.getThisUpdate() + ", nextUpdate = " + crl.getNextUpdate()
      + ", revoked = " + ( ( revoked != null ) ? revoked.size() : 0 ) + " }";
  }

  /**
   * Reads a DER CRL, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    // The element is read whole first, so the bytes written back are exactly those the JDK parsed,
    // not a re-encoding.
    byte[] der = ASN1Utils.inputEncoding( in );
    try
    {
      // Both JDK exceptions become ASN1FormatException, so callers only handle IOException.
      crl = (X509CRL) CertificateFactory.getInstance( "X.509" )
        .generateCRL( new UnsyncByteArrayInputStream( der ) );
    }
    catch( CertificateException e )
    {
      throw new ASN1FormatException( "Bad CRL: " + e.getMessage() );
    }
    catch( CRLException e )
    {
      throw new ASN1FormatException( "Bad CRL: " + e.getMessage() );
    }
    // Set only after parsing succeeds; a bad CRL leaves the earlier state.
    encoding = der;
  }

  /**
   * Writes the CRL as read.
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
