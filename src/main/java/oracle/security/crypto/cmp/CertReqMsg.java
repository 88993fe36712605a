package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.AttributeTypeAndValueList;
import oracle.security.crypto.cmp.attribute.RegistrationInfo;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.OIDManager;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

/**
 * The contents of a certificate request message.
 * <p>
 *
 * A certificate request message contains a {@link CertRequest},
 * zero or one {@link ProofOfPossession}, and optional <i>regInfo</i>,
 * a list of registration attributes passed to the <code>CA</code>.
 */
public class CertReqMsg
  implements ASN1Object {

  // Registers the CMP OID mappings before addRegInfo looks one up
  private static final CMP.OIDRegistrar oidReg = new CMP.OIDRegistrar( );

  /**
   * Required for encoding; toASN1 throws while it is null.
   */
  private CertRequest certReq;
  /**
   * Optional; null means no POP element is written.
   */
  private ProofOfPossession pop;
  /**
   * Optional; encoded only when it holds at least one attribute.
   */
  private AttributeTypeAndValueList regInfo;

  /**
   * Cached encoding, cleared whenever content changes through this class.
   */
  private transient ASN1Object contents;

  /**
   * Default constructor.  The caller should fill in information
   * with the appropriate access methods.
   */
  public CertReqMsg() {}

  /**
   * Constructor which creates a certificate request with
   * {@link oracle.security.crypto.cmp.CertRequest} information.
   *
   * @param   certReq   The certificate request.
   */
  public CertReqMsg( CertRequest certReq ) {
    this.certReq = certReq;
  }

  /**
   * Constructor which creates a certificate request with 
   * {@link CertRequest} and {@link ProofOfPossession} information.
   * <p>
   * The
   * <i>CertReqMsg</i> will contain the <i>CertRequest</i>
   * and <i>POP</i> elements.
   * <p>
   * A signature <i>POP</i> is not allowed here; use the constructor
   * taking a {@link SignaturePOP} and a signing key instead.
   *
   * @param   certReq   The certificate request.
   * @param   pop       The proof-of-possession information.
   */
  public CertReqMsg( CertRequest certReq, ProofOfPossession pop ) {
    this( certReq );
    // The POP is stored before the type check, but a signature POP still aborts construction by
    // throwing.
    this.pop = pop;

    if ( pop.getType() == ProofOfPossession.Type.SIGNATURE ) {
      throw new IllegalArgumentException( "SignaturePOP not allowed" );
    }
  }

  /**
   * Constructor which creates a certificate request with
   * {@link CertRequest}, {@link SignaturePOP} and the
   * {@link oracle.security.crypto.core.PrivateKey} information
   * (signing key).
   * <p>
   * The
   * <i>CertReqMsg</i> will contain the <i>CertRequest</i> and
   * <i>POP</i> elements.
   * <p>
   * If the <i>POP</i> is not yet signed, it is signed based on the
   * information in the <i>CertRequest</i> and <i>signerKey</i> provided,
   * with the global default <code>RandomBitsSource</code>.
   *
   * @param   certReq   The certificate request.
   * @param   pop       The proof-of-possession information.
   * @param   signerKey  The key to sign the <i>POP</i>.
   *
   * @exception SignatureException on signature failure.
   */
  public CertReqMsg( CertRequest certReq, SignaturePOP pop,
                     PrivateKey signerKey )
      throws SignatureException {
    this( certReq, pop, signerKey, RandomBitsSource.getDefault() );
  }

  /**
   * Constructor which creates a certificate request with 
   * {@link CertRequest}, {@link SignaturePOP} and the
   * {@link oracle.security.crypto.core.PrivateKey} information
   * (signing key).
   * <p>
   * The
   * <i>CertReqMsg</i> will contain the <i>CertRequest</i> and
   * <i>POP</i> elements.
   * <p>
   * If the <i>POP</i> is not yet signed, it is signed based on the
   * information in the <i>CertRequest</i> and <i>signerKey</i> provided,
   * with the <code>RandomBitsSource</code> specified.
   *
   * @param   certReq    The certificate request.
   * @param   pop        The proof-of-possession information.
   * @param   signerKey  The key to sign the <i>POP</i>.
   * @param   source     The random bit source used to sign
   *                       the <i>POP</i>.
   *
   * @exception SignatureException on signature failure.
   */
  public CertReqMsg( CertRequest certReq, SignaturePOP pop,
                     PrivateKey signerKey, RandomBitsSource source )
      throws SignatureException {
    this( certReq );
    this.pop = pop;

    // An already signed POP is kept as is, and none of the rules below are checked for it.
    if ( pop.getSignatureBytes() == null ) {
      try {
        // The checked exception becomes an unchecked one because this constructor declares only
        // SignatureException.
        assertSigPOPRules();
      }
      catch ( InvalidInputException e ) {
        throw new IllegalArgumentException( e.toString() );
      }

      CertTemplate certTemp = certReq.getCertTemplate();

      // Sign the whole request only when the template has both subject and public key
      if ( certTemp.getSubject() == null || certTemp.getPublicKey() == null ) {
        // This repeats the rule checked in assertSigPOPRules: with the template incomplete, the
        // POP must carry its own public key.
        if ( pop.getPublicKey() == null ) {
          throw new IllegalArgumentException( "Illegal SignaturePOP parameters" +
                                  " for certTemplate missing publicKey and/or subjectName" );
        }

        // Signs the POP's own key input rather than the request, because the template lacks a
        // subject or key.
        pop.sign( signerKey, source );
      }
      else {
        // With both subject and public key in the template, the signature covers the whole
        // request.
        pop.sign( certReq, signerKey, source );
      }
    }
  }

  /**
   * Constructs a <code>CertReqMsg</code> from an ASN.1 representation
   * in <code>inStream</code>.
   *
   * @param   inStream  The stream containing the ASN.1 representation.
   * @exception IOException if the stream is not a valid
   *              {@link CertReqMsg}.
   */
  public CertReqMsg( InputStream inStream ) throws IOException {
    input( inStream );
  }
    
  /**
   * Returns the {@link CertRequest} portion of the request.
   *
   * @return    The certificate request.
   */
  public CertRequest getCertRequest() {
    return certReq;
  }

  /**
   * Returns the proof-of-possession information.
   *
   * @return    The proof-of-possession information.
   */
  public ProofOfPossession getPOP() {
    return pop;
  }

  /**
   * Checks that a signature <i>POP</i> fits the certificate template:
   * a <i>POP</i> carrying a public key must not be used with a template
   * containing both public key and subject, and a <i>POP</i> without
   * a public key requires a template with both public key and subject.
   *
   * @exception InvalidInputException on assertion failure.
   */
  public void assertSigPOPRules()
      throws InvalidInputException {
    // Only a signature POP has these rules; other POP types and no POP always pass.
    if ( pop != null && pop.getType() == ProofOfPossession.Type.SIGNATURE ) {
      CertTemplate certTemp = certReq.getCertTemplate();
      SignaturePOP sigPop = (SignaturePOP)pop;

      // Without its own key the POP relies on the template, so the template must supply both.
      if ( sigPop.getPublicKey() == null ) {
        if ( certTemp.getPublicKey() == null || certTemp.getSubject() == null ) {
          throw new InvalidInputException( "Illegal SignaturePOP " +
                                  "parameters for certTemplate " +
                                  "missing publicKey and/or subjectName" );
        }
      }
      else {
        // A POP with its own key is allowed only if the template lacks its key or its subject.
        if ( certTemp.getPublicKey() != null &&
             certTemp.getSubject() != null ) {
          throw new InvalidInputException( "Illegal SignaturePOP " +
                                  "parameters for certTemplate " +
                                  "containing both publicKey and subjectName" );
        }
      }
    }
  }

  /**
   * Adds a control/attribute 'errata' to the request.
   *
   * @param   regInfo   The registration information to pass to the
   *                      <code>CA</code>.
   */
  public void addRegInfo( RegistrationInfo regInfo ) {
    // The list is created on first use so an unused regInfo stays null and is left out of the
    // encoding.
    if ( this.regInfo == null ) {
      this.regInfo = new AttributeTypeAndValueList();
    }

    this.regInfo.addAttribute( regInfo );
    update();
  }
  
  /**
   * Adds a control/attribute 'errata' to the request.
   *
   * @param   type     The attribute type.
   * @param   value    The attribute value.
   */
  public void addRegInfo( ASN1ObjectID type, ASN1Object value ) {
    RegistrationInfo info = null;
    // A class registered for this OID under "registrationInfo" is preferred; any failure to build
    // it falls back to the generic attribute.
    Class cl = OIDManager.getOIDManager().getMapping( type, "registrationInfo" );

    if ( cl != null ) {
      try {
        info = (RegistrationInfo)cl.newInstance();
        info.setValue( value );
      }
      catch ( IllegalAccessException e ) { info = null; }
      catch ( InstantiationException e ) { info = null; }
      catch ( ClassCastException e ) { info = null; }        
    }

    if ( info == null ) {
      info = new RegistrationInfo( type, value );
    }

    addRegInfo( info );
  }

  /**
   * Returns the registration information added to the request.
   *
   * @return  The certification request registration/errata information.
   */
  public AttributeTypeAndValueList getRegInfo() {
    return regInfo;
  }

  /**
   * Returns the string representation.
   *
   * @return   The string representation.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append( "{ certReq = " + certReq );

    if ( pop != null ) {
      buff.append( ", pop = " + pop );
    }

    if ( regInfo != null ) {
      buff.append( ", regInfo = " + regInfo );
    }

    buff.append( " }" );

    return buff.toString();
  }

  /**
   * Initializes the object with the information read from
   * <code>inStream</code>.
   *
   * @param   inStream   The stream containing the ASN.1 representation.
   * @exception IOException if the stream is not a valid
   *              {@link CertReqMsg}.
   */
  public void input( InputStream inStream ) throws IOException {
    update();
    contents = new ASN1Sequence( inStream );

    ASN1SequenceInputStream seqStream = 
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    // The request is always the first element and is required.
    certReq = new CertRequest( seqStream );

    // 16 is the SEQUENCE tag, which starts the regInfo list
    if ( seqStream.hasMoreData() &&
         seqStream.getCurrentTag() != 16 ) {
      pop = ProofOfPossession.inputInstance( seqStream );
    }
    else {
      pop = null;
    }

    // Whatever remains after the POP can only be the regInfo list.
    if ( seqStream.hasMoreData() ) {
      regInfo = new AttributeTypeAndValueList();

      ASN1SequenceInputStream regSeq =
        new ASN1SequenceInputStream( seqStream );

      while ( regSeq.hasMoreData() ) {
        regInfo.addAttribute( RegistrationInfo.inputInstance( regSeq ) );
      }

      regSeq.terminate();
    }
    else {
      // Reset so values from an earlier input do not survive.
      regInfo = null;
    }

    // Closes the outer sequence so the caller's stream moves past this message.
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
   * @exception StreamableOutputException if the certificate request
   *               is missing.
   */
  public int length() {
    return toASN1().length();
  }

  private ASN1Object toASN1() {
    if ( contents == null ) {
      ASN1Sequence seq = new ASN1Sequence();

      // Element order is fixed: request, optional POP, optional regInfo; the parser above depends
      // on it.
      if ( certReq != null ) {
        seq.addElement( certReq );
      }
      else {
        throw new StreamableOutputException( "Missing CertRequest" );
      }

      if ( pop != null ) {
        seq.addElement( pop );
      }

      // An empty list is omitted, so it reads back as null rather than empty.
      if ( regInfo != null && regInfo.size() > 0 ) {
        seq.addElement( regInfo );
      }

      contents = seq;
    }

    return contents;
  }

  private void update() {
    contents = null;
  }
}
