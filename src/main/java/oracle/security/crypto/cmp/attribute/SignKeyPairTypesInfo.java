/*
 * Holds a list of signature key pair algorithm identifiers as a CMP info value, encoded as a
 * SEQUENCE of AlgorithmIdentifier. Adding an entry first decodes any received value, then marks
 * the encoding stale. Output later rebuilds the sequence from the list, and getters parse a
 * received sequence on first use.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * Signature KeyPair type info.
 *
 * SignKeyPairTypes {
 *   AlgorithmIdentifier[] algIDs
 * }
 */
public
class SignKeyPairTypesInfo extends InfoTypeAndValue {

  private static final ASN1ObjectID TYPE
    = CMP.id_it_SignKeyPairTypes;

  /**
   * Null when no identifier has been added or decoded; getAlgIDs returns this Vector itself.
   */
  Vector algIDs;

  public SignKeyPairTypesInfo( ) {
    super( TYPE );
    decoded = true;
  }

  public SignKeyPairTypesInfo( AlgorithmIdentifier algID ) {
    this( );
    addAlgID( algID );
  }

  public SignKeyPairTypesInfo( InputStream inStream ) throws IOException {
    this( );
    input( inStream );
  }

  public void addAlgID( AlgorithmIdentifier algID ) {
    // A received value is decoded first, so its entries are kept beside the new one.
    decodeValue( );
    if( algIDs == null ) {
      algIDs = new Vector( );
    }
    algIDs.addElement( algID );
    // Forces the next encodeValue to rebuild the sequence with the added entry.
    encoded = false;
  }

  public Vector getAlgIDs( ) {
    decodeValue( );
    return( algIDs );
  }

  public String toString( ) {
    decodeValue( );
    StringBuffer buf = new StringBuffer( );
    buf.append( "SignKeyPairTypes { " );
    if( algIDs != null ) {
      int n = algIDs.size( );
      for( int i = 0; i < n; i++ ) {
        buf.append( algIDs.elementAt( i ).toString( ) );
        // The separator goes only between entries, so two entries A and B print as
        // SignKeyPairTypes { A, B }.
        if( i < n - 1 ) {
          buf.append( ", " );
        }
      }
    }
    buf.append( " }" );
    return( buf.toString( ) );
  }

  protected void encodeValue( ) {
    if( !encoded ) {
      // A null or empty list is stored as a null value rather than an empty sequence.
      if( algIDs != null && algIDs.size( ) > 0 ) {
        setValue( new ASN1Sequence( algIDs ) );
      } else {
        setValue( null );
      }
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      if( getValue( ) != null ) {
        try {
          ASN1SequenceInputStream asn1 = 
            new ASN1SequenceInputStream( Utils.toStream( getValue( ) ) );
          // Reuses the existing Vector after clearing it, so a re-decode replaces earlier entries
          // instead of appending to them.
          if( algIDs == null ) {
            algIDs = new Vector( );
          } else {
            algIDs.removeAllElements( );
          }
          while( asn1.hasMoreData( ) ) {
            algIDs.addElement( new AlgorithmIdentifier( asn1 ) );
          }
          asn1.terminate( );
        } catch( IOException e ) {
          throw( new StreamableInputException( e.toString( ) ) );
        }
      } else {
        // A null value means no identifiers, which matches what encodeValue stores for an empty
        // list.
        algIDs = null;
      }
      decoded = true;
    }
  }

}
