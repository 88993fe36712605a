package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

/**
 * The contents of a certificate request message.
 * <p>
 *
 * A certificate request is a list of {@link CertReqMsg} items,
 * each corresponding to a certificate request.
 */
public class CertReqMessages
  implements ASN1Object {

  /**
   * Request messages in insertion order, which is also the encoded order.
   */
  private Vector certReqs = new Vector();

  /**
   * Cached encoding; null means it is rebuilt from certReqs.
   */
  private transient ASN1Object contents;

  /**
   * Default constructor.  Fill in the certificate request list
   * using {@link #addCertReqMsg}.
   */
  public CertReqMessages() {}

  /**
   * Constructor which creates a cert. request message with
   * one request.
   *
   * @param  certReqMsg  The first request message.
   */
  public CertReqMessages( CertReqMsg certReqMsg ) {
    // The cache starts null here, so no update call is needed.
    certReqs.addElement( certReqMsg );
  }

  /**
   * Constructor which creates a cert. request message using an
   * ASN.1 representation read from <code>inStream</code>.
   *
   * @param  inStream  The stream containing the ASN.1 representation.
   * @exception IOException if the stream is not a valid
   *              {@link CertReqMessages}.
   */
  public CertReqMessages( InputStream inStream )
      throws IOException {
    input( inStream );
  }

  /**
   * Adds a request to the request list.
   *
   * @param  certReqMsg   The new request message.
   */
  public void addCertReqMsg( CertReqMsg certReqMsg ) {
    certReqs.addElement( certReqMsg );
    update();
  }

  /**
   * Returns a <code>Vector</code> containing
   * {@link oracle.security.crypto.cmp.CertReqMsg} elements.
   * This is the live vector and should not be altered by the caller.
   *
   * @return    The vector containing the {@link CertReqMsg} elements.
   */
  public Vector getCertReqMsgs() {
    // Changing this vector directly does not clear the cached encoding.
    return certReqs;
  }

  /**
   * Returns the string representation.
   *
   * @return   The string representation.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append( "{ " );

    int size = certReqs.size();

    for ( int i = 0; i < size; i++ ) {
      buff.append( certReqs.elementAt( i ).toString() );

      if ( i < size - 1 ) {
        buff.append( ", " );
      }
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
   *              {@link CertReqMessages}.
   */
  public void input( InputStream inStream )
      throws IOException {
    // Cache is replaced by the parsed sequence; certReqs is cleared only once the outer sequence
    // has parsed.
    update();
    contents = new ASN1Sequence( inStream );
    certReqs.removeAllElements();
    
    ASN1SequenceInputStream seqStream =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    while ( seqStream.hasMoreData() ) {
      // Each CertReqMsg reads one element from the shared stream, which advances it.
      certReqs.addElement( new CertReqMsg( seqStream ) );
    }

    seqStream.terminate();
  }

  /**
   * Outputs the ASN.1 representation to an output stream.
   *
   * @param   outStream   The stream to which the representation is written.
   * @exception IOException on I/O failure.
   */
  public void output( OutputStream outStream )
      throws IOException {
    toASN1().output( outStream );
  }

  /**
   * Returns the length of the ASN.1 representation.
   *
   * @return   The length in bytes.
   * @exception StreamableOutputException if the request list is empty.
   */
  public int length() {
    return toASN1().length();
  }

  ASN1Object toASN1() {
    if ( contents == null ) {
      // An empty list cannot be encoded; the error is raised lazily on output or length, not when
      // adding.
      if ( certReqs.size() == 0 ) {
        throw new StreamableOutputException( "No CertReqMsg items found" );
      }

      contents = new ASN1Sequence( certReqs );
    }

    return contents;
  }
  
  private void update() {
    contents = null;
  }
}
