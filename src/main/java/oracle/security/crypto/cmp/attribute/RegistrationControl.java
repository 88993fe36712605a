/*
 * Base type for CMP registration controls: an OID type with an ASN.1 value, plus encoded and
 * decoded flags that let subclasses keep typed fields in step with the value. inputInstance reads
 * a control and uses the OID manager's registrationControl mappings to build the matching
 * subclass, falling back to this generic class for unmapped types. Subclasses override encodeValue
 * and decodeValue. Output and length encode before writing, and input decodes right after reading.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.AttributeTypeAndValue;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.OIDManager;
import oracle.security.crypto.util.Utils;

public
class RegistrationControl extends AttributeTypeAndValue {

  // Created for its side effect of registering the CMP OID mappings
  private static final CMP.OIDRegistrar oidReg
    = new CMP.OIDRegistrar( );

  /**
   * encoded true means the stored value reflects the fields; decoded true means the fields reflect
   * the value.
   */
  protected boolean encoded = false;
  protected boolean decoded = true;

  public RegistrationControl( ASN1ObjectID type, ASN1Object value ) {
    super( type, null );
    setValue( value );
  }

  public void setValue( ASN1Object value ) {
    super.setValue( value );
    // A null value counts as not encoded, so a subclass rebuilds it from its fields on output. Any
    // new value has to be decoded again; a null one holds nothing to decode.
    encoded = (value != null);
    decoded = (value == null);
  }

  /**
   * A generic control keeps only the raw value, so there is nothing to convert and only the flag
   * is set.
   */
  protected void encodeValue( ) 
  {
    encoded = true;
  }

  protected void decodeValue( ) 
  {
    decoded = true;
  }

  public static RegistrationControl inputInstance( InputStream inStream )
         throws IOException
  {
    ASN1SequenceInputStream asn1Stream
      = new ASN1SequenceInputStream( inStream );

    ASN1ObjectID type = new ASN1ObjectID( asn1Stream );
    ASN1Object   value
      = ASN1Utils.inputASN1Object( asn1Stream );

    asn1Stream.terminate( );

    Class regClass = OIDManager.getOIDManager( ).getMapping(
			type, "registrationControl" );
    if( regClass == null ) {
      return( new RegistrationControl( type, value ) );
    }

    // The archive options type is rebuilt as a SEQUENCE of type and value and handed to
    // PKIArchiveOptionRegControl.inputArchiveOption instead of going down the generic reflection
    // path.
    if( type.equals( CMP.id_regCtrl_pkiArchiveOptions ) ) {
      ASN1Sequence newSeq = new ASN1Sequence( );
      newSeq.addElement( type );
      newSeq.addElement( value );
      return( PKIArchiveOptionRegControl.inputArchiveOption(
                 Utils.toStream( newSeq ) ) );
    }

    RegistrationControl regControl = null;

    try {
      // Needs a public no-argument constructor. setValue then leaves the instance encoded but not
      // decoded, so its fields are parsed on first access. Reflection failures, and a mapped class
      // that is not a RegistrationControl, become IOException.
      regControl = (RegistrationControl) regClass.newInstance( );
      regControl.setValue( value );
    } catch( IllegalAccessException e ) {
      throw( new IOException( e.toString( ) ) );
    } catch( InstantiationException e ) {
      throw( new IOException( e.toString( ) ) );
    } catch( ClassCastException e ) {
      throw( new IOException( e.toString( ) ) );
    }

    return( regControl );
  }

  public void input( InputStream inStream ) throws IOException
  {
    super.input( inStream );
    encoded = true;
    decoded = false;
    // Decodes at once so malformed content is reported while reading rather than on a later
    // getter.
    decodeValue( );
    // For subclasses the OID read must map to this class or one of its supertypes; reading an OID
    // mapped to RegTokenRegControl into a ProtocolEncrKeyRegControl throws InvalidInputException,
    // while unmapped OIDs pass.
    if( !this.getClass( ).equals( RegistrationControl.class ) ) {
      ASN1ObjectID type = this.getType( );
      Class regClass = OIDManager.getOIDManager( ).getMapping(
			     type, "registrationControl" );
      if( (regClass != null) && !regClass.isAssignableFrom( this.getClass( ) ) ) {
        // This type doesn't belong to this class
        throw( new InvalidInputException( "RegistrationControl type "
          + type + " invalid for instance of " + this.getClass( ).getName( ) ) );
      }
    }
  }

  public void output( OutputStream outStream ) throws IOException
  {
    // Encodes first so changes to subclass fields reach the written bytes; length does the same so
    // its result matches output.
    encodeValue( );
    super.output( outStream );
  }

  public int length( ) {
    encodeValue( );
    return( super.length( ) );
  }

}
