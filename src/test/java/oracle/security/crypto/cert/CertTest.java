package oracle.security.crypto.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Fixtures in src/test/resources, made with OpenSSL 3.0 (validity 36500 days):
 * rsa.cer is self-signed SHA1withRSA (RSA 1024, "C=US, O=Example, CN=Test RSA", serial 1);
 * dsa.cer is self-signed SHA1withDSA (DSA 1024/160, "C=US, O=Example, CN=Test DSA", serial 2);
 * crl.der is a v2 CRL by the rsa.cer key (issuer as rsa.cer, serial 05 revoked, keyCompromise);
 * req.der is a PKCS#10 request for "C=US, O=Example, CN=Test Request" with the RSA key, SHA1withRSA;
 * rsa.key and dsa.key are the private keys as unencrypted PKCS#8 DER. Commands: genpkey (RSA;
 * DSA params dsa_paramgen_bits:1024 dsa_paramgen_q_bits:160), req -x509 -sha1 -days 36500
 * -outform DER, req -new -sha1 -outform DER, ca -gencrl (default_md sha1), pkcs8 -topk8 -nocrypt.
 */
public class CertTest
{
  /**
   * getResourceAsStream returns null for a missing fixture, which fails here as a
   * NullPointerException.
   */
  private static byte[] fixture( String name ) throws Exception
  {
    InputStream in = CertTest.class.getResourceAsStream( "/" + name );
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  private static InputStream stream( byte[] der )
  {
    return new UnsyncByteArrayInputStream( der );
  }

  @Test
  public void generalNamesSurviveRoundTrip() throws Exception
  {
    GeneralName[] names = {
      new GeneralName( new X500Principal( "CN=Alice, O=Example, C=US" ) ),
      new GeneralName( GeneralName.Type.RFC822_NAME, "alice@example.com" ),
      new GeneralName( GeneralName.Type.DNS_NAME, "ca.example.com" ),
      new GeneralName( GeneralName.Type.URI, "http://ca.example.com/cmp" ) };
    // Distinguished names print without spaces after the commas, unlike the input.
    String[] text = { "CN=Alice,O=Example,C=US", "alice@example.com", "ca.example.com",
                      "http://ca.example.com/cmp" };
    for( int i = 0; i < names.length; i++ )
    {
      byte[] der = Utils.toBytes( names[i] );
      GeneralName back = new GeneralName( stream( der ) );
      assertEquals( names[i], back );
      assertSame( names[i].getType(), back.getType() );
      // Re-encoding the decoded name must give the same bytes, not just an equal object.
      assertArrayEquals( der, Utils.toBytes( back ) );
      assertEquals( text[i], back.toString() );
    }
    // Equality includes the type: the same string as DNS name and as URI differ.
    assertTrue( !names[2].equals( new GeneralName( GeneralName.Type.URI, "ca.example.com" ) ) );
  }

  @Test
  public void certificatesGiveNamesAndSignatureOID() throws Exception
  {
    String[][] cases = {
      { "rsa.cer", "CN=Test RSA, O=Example, C=US", "1.2.840.113549.1.1.5" },
      { "dsa.cer", "CN=Test DSA, O=Example, C=US", "1.2.840.10040.4.3" } };
    for( int i = 0; i < cases.length; i++ )
    {
      byte[] der = fixture( cases[i][0] );
      X509 cert = new X509( stream( der ) );
      // The second parse reads this library's own encoding, which must match the fixture byte for
      // byte.
      X509 back = new X509( stream( Utils.toBytes( cert ) ) );
      assertArrayEquals( der, Utils.toBytes( back ) );
      assertEquals( cert, back );
      X500Principal name = new X500Principal( cases[i][1] );
      assertEquals( name, back.getSubject() );
      // The fixtures are self-signed, so subject and issuer are the same name.
      assertEquals( name, back.getIssuer() );
      // These OIDs match the SHA1withRSA and SHA1withDSA signatures the fixtures are made with.
      assertEquals( cases[i][2], back.getSigAlgOID().toString() );
    }
  }

  @Test
  public void extensionFoundByOIDAfterRoundTrip() throws Exception
  {
    ASN1ObjectID reasonCode = new ASN1ObjectID( new int[] { 2, 5, 29 }, 21 );
    ASN1ObjectID holdCode = new ASN1ObjectID( new int[] { 2, 5, 29 }, 23 );
    ASN1ObjectID invalidity = new ASN1ObjectID( new int[] { 2, 5, 29 }, 24 );
    // Extension values are passed as complete DER, tag and length included, and must come back
    // unchanged.
    byte[] keyCompromise = { 0x0a, 0x01, 0x01 };
    byte[] date = { 0x18, 0x0f, '2', '0', '2', '6', '0', '1', '0', '1', '0', '0', '0', '0',
                    '0', '0', 'Z' };
    X509ExtensionSet set = new X509ExtensionSet();
    set.addExtension( new X509Extension( reasonCode, false, keyCompromise ) );
    set.addExtension( new X509Extension( invalidity, true, date ) );

    byte[] der = Utils.toBytes( set );
    X509ExtensionSet back = new X509ExtensionSet( stream( der ) );
    assertArrayEquals( der, Utils.toBytes( back ) );
    X509Extension ext = back.getExtension( invalidity );
    assertTrue( ext.isCritical() );
    assertArrayEquals( date, ext.getValue() );
    ext = back.getExtension( reasonCode );
    assertTrue( !ext.isCritical() );
    assertArrayEquals( keyCompromise, ext.getValue() );
    // An OID not in the set gives null, not an exception.
    assertNull( back.getExtension( holdCode ) );
  }
}
