/*
 * Builds and checks a signature-based proof that a requester holds a private key, encoded as a
 * SEQUENCE of an optional input structure, a signature algorithm identifier and the signature
 * bits. The input structure pairs either a sender name or a password-based MAC over the encoded
 * public key with the SubjectPublicKeyInfo. Constructors build it, sign signs the DER bytes of it
 * (or of another object such as a certificate request), and verifySignature checks those same
 * bytes. The parsed views of the input are filled lazily by decodePoposkInput, the whole encoding
 * is cached in contents, and update drops both. output and length throw until a signature is
 * present, unless the object was parsed by input.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1BitString;
import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PBMacAlgID;
import oracle.security.crypto.core.PasswordBasedMAC;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.CryptoUtils;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

class POPOSigningKey implements ASN1Object
{
  /**
   * Encoded input structure; it is null after the algorithm-only constructor or when parsed data
   * lacked the [0] element, and the encoding then omits it.
   */
  private ASN1Sequence poposkInput;
  private AlgorithmIdentifier sigAlgID;
  private byte[] signature;
  // cache
  private transient ASN1Object contents;
  // cache, parsed poposkInput
  private transient boolean decodedPoposkInput = false;
  /**
   * Parsed views of poposkInput, valid only while decodedPoposkInput is true; since that flag
   * starts false, values set by the constructors are cleared and rebuilt from poposkInput on the
   * first getter call.
   */
  private transient GeneralName sender;
  private transient ASN1Sequence pkMac;
  private transient AlgorithmIdentifier macAlgID;
  private transient byte[] macBytes;
  private transient ASN1Sequence spki;
  private transient PublicKey pubKey;

  // creates incomplete signature

  public POPOSigningKey( AlgorithmIdentifier algId, PublicKey pubKey,
                         byte[] raNonce, RandomBitsSource randBits )
    throws  AlgorithmIdentifierException
  {
    // The salt grows so that salt plus nonce reach at least 20 bytes: a 4-byte nonce gives needed
    // = 20 - (8 + 4) = 8 and a 16-byte salt, while a 16-byte nonce gives needed = -4 and the salt
    // stays at 8.
    int minSaltLength = 8;
    int saltLength = minSaltLength;
    int keyLength = 20;
    int needed = keyLength - ( saltLength + raNonce.length );

    if( needed > 0 )
      saltLength += needed;

    byte[] salt = new byte[saltLength];
    randBits.randomBytes( salt );
    // SHA-1 as the one-way function, 1024 iterations and HMAC, with raNonce passed as the password
    // below.
    PBMacAlgID pbmacAlgID =
      new PBMacAlgID( salt, AlgID.sha1, BigInteger.valueOf(1024), AlgID.hmacSHA );
    PasswordBasedMAC pbmac = new PasswordBasedMAC( pbmacAlgID, raNonce );
    this.pubKey = pubKey;
    spki = CryptoUtils.subjectPublicKeyInfo( pubKey );
    byte[] spkiEncoded =  Utils.toBytes( spki );
    // The MAC covers the DER encoding of the SubjectPublicKeyInfo; pkMac stores the algorithm
    // first and the MAC as a BIT STRING second, the order decodePoposkInput reads back.
    macBytes = pbmac.computeDigest( spkiEncoded );
    pkMac = new ASN1Sequence();
    macAlgID = pbmac.getAlgID();
    pkMac.addElement( macAlgID );
    pkMac.addElement(  new ASN1BitString( macBytes ) );
    // Authentication info comes before the SPKI; decodePoposkInput relies on this order.
    poposkInput = new ASN1Sequence();
    poposkInput.addElement( pkMac );
    poposkInput.addElement( spki );
    sigAlgID = algId;
  }

  public POPOSigningKey( AlgorithmIdentifier algId, PublicKey pubKey,
                         GeneralName sender )
  {
    poposkInput = new ASN1Sequence();
    this.sender = sender;
    // The sender goes inside a constructed [0] wrapper, which decodePoposkInput recognizes by its
    // tag 0.
    poposkInput.addElement( new ASN1GenericConstructed( sender, 0 ) );
    this.pubKey = pubKey;
    spki = CryptoUtils.subjectPublicKeyInfo( pubKey );
    poposkInput.addElement( spki );
    sigAlgID = algId;
  }

  /**
   * poposkInput stays null, so only the sign overload that takes an explicit object has something
   * to sign.
   */
  public POPOSigningKey( AlgorithmIdentifier algId )
  {
    sigAlgID = algId;
  }

  // creates complete object

  public POPOSigningKey( InputStream inStr ) throws IOException
  {
    input( inStr );
  }

  public void sign( PrivateKey priv, RandomBitsSource randomBits )
    throws  SignatureException
  {
    // Signs the DER encoding of poposkInput, the same bytes the one-argument verifySignature
    // checks.
    sign( poposkInput, priv, randomBits );
  }

  // may be poposkInput or certreq

  public void sign( ASN1Object obj, PrivateKey priv, RandomBitsSource r )
       throws  SignatureException
  {
    try {
      // Algorithm and key errors come back as SignatureException carrying only the original
      // exception's text.
      Signature sig = Signature.getInstance( sigAlgID );
      sig.setPrivateKey( priv );
      sig.setRandomBitsSource( r );
      sig.setDocument( Utils.toBytes( obj ) );
      signature = sig.sign();
      // Drops an encoding cached before, which still holds the old signature.
      update();
    }
    catch( AlgorithmIdentifierException e ) {
      throw new SignatureException( e.toString() );
    }
    catch( InvalidKeyException e ) {
      throw new SignatureException( e.toString() );
    }
  }

  // sig protects the CertReq

  public boolean verifySignature( PublicKey pub, CertRequest certReq )
       throws  SignatureException
  {
    // Checks the signature against the DER encoding of the request, matching a signature made by
    // sign with the request as the object.
    return verifySignature( pub, Utils.toBytes( certReq ) );
  }

  // sig protects the poposkInput

  public boolean verifySignature( PublicKey pub )
       throws  SignatureException
  {
    return verifySignature( pub, Utils.toBytes( poposkInput ) );
  }

  private boolean verifySignature( PublicKey pub, byte[] document )
       throws  SignatureException
  {
    // Returns the verifier's result; algorithm, key and authentication errors are all rethrown as
    // SignatureException.
    try {
      Signature sig = Signature.getInstance( sigAlgID );
      sig.setPublicKey( pub );
      sig.setDocument( document );
      sig.setSigBytes( signature );
      return sig.verify();
    }
    catch( AlgorithmIdentifierException e ) {
      throw new SignatureException( e.toString() );
    }
    catch( InvalidKeyException e ) {
      throw new SignatureException( e.toString() );
    }
    catch( AuthenticationException e ) {
      throw new SignatureException( e.toString() );
    }
  }

  public AlgorithmIdentifier getSignatureAlgID()
  {
    return sigAlgID;
  }

  public byte[] getSignatureBytes()
  {
    return signature;
  }

  /**
   * Each getter decodes poposkInput on demand; sender is non-null only in the name form, while
   * pkMac, macAlgID and macBytes are non-null only in the MAC form, and all are null when
   * poposkInput is null.
   */
  public GeneralName getSenderName()
  {
    decodePoposkInput();
    return sender;
  }

  public ASN1Sequence getPKMac()
  {
    decodePoposkInput();
    return pkMac;
  }

  public AlgorithmIdentifier getMacAlgID()
  {
    decodePoposkInput();
    return macAlgID;
  }

  public byte[] getMacBytes()
  {
    decodePoposkInput();
    return macBytes;
  }

  public ASN1Sequence getSPKI()
  {
    decodePoposkInput();
    return spki;
  }

  public PublicKey getPublicKey()
  {
    decodePoposkInput();
    return pubKey;
  }

  public String toString()
  {
    // Decodes first so that the printed fields reflect poposkInput and not values left over from a
    // constructor.
    decodePoposkInput();
    StringBuffer buf = new StringBuffer();
    buf.append( '{' );

    if( poposkInput != null )
    {
      buf.append( " poposkInput = {" );
      buf.append( " authInfo = {" );

      if( sender != null )
      {
        buf.append( " sender = " );
        buf.append( sender );
      }

      if( pkMac != null )
      {
        buf.append( " publicKeyMAC = {" );
        buf.append( " algId = " );
        buf.append( macAlgID );
        buf.append( ", value = " );
        buf.append( macBytes != null ?
                     Utils.toHexString( macBytes ) : "null" );
        buf.append( " }" );
      }

      buf.append( " }" );
      buf.append( ", publicKey = {" );
      buf.append( " algorithm = " );
      buf.append( pubKey != null ?
                  pubKey.getAlgID().toString() : "null" );
      buf.append( ", subjectPublicKey = " );
      buf.append( pubKey );
      buf.append( " }" );
      buf.append( " }" );
    }

    buf.append( ", algorithmIdentifier = " );
    buf.append( sigAlgID );
    buf.append( ", signature = " );
    buf.append( signature != null ?
      Utils.toHexString( signature ) : "null" );
    buf.append( " }" );
    return buf.toString();
  }

  // decode the poposkInput into the cache

  private void decodePoposkInput()
  {
    // Runs at most once per cache generation; update or input resets the flag and forces a new
    // parse.
    if( !decodedPoposkInput )
    {
      // Clears every view first so that fields from the other authentication form cannot survive
      // this parse.
      clearPoposkInputCache();

      if( poposkInput != null )
      {
        try {
          ASN1SequenceInputStream seqIn =
            new ASN1SequenceInputStream( Utils.toStream( poposkInput ) );

          // Tag 0 is the [0] sender name; tag 16 is a plain SEQUENCE, which here is the public-key
          // MAC.
          if( seqIn.getCurrentTag() == 0 )
          {
            ASN1ConstructedInputStream conIn =
              new ASN1ConstructedInputStream( seqIn, 0 );
            sender = new GeneralName( conIn );
            conIn.terminate();
            pkMac = null;
            macAlgID = null;
            macBytes = null;
          }
          else if( seqIn.getCurrentTag() == 16 )
          {
            pkMac = new ASN1Sequence( seqIn );
            // The first pkMac element is read as a password-based MAC algorithm; the second is
            // taken as a BIT STRING and unwrapped into its bytes.
            macAlgID =
              new PBMacAlgID( Utils.toStream( pkMac.elementAt( 0 ) ) );

            macBytes =
              ( ( ASN1BitString ) pkMac.elementAt( 1 ) ).getValue();

            sender = null;
          }
          else
          {
            // Any other leading tag is rejected, so the SPKI below is never read.
            throw new ASN1FormatException(
              "Unexpected tag " + seqIn.getCurrentTag() );
          }

          spki = new ASN1Sequence( seqIn );
          pubKey = CryptoUtils.inputSPKI( spki );
          seqIn.terminate();
        }
        catch( IOException e ) {
          // Read errors surface as unchecked IllegalArgumentException, so the getters and toString
          // throw it on a malformed input structure.
          throw new IllegalArgumentException( e.toString() );
        }
      }

      // Set only after a successful parse; after an exception the flag stays false and the next
      // call parses again.
      decodedPoposkInput = true;
    }
  }

  // oracle.security.crypto.asn1.ASN1Object
  public void input( InputStream inStr ) throws IOException
  {
    // Clears the old caches first; the parsed sequence is kept in contents, so output re-emits the
    // received bytes.
    update();
    contents = new ASN1Sequence( inStr );
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream( Utils.toStream( contents ) );

    // The input structure is optional and implicitly tagged [0]; rewriting the tag to 16 lets it
    // be read as an ordinary SEQUENCE.
    if( seqIn.getCurrentTag() == 0 )
    {
      seqIn.setCurrentTag( 16 );
      poposkInput = new ASN1Sequence( seqIn );
    }
    else
    {
      poposkInput = null;
    }

    // The algorithm identifier and signature BIT STRING follow in this fixed order, and terminate
    // ends reading the outer sequence.
    sigAlgID = new AlgorithmIdentifier( seqIn );
    signature = ASN1BitString.inputValue( seqIn );
    seqIn.terminate();
  }

  // oracle.security.crypto.asn1.ASN1Object
  public void output( OutputStream outStr ) throws IOException
  {
    toASN1().output( outStr );
  }

  // oracle.security.crypto.asn1.ASN1Object
  public int length()
  {
    return toASN1().length();
  }

  ASN1Object toASN1()
  {
    // Builds [0]-implicit input, algorithm identifier and BIT STRING once and caches the result.
    if( contents == null ) {
      ASN1Sequence seq = new ASN1Sequence();
      if( poposkInput != null ) seq.addElement(
           ASN1Utils.addImplicitTag( poposkInput, 0 ) );
      seq.addElement( sigAlgID );

      // Throws before contents is assigned, so a later call after signing builds again.
      if( signature == null )
        throw new StreamableOutputException( "Structure invalid without signature" );

      seq.addElement( new ASN1BitString( signature ) );
      contents = seq;
    }

    return contents;
  }

  private void update()
  {
    // Drops both the full encoding and the parsed views; sign and input call this so neither cache
    // holds stale data.
    contents = null;
    clearPoposkInputCache();
  }

  private void clearPoposkInputCache()
  {
    decodedPoposkInput = false;
    sender = null;
    pkMac = null;
    macAlgID = null;
    macBytes = null;
    spki = null;
    pubKey = null;
  }
}
