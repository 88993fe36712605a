package oracle.security.crypto.core;

import java.io.IOException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;

import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * A public key: holds a JDK public key, such as one made by a
 * KeyPairGenerator or read from a certificate or KeyStore.
 */
public class PublicKey
{
  /** The JDK key */
  private final java.security.PublicKey key;

  // cache
  private transient AlgorithmIdentifier algID;

  /** Creates the public key holding key. */
  public PublicKey(java.security.PublicKey key)
  {
    // Rejects null here, so getKey() and toString() never see a null key.
    if (key == null)
      throw new IllegalArgumentException("No key");
    this.key = key;
  }

  /** Returns the JDK key. */
  public java.security.PublicKey getKey()
  {
    return key;
  }

  /**
   * Returns the algorithm identifier of the key, as in its
   * SubjectPublicKeyInfo: rsaEncryption with NULL, or id-dsa with the
   * domain parameters.
   */
  public synchronized AlgorithmIdentifier getAlgID()
  {
    // Computed once and cached; synchronized so concurrent callers share one result.
    if (algID == null)
    {
      // A null encoding means the key does not support encoding and has no SubjectPublicKeyInfo to
      // read.
      byte[] spki = key.getEncoded();
      if (spki == null)
        throw new StreamableInputException("Key has no encoding");
      try
      {
        // SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier,
        //                                    subjectPublicKey BIT STRING }
        algID = new AlgorithmIdentifier(
          new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(spki)));
      }
      catch (IOException e)
      {
        // getAlgID() declares no checked exceptions, so the IOException is rethrown as an
        // unchecked StreamableInputException.
        throw new StreamableInputException(e.toString());
      }
    }
    return algID;
  }

  /** Returns the algorithm and size of the key. */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("PublicKey { ");
    buf.append(key.getAlgorithm());
    // RSA size is the modulus bit length and DSA size is the bit length of p. A DSA key without
    // parameters shows only its algorithm.
    if (key instanceof RSAKey)
    {
      buf.append(", ").append(((RSAKey) key).getModulus().bitLength()).append(" bits");
    }
    else if (key instanceof DSAKey && ((DSAKey) key).getParams() != null)
    {
      buf.append(", ").append(((DSAKey) key).getParams().getP().bitLength()).append(" bits");
    }
    return buf.append(" }").toString();
  }
}
