package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.CipherException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * One proof-of-possession challenge of a POPChallenge (RFC 4210 section 5.2.8.3).
 * <pre>
 * Challenge ::= SEQUENCE {
 *       owf                 AlgorithmIdentifier  OPTIONAL,
 *       witness             OCTET STRING,
 *       challenge           OCTET STRING }
 * Rand ::= SEQUENCE {
 *       int                 INTEGER,
 *       sender              GeneralName }
 * </pre>
 * The witness is the owf digest of the random integer, and the challenge is the DER encoding of
 * Rand encrypted with the requester's RSA public key (PKCS#1 v1.5).
 */
public class Challenge implements ASN1Object
{
  /**
   * With PKCS#1 v1.5 the DER Rand must fit one block, at most the modulus size minus 11 bytes (245
   * bytes for a 2048-bit key).
   */
  private static final String CIPHER = "RSA/ECB/PKCS1Padding";

  /**
   * Null when omitted; the owf of an earlier challenge of the same message then applies.
   */
  private AlgorithmIdentifier owf;
  private byte[] witness;
  private byte[] challenge;

  // cache
  private transient ASN1Object contents;

  /** Creates an empty challenge, to be filled by input. */
  public Challenge()
  {
  }

  /** Creates a challenge from its encoded parts; owf may be null. */
  public Challenge(AlgorithmIdentifier owf, byte[] witness, byte[] challenge)
  {
    this.owf = owf;
    this.witness = witness;
    this.challenge = challenge;
  }

  /** Creates a challenge for a requester's RSA key from a random integer and the sender name. */
  public Challenge(AlgorithmIdentifier owf, BigInteger randomInt, GeneralName sender,
                   PublicKey requesterKey)
    throws AlgorithmIdentifierException, InvalidKeyException, CipherException
  {
    // The witness cannot be computed without an owf, so a challenge built here always carries one.
    if (owf == null)
    {
      throw new AlgorithmIdentifierException("A one-way function is needed for the witness");
    }
    this.owf = owf;
    // The witness hashes the two's-complement bytes of the integer, as POPChallenge.verify does.
    witness = MessageDigest.getInstance(owf).computeDigest(randomInt.toByteArray());

    ASN1Sequence rand = new ASN1Sequence();
    rand.addElement(new ASN1Integer(randomInt));
    // The sender is encrypted together with the integer, so only the holder of the private key can
    // read it.
    rand.addElement(sender);
    try
    {
      Cipher cipher = Cipher.getInstance(CIPHER);
      // The key must be one the JCE RSA cipher accepts. Otherwise the library's
      // InvalidKeyException is rethrown as this package's InvalidKeyException.
      cipher.init(Cipher.ENCRYPT_MODE, requesterKey.getKey());
      challenge = cipher.doFinal(Utils.toBytes(rand));
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new InvalidKeyException("Key unusable for the challenge: " + e.getMessage());
    }
    catch (GeneralSecurityException e)
    {
      throw new CipherException("Challenge encryption failed: " + e.getMessage());
    }
  }

  /** Reads a Challenge from the stream. */
  public Challenge(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the owf digest algorithm, or null when omitted. */
  public AlgorithmIdentifier getDigestAlgID()
  {
    return owf;
  }

  /** Returns the witness, the owf digest of the random integer. */
  public byte[] getWitness()
  {
    return witness;
  }

  /** Returns the encrypted Rand. */
  public byte[] getChallenge()
  {
    return challenge;
  }

  /** Decrypts the challenge with the requester's private key and returns the random integer. */
  public BigInteger getRandomInt(PrivateKey key)
    throws InvalidKeyException, CipherException
  {
    // Each getter decrypts again, so calling both costs two RSA decryptions.
    return (BigInteger) decryptRand(key)[0];
  }

  /** Decrypts the challenge with the requester's private key and returns the sender name. */
  public GeneralName getSender(PrivateKey key)
    throws InvalidKeyException, CipherException
  {
    return (GeneralName) decryptRand(key)[1];
  }

  /** Returns a string representation of this challenge. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    if (owf != null)
    {
      sb.append(" owf = " + owf + ",");
    }
    sb.append(" witness = ");
    sb.append(witness != null ? Utils.toHexString(witness) : "null");
    sb.append(", challenge = ");
    sb.append(challenge != null ? Utils.toHexString(challenge) : "null");
    sb.append(" }");
    return sb.toString();
  }

  /** Reads a Challenge from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    update();
    contents = new ASN1Sequence(in);
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    // optional owf (SEQUENCE tag)
    if (sis.getCurrentTag() == 16)
    {
      owf = new AlgorithmIdentifier(sis);
    }
    else
    {
      owf = null;
    }
    // With owf absent the first element is the witness. The OCTET STRING tag 4 cannot be mistaken
    // for the SEQUENCE tag 16.
    witness = ASN1OctetString.inputValue(sis);
    challenge = ASN1OctetString.inputValue(sis);
    sis.terminate();
  }

  /** Writes the DER encoding to the stream. */
  public void output(OutputStream out) throws IOException
  {
    toASN1().output(out);
  }

  /** Returns the length of the DER encoding. */
  public int length()
  {
    return toASN1().length();
  }

  // HELPER METHODS (PRIVATE)

  /**
   * Decrypts the challenge and parses the Rand; returns { BigInteger, GeneralName }. A wrong key
   * shows as a padding error or as content that is not exactly one Rand, never as a value.
   */
  private Object[] decryptRand(PrivateKey key)
    throws InvalidKeyException, CipherException
  {
    byte[] plain;
    try
    {
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.DECRYPT_MODE, key.getKey());
      plain = cipher.doFinal(challenge);
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new InvalidKeyException("Key unusable for the challenge: " + e.getMessage());
    }
    catch (GeneralSecurityException e)
    {
      throw new CipherException("Challenge decryption failed: " + e.getMessage());
    }

    try
    {
      UnsyncByteArrayInputStream bin = new UnsyncByteArrayInputStream(plain);
      ASN1SequenceInputStream sis = new ASN1SequenceInputStream(bin);
      BigInteger randomInt = ASN1Integer.inputValue(sis);
      GeneralName sender = new GeneralName(sis);
      sis.terminate();
      // terminate only closes the Rand SEQUENCE. This read rejects any bytes that follow it in the
      // plaintext.
      if (bin.read() != -1)
      {
        throw new ASN1FormatException("Data after Rand");
      }
      return new Object[] { randomInt, sender };
    }
    catch (IOException e)
    {
      throw new CipherException("Challenge does not decrypt to a Rand: " + e.getMessage());
    }
    catch (RuntimeException e)
    {
      // The decrypted bytes are untrusted; a parser may fail unchecked on them.
      throw new CipherException("Challenge does not decrypt to a Rand: " + e);
    }
  }

  private ASN1Object toASN1()
  {
    if (contents == null)
    {
      // owf may be null, but witness and challenge are required.
      if (witness == null || challenge == null)
      {
        throw new StreamableOutputException("Challenge invalid without witness and challenge");
      }
      ASN1Sequence seq = new ASN1Sequence();
      if (owf != null)
      {
        // owf is untagged; input tells it apart from the witness by its SEQUENCE tag.
        seq.addElement(owf);
      }
      seq.addElement(new ASN1OctetString(witness));
      seq.addElement(new ASN1OctetString(challenge));
      contents = seq;
    }
    return contents;
  }

  private void update()
  {
    contents = null;
  }
}
