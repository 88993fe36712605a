/*
 * Carries a revocation passphrase as an EncryptedValue inside a CMP info value, converting lazily
 * between the field and the stored value through encodeValue and decodeValue.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.cmp.EncryptedValue;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * Revocation passphrase info.
 *
 * RevPassphrase {
 *   EncryptedValue encValue
 * }
 */
public
class RevPassphraseInfo extends InfoTypeAndValue {

  private static final ASN1ObjectID TYPE
    = CMP.id_it_RevPassphrase;

  private EncryptedValue encValue;

  public RevPassphraseInfo( ) {
    super( TYPE );
    decoded = true;
  }

  public RevPassphraseInfo( EncryptedValue encValue ) {
    this( );
    this.encValue = encValue;
    // Marks the value stale so the next encodeValue installs encValue.
    encoded       = false;
  }

  public RevPassphraseInfo( InputStream inStream ) throws IOException {
    this( );
    input( inStream );
  }

  public EncryptedValue getEncValue( ) {
    decodeValue( );
    return( encValue );
  }

  public String toString( ) {
    StringBuffer buf = new StringBuffer( );
    buf.append( "RevocationPassphrase { " ).append( getEncValue( ) )
                .append( " }" );
    return( buf.toString( ) );
  }

  protected void encodeValue( ) {
    if( !encoded ) {
      // The EncryptedValue itself becomes the value; the flags are set after setValue because the
      // field already matches it.
      setValue( encValue );
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      // An absent value decodes to a null encValue. A parse failure is rethrown as
      // StreamableInputException because getters declare no IOException.
      if( getValue( ) != null ) {
        try {
          encValue = new EncryptedValue( Utils.toStream( getValue( ) ) );
        } catch( IOException e ) {
          throw( new StreamableInputException( e.toString( ) ) );
        }
      } else {
        encValue = null;
      }
      decoded = true;
    }
  }

}
