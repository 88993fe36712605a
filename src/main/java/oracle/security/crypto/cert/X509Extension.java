package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Boolean;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * Extension ::= SEQUENCE {
 *      extnID      OBJECT IDENTIFIER,
 *      critical    BOOLEAN DEFAULT FALSE,
 *      extnValue   OCTET STRING }
 * </pre>
 * An extension read from a stream is written back as read.
 */
public class X509Extension implements ASN1Object
{
  private ASN1ObjectID oid;
  private boolean critical;
  private byte[] value;
  private byte[] encoding;

  /**
   * Creates an extension; value is the DER of the extension value (the contents of extnValue).
   */
  public X509Extension( ASN1ObjectID oid, boolean critical, byte[] value )
  {
    this.oid = oid;
    this.critical = critical;
    // The encoding is built once here; nothing recomputes it, so output always shows the values
    // given now.
    this.value = value;
    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement( oid );
    // DER leaves out a DEFAULT value
    if( critical )
      seq.addElement( new ASN1Boolean( true ) );
    seq.addElement( new ASN1OctetString( value ) );
    encoding = Utils.toBytes( seq );
  }

  /**
   * Package-private; X509ExtensionSet reads its entries through it.
   */
  X509Extension( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns the extension's OID (extnID).
   */
  public ASN1ObjectID getOID()
  {
    return oid;
  }

  /**
   * Returns the critical flag.
   */
  public boolean isCritical()
  {
    return critical;
  }

  /**
   * Returns the extension value (the contents of extnValue).
   */
  public byte[] getValue()
  {
    return value;
  }

  /**
   * Returns OID, critical flag and the value in hex.
   */
  public String toString()
  {
    return "{ oid = " + oid + ", critical = " + critical + ", value = "
      + Utils.toHexString( value ) + " }";
  }

  /**
   * Reads an Extension, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    // The element is read whole first and kept, so output writes it unchanged.
    byte[] der = ASN1Utils.inputEncoding( in );
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream( new UnsyncByteArrayInputStream( der ) );
    ASN1ObjectID id = new ASN1ObjectID( seq );
    boolean crit = false;
    // Universal tag 1 is BOOLEAN; when absent the flag keeps DEFAULT FALSE.
    if( seq.getCurrentTag() == 1 )
      crit = ASN1Boolean.inputValue( seq );
    // The contents of extnValue, without the OCTET STRING header.
    byte[] val = ASN1OctetString.inputValue( seq );
    seq.terminate();
    oid = id;
    critical = crit;
    value = val;
    // Keeping the bytes read lets an explicit FALSE, which DER would leave out, be written back as
    // received.
    encoding = der;
  }

  /**
   * Writes the extension as read or built.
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
