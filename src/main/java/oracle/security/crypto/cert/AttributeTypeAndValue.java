package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;

/**
 * <pre>
 * AttributeTypeAndValue ::= SEQUENCE {
 *      type    OBJECT IDENTIFIER,
 *      value   ANY DEFINED BY type }
 * </pre>
 * Base of the CRMF controls and registration info and of the CMP InfoTypeAndValue, which
 * override its methods. Nothing is cached: output always writes the current type and value, and
 * a null value is left out (and read back as null).
 */
public class AttributeTypeAndValue implements ASN1Object
{
  /**
   * Type and value are written as set; nothing is cached, so a later setValue shows up in the next
   * output or length.
   */
  private ASN1ObjectID type;
  private ASN1Object value;

  /**
   * Creates an attribute without type or value, to be filled by input.
   */
  public AttributeTypeAndValue()
  {
  }

  /**
   * Creates an attribute; value may be null.
   */
  public AttributeTypeAndValue( ASN1ObjectID type, ASN1Object value )
  {
    this.type = type;
    this.value = value;
  }

  /**
   * Returns the type OID.
   */
  public ASN1ObjectID getType()
  {
    return type;
  }

  /**
   * Returns the value, or null.
   */
  public ASN1Object getValue()
  {
    return value;
  }

  /**
   * Replaces the value.
   */
  public void setValue( ASN1Object value )
  {
    this.value = value;
  }

  /**
   * Returns type and value.
   */
  public String toString()
  {
    return "{ type = " + type + ", value = " + value + " }";
  }

  /**
   * Reads the type and the value, which gets the class ASN1Utils.inputASN1Object gives it.
   */
  public void input( InputStream in ) throws IOException
  {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream( in );
    ASN1ObjectID t = new ASN1ObjectID( seq );
    // The value is optional on input: a SEQUENCE holding only the OID reads back with a null
    // value, which is what output writes for a null value.
    ASN1Object v = seq.hasMoreData() ? ASN1Utils.inputASN1Object( seq ) : null;
    seq.terminate();
    // Fields are assigned only after terminate succeeds, so a failed read keeps the previous type
    // and value.
    type = t;
    value = v;
  }

  /**
   * Writes the current type and value.
   */
  public void output( OutputStream out ) throws IOException
  {
    sequence().output( out );
  }

  /**
   * Returns the length of the encoding of the current type and value.
   */
  public int length()
  {
    return sequence().length();
  }

  /**
   * Built anew on each call, so output and length always follow the latest setValue.
   */
  private ASN1Sequence sequence()
  {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement( type );
    if( value != null )
      seq.addElement( value );
    return seq;
  }
}
