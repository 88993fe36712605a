/*
 * Carries a proof-of-possession response body: a list of challenge integers encoded as a SEQUENCE
 * of INTEGERs. The list is built through the constructors and addChallengeInt, or replaced
 * wholesale by input; toASN1Object caches its encoding in contents, and changes made with
 * addChallengeInt drop that cache.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

public class POPResponse extends PKIMessageBody
{
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.POP_RESPONSE;

  /**
   * Holds BigInteger elements only; toASN1Object casts each one.
   */
  private Vector challengeInts = new Vector();  // Of java.math.BigInteger
  // cache
  private transient ASN1Object contents;

  public POPResponse()
  {
  }

  public POPResponse( BigInteger i )
  {
    challengeInts.addElement( i );
  }

  public POPResponse( InputStream inStr ) throws IOException
  {
    input( inStr );
  }

  public void addChallengeInt( BigInteger i )
  {
    challengeInts.addElement( i );
    update();
  }

  // returns vector of java.math.BigIntegers

  public Vector getChallengeInts()
  {
    // Returns the list itself, so edits made through it do not clear the cached encoding.
    return challengeInts;
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  public String toString()
  {
    return TYPE + " { challengeInts = " + 
      Utils.toString( challengeInts ) + " }";
  }

  public void input( InputStream inStr ) throws IOException
  {
    // Clears the cache and keeps the parsed sequence as the encoding; old integers are removed
    // before reading, and an empty sequence leaves an empty list.
    update();
    contents = new ASN1Sequence( inStr );
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    challengeInts.removeAllElements();

    while( seqIn.hasMoreData() )
    {
      challengeInts.addElement( ASN1Integer.inputValue( seqIn ) );
    }

    seqIn.terminate();
  }

  // oracle.security.crypto.cmp.PKIMessageBody
  ASN1Object toASN1Object()
  {
    // Wraps each integer in list order and caches the sequence until clearCache runs.
    if( contents == null ) {
      ASN1Sequence seq = new ASN1Sequence();
      int numElems = challengeInts.size();

      for( int i = 0; i < numElems; ++i )
      {
        seq.addElement( new ASN1Integer( ( BigInteger )
                                         challengeInts.elementAt( i ) ) );
      }

      contents = seq;
    }

    return contents;
  }

  // oracle.security.crypto.cmp.PKIMessageBody

  void clearCache()
  {
    contents = null;
  }
}
