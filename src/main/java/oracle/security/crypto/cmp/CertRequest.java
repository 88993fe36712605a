package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.AttributeTypeAndValueList;
import oracle.security.crypto.cmp.attribute.PKIArchiveOptionRegControl;
import oracle.security.crypto.cmp.attribute.RegistrationControl;
import oracle.security.crypto.util.OIDManager;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * The content of a certificate request message.
 * <p>
 *
 * A <i>CertRequest</i> holds a certificate request id and a
 * {@link CertTemplate}.  The {@link CertTemplate} portion
 * contains the certificate information desired, though not necessarily
 * honored by the <i>CA</i>.
 *
 * <p>
 * The <i>CertRequest</i> can also contain a collection of
 * registration controls passed to the <code>CA</code>.
 */
public class CertRequest
  implements ASN1Object {

  // Registers the CMP OID mappings before addRegControl looks one up
  private static final CMP.OIDRegistrar oidReg = new CMP.OIDRegistrar( );

  /**
   * Encoded as the first element; the value is not checked here.
   */
  private BigInteger certReqID;
  private CertTemplate certTemp;
  private AttributeTypeAndValueList controls;

  /**
   * Cached encoding; cleared by update when controls change, but not when the template object is
   * changed.
   */
  private transient ASN1Object contents;

  /**
   * Constructor which creates a certificate request from
   * a {@link CertTemplate} and a certificate request id.
   *
   * @param   certTemp     The certificate request portion.
   * @param   certReqID  An identifier identifying the specific
   *                       request message.
   */
  public CertRequest( CertTemplate certTemp, BigInteger certReqID ) {
    this.certTemp = certTemp;
    this.certReqID = certReqID;
  }

  /**
   * Constructs a <code>CertRequest</code> from an ASN.1 representation
   * in <code>inStream</code>.
   *
   * @param   inStream  The stream containing the ASN.1 representation.
   * @exception IOException if the ASN.1 representation is not valid
   *              or on I/O failure.
   */
  public CertRequest( InputStream inStream ) throws IOException {
    input( inStream );
  }
    
  /**
   * Returns the certificate request id.
   *
   * @return  The certificate request id.
   */
  public BigInteger getCertReqID() {
    return certReqID;
  }
  
  /**
   * Returns the {@link CertTemplate} portion of the request.
   *
   * @return    The certificate request.
   */
  public CertTemplate getCertTemplate() {
    return certTemp;
  }

  /**
   * Adds a control/attribute 'errata' to the request.
   *
   * @param   control   The controls to pass to the <i>CA</i>.
   */
  public void addRegControl( RegistrationControl control ) {
    if ( this.controls == null ) {
      this.controls = new AttributeTypeAndValueList();
    }

    this.controls.addAttribute( control );

    update();
  }
  
  /**
   * Adds a control/attribute 'errata' to the request.
   *
   * @param   type    The attribute type.
   * @param   value   The attribute value.
   */
  public void addRegControl( ASN1ObjectID type, ASN1Object value ) {
    RegistrationControl control = null;

    // Archive options are parsed from a type and value pair encoded together, since their value
    // has a specific structure.
    if ( type.equals( CMP.id_regCtrl_pkiArchiveOptions ) ) {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement( type );
      seq.addElement( value );

      try {
        control = PKIArchiveOptionRegControl.inputArchiveOption( Utils.toStream( seq ) );
      }
      catch ( IOException e ) {
        // Parse failures are rethrown unchecked because this method declares no exceptions.
        throw new StreamableInputException( e.toString() );
      }      
    }
    else {
      // Other types use a class registered under "registrationControl", falling back to the
      // generic control on any failure.
      Class cl = OIDManager.getOIDManager().getMapping( type, "registrationControl" );

      if ( cl != null ) {
        try {
          control = (RegistrationControl)cl.newInstance();
          control.setValue( value );
        }
        catch ( IllegalAccessException e ) { control = null; }
        catch ( InstantiationException e ) { control = null; }
        catch ( ClassCastException e ) { control = null; }
      }
    }

    if ( control == null ) {
      control = new RegistrationControl( type, value );
    }

    addRegControl( control );
  }

  /**
   * Returns the controls added to the request.
   *
   * @return  The certification request control information.
   */
  public AttributeTypeAndValueList getRegControls() {
    return controls;
  }

  /**
   * Returns the string representation.
   *
   * @return   The string representation.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append( "{ " + "certReqId = " + certReqID );
    buff.append( ", certTemplate = " + certTemp );

    if ( controls != null ) {
      buff.append( ", controls = " + controls );
    }
    
    buff.append( " }" );

    return buff.toString();
  }  

  /**
   * Initializes the object with the information read from
   * <code>inStream</code>.
   *
   * @param   inStream   The stream containing the ASN.1 representation.
   * @exception IOException on I/O failure.
   */
  public void input( InputStream inStream ) throws IOException {
    update();
    contents = new ASN1Sequence( inStream );

    ASN1SequenceInputStream seqStream =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    // Field order is fixed: request id, template, then optional controls.
    certReqID = ASN1Integer.inputValue( seqStream );
    certTemp = new CertTemplate( seqStream );

    // Anything left after the template can only be the controls sequence.
    if ( seqStream.hasMoreData() ) {
      controls = new AttributeTypeAndValueList();

      ASN1SequenceInputStream contStream =
        new ASN1SequenceInputStream( seqStream );

      while ( contStream.hasMoreData() ) {
        controls.addAttribute( RegistrationControl.inputInstance( contStream ) );          
      }

      contStream.terminate();
    }
    else {
      // Reset so controls from an earlier input do not survive.
      controls = null;
    }

    seqStream.terminate();    
  }

  /**
   * Outputs the ASN.1 representation to an output stream.
   *
   * @param   outStream   The stream to which the representation is written.
   * @exception IOException on I/O failure.
   */
  public void output( OutputStream outStream ) throws IOException {
    toASN1().output( outStream );
  }

  /**
   * Returns the length of the ASN.1 representation.
   *
   * @return   The length in bytes.
   */
  public int length() {
    return toASN1().length();
  }

  private ASN1Object toASN1() {
    if ( contents == null ) {
      ASN1Sequence seq = new ASN1Sequence();
      // A null request id or template is passed on to the encoders without a check here.
      seq.addElement( new ASN1Integer( certReqID ) );
      seq.addElement( certTemp );

      // An empty controls list is omitted, so it reads back as null.
      if ( controls != null && controls.size() > 0 ) {
        seq.addElement( controls );
      }

      contents = seq;      
    }

    return contents;
  }

  private void update() {
    contents = null;
  }
}
