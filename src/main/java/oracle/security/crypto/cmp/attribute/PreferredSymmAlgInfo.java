/*
 * Carries one preferred symmetric algorithm identifier as a CMP info value, keeping the algID
 * field and the stored value in step through lazy encodeValue and decodeValue calls that the
 * encoded and decoded flags drive.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * Preferred symmetric algorithm info.
 *
 * PreferredSymmAlg {
 *   AlgorithmIdentifier algID
 * }
 */
public
class PreferredSymmAlgInfo extends InfoTypeAndValue {

  private static final ASN1ObjectID TYPE
    = CMP.id_it_PreferredSymmAlg;

  private AlgorithmIdentifier algID;

  public PreferredSymmAlgInfo( ) {
    super( TYPE );
    decoded = true;
  }

  public PreferredSymmAlgInfo( AlgorithmIdentifier algID ) {
    this( );
    this.algID = algID;
    // Marks the value stale so encodeValue installs algID as the value.
    encoded = false;
  }

  public PreferredSymmAlgInfo( InputStream inStream ) throws IOException {
    this( );
    input( inStream );
  }

  public AlgorithmIdentifier getAlgID( ) {
    decodeValue( );
    return( algID );
  }

  public String toString( ) {
    StringBuffer buf = new StringBuffer( );
    buf.append( "PreferredSymmAlg { " ).append( getAlgID( ) )
                .append( " }" );
    return( buf.toString( ) );
  }

  protected void encodeValue( ) {
    if( !encoded ) {
      // The AlgorithmIdentifier itself becomes the value; both flags are set after setValue
      // because the field already matches it.
      setValue( algID );
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      // A missing value decodes to a null algID rather than an error, and a parse failure surfaces
      // as StreamableInputException because callers such as getAlgID declare no IOException.
      if( getValue( ) != null ) {
        try {
          algID = new AlgorithmIdentifier( Utils.toStream( getValue( ) ) );
        } catch( IOException e ) {
          throw( new StreamableInputException( e.toString( ) ) );
        }
      } else {
        algID = null;
      }
      decoded = true;
    }
  }

}
