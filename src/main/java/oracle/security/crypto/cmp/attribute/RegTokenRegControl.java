/*
 * Registration control carrying a registration token string, encoded as an ASN.1 UTF8String and
 * read back lazily on first access.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cmp.CMP;

public
class RegTokenRegControl extends RegistrationControl {

  private static final ASN1ObjectID TYPE
    = CMP.id_regCtrl_regToken;

  private String regToken;

  public RegTokenRegControl( ) {
    super( TYPE, null );
  }

  public RegTokenRegControl( String regToken ) {
    this( );
    // The token gets encoded on output because the null value from the no-argument constructor
    // leaves encoded false.
    this.regToken = regToken;
  }

  public RegTokenRegControl( InputStream inStream ) throws IOException {
    this( );
    input( inStream );
  }

  public String getToken( ) {
    decodeValue( );
    return( regToken );
  }

  protected void encodeValue( ) {
    if( !encoded ) {
      // 12 is the ASN.1 UTF8String tag
      setValue( new ASN1String( regToken, 12 ) );
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      // Expects the stored value to be an ASN1String, whose text becomes the token.
      regToken =  ((ASN1String) getValue( )).getValue( );
      decoded = true;
    }
  }

}
