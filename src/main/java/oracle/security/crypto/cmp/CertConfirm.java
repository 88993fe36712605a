package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.util.Utils;

/**
 * The body of a certificate confirmation message.
 * <p>
 *
 * A certificate confirmation message confirms or denies the successful
 * installation of zero or more certificates.
 */

public class CertConfirm
  extends PKIMessageBody {

  /**
   * Body type reported by getType and used as the prefix of toString.
   */
  private static final Type TYPE = Type.CERTIFICATE_CONFIRM;

  /**
   * Shared instance returned for every entry that carries no explicit status, so callers never see
   * null for a known certificate.
   */
  private static final PKIStatusInfo DEFAULT_GRANTED =
    new PKIStatusInfo(PKIStatusInfo.Status.GRANTED);

  /**
   * Maps the certificate hash, wrapped in KeyHash so arrays compare by content, to its status
   * sequence; guards against duplicate hashes.
   */
  private Hashtable hashTab = new Hashtable();
  /**
   * Maps the request id to the same status sequence; guards against duplicate ids.
   */
  private Hashtable reqIDTab = new Hashtable();
  /**
   * Keeps insertion order, which is the order written by toASN1Object; the two tables are for
   * lookup only.
   */
  private Vector statusList = new Vector();

  /**
   * Cached encoding; null means it must be rebuilt from statusList on the next toASN1Object call.
   */
  private transient ASN1Object contents;
  
  /**
   * Default constructor.
   */
  public CertConfirm() {}

  /**
   * Constructor which creates a message with a single "confirmed"
   * certificate.
   *
   * @param   cert    The {@link oracle.security.crypto.cert.X509} certificate
   *                   confirmed.
   * @param   reqID   The certificate request id.
   */
  public CertConfirm( X509 cert, BigInteger reqID )
      throws AlgorithmIdentifierException {
    this( cert, reqID, null );
  }

  /**
   * Constructor which creates a message with a single certificate
   * and its status.
   *
   * @param   cert    The {@link oracle.security.crypto.cert.X509} certificate
   *                   confirmed.
   * @param   reqID  The certificate request id.
   * @param   info   The certificate acceptance status.
   */
  public CertConfirm( X509 cert, BigInteger reqID, PKIStatusInfo info )
      throws AlgorithmIdentifierException {
    addCertificate( cert, reqID, info );
  }

  /**
   * Constructor which creates an object using an ASN.1 encoded message
   * read from <code>inStream</code>.
   *
   * @param   inStream   The stream containing the ASN.1 encoding.
   *
   * @exception   IOException if the input is invalid.
   */
  public CertConfirm( InputStream inStream )
      throws IOException {
    input( inStream );
  }
    
  /**
   * Adds a certificate to this message.
   *
   * @param   cert   The certificate confirmed.
   * @param   reqID  The certificate request id.
   *
   * @exception   AlgorithmIdentifierException if the certificate is
   *                incompatible with available message digest algorithms.
   */
  public void addCertificate( X509 cert, BigInteger reqID )
      throws AlgorithmIdentifierException {
    addCertificate( cert, reqID, null );
  }

  /**
   * Adds a certificate to this message.
   *
   * @param   cert     The certificate confirmed.
   * @param   reqID    The certificate request id.
   * @param   info     The certificate acceptance status.
   *
   * @exception   AlgorithmIdentifierException if the certificate is
   *                incompatible with available message digest algorithms.
   */
  public void addCertificate( X509 cert, BigInteger reqID, PKIStatusInfo info )
      throws AlgorithmIdentifierException {
    // The hash algorithm follows the certificate's own signature algorithm, so an unsupported
    // algorithm fails here before any table is touched.
    byte[] hash = computeHash( cert );

    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement( new ASN1OctetString( hash ) );
    seq.addElement( new ASN1Integer( reqID ) );

    // The status is omitted when null, so the entry holds two elements and readers fall back to
    // DEFAULT_GRANTED.
    if ( info != null ) {
      seq.addElement( info );
    }
    
    KeyHash key = new KeyHash( hash );
    if ( hashTab.containsKey( key ) || reqIDTab.containsKey( reqID ) ) {
      throw new IllegalArgumentException( "Duplicate certificate status" );
    }
    hashTab.put( key, seq );
    reqIDTab.put( reqID, seq );

    statusList.addElement( seq );
    // Drops the cached encoding so the added entry is written on output.
    update();
  }

  /**
   * Digests the certificate encoding with the algorithm paired with its signature, e.g.
   * sha_1WithRSAEncryption or any DSA-with-SHA id gives SHA-1.
   */
  private byte[] computeHash( X509 cert )
      throws AlgorithmIdentifierException {
    ASN1ObjectID oid = cert.getSigAlgOID();
    MessageDigest md = null;

    if ( oid.equals( AlgID.md5WithRSAEncryption.getOID() ) ) {
      md = MessageDigest.getInstance( AlgID.md5 );
    }
    else if ( oid.equals( AlgID.md2WithRSAEncryption.getOID() ) ) {
      md = MessageDigest.getInstance( AlgID.md2 );
    }
    else if ( oid.equals( AlgID.sha_1WithRSAEncryption.getOID() )
                || oid.equals( AlgID.dsaWithSHA.getOID() )
                || oid.equals( AlgID.dsaWithSHA1.getOID() )
                || oid.equals( AlgID.dsaWithSHA1Old.getOID() ) ) {
      md = MessageDigest.getInstance( AlgID.sha_1 );
    }
    else {      
      // Any other signature algorithm is rejected rather than hashed with a guessed digest.
      throw new AlgorithmIdentifierException( "Unknown cert signature " +
                                              "hash algorithm: " + oid );
    }

    return md.computeDigest( Utils.toBytes( cert ) );
  }

  /**
   * Returns an <code>Enumeration</code> of the byte arrays which
   * are hashed representations of certificates listed in this
   * message.
   *
   * @return  An <code>Enumeration</code> of byte[] objects.
   */   
  public Enumeration certHashes() {
    // Built from hashTab, so the order is the hash table's, not the order the certificates were
    // added.
    Vector hashes = new Vector();
    Enumeration hashElems = hashTab.keys();

    while ( hashElems.hasMoreElements() ) {
      byte[] hash = ((KeyHash)hashElems.nextElement()).getValue();
      hashes.addElement( hash );
    }

    return hashes.elements();
  }

  /**
   * Returns an <code>Enumeration</code> of the certificate request
   * ids associated with certificates listed in this message.
   *
   * @return   An <code>Enumeration</code> of
   *             <code>BigInteger</code> objects
   *             containing the certificate request id.
   */
  public Enumeration certReqIDs() {
    // Enumerates the live table keys in hash order; adding certificates while enumerating is not
    // guarded.
    return reqIDTab.keys();
  }

  /**
   * Returns the message status for a particular certificate
   * as indicated by the certificate hash.  This will be either
   * the value originally specified when adding the certificate
   * to the message, or the default value,
   * {@link PKIStatusInfo.Status#GRANTED}.
   * <p>
   * If the certificate cannot be found, <b>null</b> is returned.
   *
   * @param   certHash  The certificate hash for the desired
   *                      certificate.
   * @return  The {@link PKIStatusInfo} associated with the certificate.
   */
  public PKIStatusInfo getStatusInfo( byte[] certHash ) {
    // The array is wrapped so lookup compares content rather than array identity.
    ASN1Sequence seq = (ASN1Sequence)hashTab.get( new KeyHash( certHash ) );

    if ( seq == null ) {
      return null;
    }
    
    // An entry added or read without a status has only two elements, so it is reported as GRANTED.
    if ( seq.size() < 3 || seq.elementAt( 2 ) == null ) {
      return DEFAULT_GRANTED;
    }
    else {
      return (PKIStatusInfo)seq.elementAt( 2 );
    }    
  }

  /**
   * Returns the message status for a particular certificate
   * as indicated by the certificate request id.  This will be either
   * the value originally specified when adding the certificate
   * to the message, or the default value,
   * {@link PKIStatusInfo.Status#GRANTED}.
   * <p>
   * If the certificate cannot be found, <b>null</b> is returned.
   *
   * @param   reqID  The certificate request id the desired
   *                  certificate.
   * @return  The {@link PKIStatusInfo} associated with the certificate.
   */
  public PKIStatusInfo getStatusInfo( BigInteger reqID ) {
    ASN1Sequence seq = (ASN1Sequence)reqIDTab.get( reqID );

    if ( seq == null ) {
      return null;
    }
    
    // Same defaulting rule as the lookup by hash.
    if ( seq.size() < 3 || seq.elementAt( 2 ) == null ) {
      return DEFAULT_GRANTED;
    }
    else {
      return (PKIStatusInfo)seq.elementAt( 2 );
    }
  }

  /**
   * Returns the body type associated with this message.
   *
   * @return {@link Type#CERTIFICATE_CONFIRM}
   */
  public Type getType() {
    return TYPE;
  }

  /**
   * Returns a readable representation of the contents without the header.
   *
   * @return   The contents string.
   */
  public String toString() {
    return TYPE + " { statusList = " +
             Utils.toString( statusList ) + " }";
  }

  /**
   * Constructs the PKIMessageBody object from an input stream
   * containing the ASN.1 encoding.
   *
   * @param   inStream  The <code>InputStream</code> providing
   *                      the ASN.1 encoding.
   * @exception IOException if the stream does not represent
   *              a valid {@link PKIMessageBody}.
   */
  public void input( InputStream inStream )
      throws IOException {
    // Clears any cached encoding, then caches the parsed sequence, so an unchanged message
    // re-encodes exactly as received.
    update();
    contents = new ASN1Sequence( inStream );
    ASN1SequenceInputStream seqStream =
          new ASN1SequenceInputStream( Utils.toStream( contents ) );

    // Old entries are dropped only after the outer sequence has parsed; a later failure in the
    // loop leaves the tables partly filled.
    hashTab.clear();
    reqIDTab.clear();
    statusList.removeAllElements();

    while ( seqStream.hasMoreData() ) {
      // Each entry is its own inner sequence: hash, request id, then an optional status.
      ASN1SequenceInputStream entryStream =
            new ASN1SequenceInputStream( seqStream );
      byte[] hash = ASN1OctetString.inputValue( entryStream );
      BigInteger reqID = ASN1Integer.inputValue( entryStream );
      // The status is read only if bytes remain inside this entry.
      PKIStatusInfo info = entryStream.hasMoreData()
                             ? new PKIStatusInfo( entryStream )
                             : null;

      // Closes the inner sequence so the outer stream is positioned at the next entry.
      entryStream.terminate();

      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement( new ASN1OctetString( hash ) );
      seq.addElement( new ASN1Integer( reqID ) );

      if ( info != null ) {
        seq.addElement( info );
      }    
    
      // A repeated hash or request id in the encoding is a format error, not an argument error.
      if ( hashTab.put( new KeyHash( hash ), seq ) != null ) {
        throw new ASN1FormatException( "Duplicate certificate status on input" );
      }

      if ( reqIDTab.put( reqID, seq ) != null ) {
        throw new ASN1FormatException( "Duplicate certificate status on input" );
      }

      statusList.addElement( seq );     
    }

    seqStream.terminate();
  }
  
  /**
   * Builds the encoding from statusList only when nothing is cached; an empty list yields an empty
   * sequence.
   */
  ASN1Object toASN1Object() {
    if ( contents == null ) {
      contents = new ASN1Sequence( statusList );
    }

    return contents;
  }

  void clearCache() {
    contents = null;
  }
  
  /**
   * Wrapper giving byte arrays content equality and hashing for use as table keys.
   */
  private class KeyHash {
    byte[] value;

    KeyHash( byte[] hash ) {
      // Keeps the caller's array without copying; changing it afterwards breaks its table lookup.
      value = hash;
    }

    public byte[] getValue() {
      return value;
    }

    public boolean equals( Object obj ) {
      if ( obj == null ) return false;
      if ( obj.getClass() != this.getClass()) return false;
      return Utils.areEqual( value, ((KeyHash)obj).value );
    }

    public int hashCode() {
      // Hash of the bytes, consistent with the content equality above.
      return Arrays.hashCode( value );
    }
  }     
}
