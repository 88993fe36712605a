/*
 * Registration control that holds a public key for protocol encryption; the key is stored encoded
 * as a SubjectPublicKeyInfo and is decoded back to a PublicKey on first access.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.CryptoUtils;
import oracle.security.crypto.util.StreamableInputException;

public
class ProtocolEncrKeyRegControl extends RegistrationControl {

  private static final ASN1ObjectID TYPE
    = CMP.id_regCtrl_protocolEncrKey;

  private PublicKey key;

  public ProtocolEncrKeyRegControl( ) {
    super( TYPE, null );
  }

  public ProtocolEncrKeyRegControl( PublicKey key ) {
    this( );
    // No flag is cleared here because the no-argument constructor passes a null value, which
    // leaves encoded false, so the first output encodes this key.
    this.key = key;
  }

  public ProtocolEncrKeyRegControl( InputStream inStream )
       throws IOException 
  {
    this( );
    input( inStream );
  }

  public PublicKey getEncryptionKey( ) {
    decodeValue( );
    return( key );
  }

  protected void encodeValue( ) {
    if( !encoded ) {
      setValue( CryptoUtils.subjectPublicKeyInfo( key ) );
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      try {
	// The stored value is cast to ASN1Sequence, so a value of another ASN.1 type fails here with
	// ClassCastException.
	key = CryptoUtils.inputSPKI( (ASN1Sequence) getValue( ) );
      } catch( IOException e ) {
	throw( new StreamableInputException( e.toString( ) ) );
      }
      decoded = true;
    }
  }

}
