/*
 * Base type for CMP registration info attributes, built the same way as RegistrationControl: an
 * OID type and ASN.1 value, with encoded and decoded flags that subclasses use to keep typed
 * fields and the value in step. inputInstance reads the type and value, then builds the class
 * mapped under registrationInfo in the OID manager, or this generic class when none is mapped.
 * input decodes at once and checks that the type fits the instance's class.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.AttributeTypeAndValue;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.OIDManager;

public
class RegistrationInfo extends AttributeTypeAndValue {

  // Created for its side effect of registering the CMP OID mappings
  private static final CMP.OIDRegistrar oidReg
    = new CMP.OIDRegistrar( );

  /**
   * encoded true means the value reflects the fields; decoded true means the fields reflect the
   * value.
   */
  protected boolean encoded = false;
  protected boolean decoded = true;

  public RegistrationInfo( ASN1ObjectID type, ASN1Object value ) {
    super( type, null );
    setValue( value );
  }

  public void setValue( ASN1Object value ) {
    super.setValue( value );
    // A null value counts as not encoded, so it is rebuilt on output. A new value must be decoded
    // again; a null one holds nothing to decode.
    encoded = (value != null);
    decoded = (value == null);
  }

  /**
   * A generic instance keeps only the raw value, so only the flag changes.
   */
  protected void encodeValue( ) 
  {
    encoded = true;
  }

  protected void decodeValue( ) 
  {
    decoded = true;
  }

  public static RegistrationInfo inputInstance( InputStream inStream )
         throws IOException
  {
    ASN1SequenceInputStream asn1Stream
      = new ASN1SequenceInputStream( inStream );

    ASN1ObjectID type = new ASN1ObjectID( asn1Stream );
    ASN1Object   value
      = ASN1Utils.inputASN1Object( asn1Stream );

    asn1Stream.terminate( );

    Class regClass = OIDManager.getOIDManager( ).getMapping(
			type, "registrationInfo" );
    if( regClass == null ) {
      return( new RegistrationInfo( type, value ) );
    }

    RegistrationInfo regInfo = null;

    try {
      // The mapped class needs a public no-argument constructor, and after setValue the instance
      // is encoded but not yet decoded. Reflection failures, and a class that is not a
      // RegistrationInfo, are rethrown as IOException.
      regInfo = (RegistrationInfo) regClass.newInstance( );
      regInfo.setValue( value );
    } catch( IllegalAccessException e ) {
      throw( new IOException( e.toString( ) ) );
    } catch( InstantiationException e ) {
      throw( new IOException( e.toString( ) ) );
    } catch( ClassCastException e ) {
      throw( new IOException( e.toString( ) ) );
    }

    return( regInfo );
  }

  public void input( InputStream inStream ) throws IOException
  {
    super.input( inStream );
    encoded = true;
    decoded = false;
    // Decoding right away reports malformed content while reading rather than on a later getter.
    decodeValue( );
    // A subclass accepts only OIDs mapped to its own class or a supertype, or not mapped at all;
    // any other OID throws InvalidInputException.
    if( !this.getClass( ).equals( RegistrationInfo.class ) ) {
      ASN1ObjectID type = this.getType( );
      Class regClass = OIDManager.getOIDManager( ).getMapping(
			     type, "registrationInfo" );
      if( (regClass != null) && !regClass.isAssignableFrom( this.getClass( ) ) ) {
        // This type doesn't belong to this class
        throw( new InvalidInputException( "RegistrationInfo type "
          + type + " invalid for instance of " + this.getClass( ).getName( ) ) );
      }
    }
  }

  public void output( OutputStream outStream ) throws IOException
  {
    // Encodes pending field changes before writing; length does the same so it agrees with output.
    encodeValue( );
    super.output( outStream );
  }

  public int length( ) {
    encodeValue( );
    return( super.length( ) );
  }

}
