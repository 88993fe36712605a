package oracle.security.crypto.core;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * A digital signature (RSA with MD2, MD5 or SHA-1; DSA with SHA-1) chosen
 * by its algorithm identifier, computed by the JDK. Set a key and the
 * document, then sign, or set the signature bytes too and verify.
 */
public class Signature
{
  /** The algorithm in use */
  private final AlgorithmIdentifier algID;

  /** The JDK engine */
  private final java.security.Signature engine;

  private PrivateKey privateKey;
  private PublicKey publicKey;
  private RandomBitsSource random;
  private byte[] document;
  private byte[] sigBytes;

  /**
   * Keys, random source, document and signature bytes start null; sign and verify refuse to run
   * until the ones they need are set.
   */
  private Signature(AlgorithmIdentifier algID, java.security.Signature engine)
  {
    this.algID = algID;
    this.engine = engine;
  }

  /** Returns the signature identified by algID (the RSA and DSA identifiers of AlgID). */
  public static Signature getInstance(AlgorithmIdentifier algID)
    throws AlgorithmIdentifierException
  {
    if (algID == null || algID.getOID() == null)
      throw new AlgorithmIdentifierException("No signature algorithm");

    String name;
    // Three DSA identifiers map to one engine; algID keeps the identifier asked for, so getAlgID
    // returns it unchanged.
    if (algID.getOID().equals(AlgID.sha_1WithRSAEncryption.getOID()))
      name = "SHA1withRSA";
    else if (algID.getOID().equals(AlgID.md5WithRSAEncryption.getOID()))
      name = "MD5withRSA";
    else if (algID.getOID().equals(AlgID.md2WithRSAEncryption.getOID()))
      name = "MD2withRSA";
    else if (algID.getOID().equals(AlgID.dsaWithSHA1.getOID())
             || algID.getOID().equals(AlgID.dsaWithSHA.getOID())
             || algID.getOID().equals(AlgID.dsaWithSHA1Old.getOID()))
      name = "SHA1withDSA";
    else
      throw new AlgorithmIdentifierException(
        "Unsupported signature algorithm " + algID.getOID());

    try
    {
      // A runtime without the named algorithm, MD2withRSA say, surfaces as
      // AlgorithmIdentifierException.
      return new Signature(algID, java.security.Signature.getInstance(name));
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AlgorithmIdentifierException(name + " not available: " + e.getMessage());
    }
  }

  /**
   * Returns a signature with SHA-1 for the key's algorithm (RSA or DSA),
   * with key set as the signing key.
   */
  public static Signature getInstance(PrivateKey key) throws SignatureException
  {
    if (key == null)
      throw new SignatureException("No private key");

    String alg = key.getKey().getAlgorithm();
    AlgorithmIdentifier id;
    // The key's algorithm name is matched ignoring case; only the SHA-1 variants are ever picked
    // here.
    if ("RSA".equalsIgnoreCase(alg))
      id = AlgID.sha_1WithRSAEncryption;
    else if ("DSA".equalsIgnoreCase(alg))
      id = AlgID.dsaWithSHA1;
    else
      throw new SignatureException("No signature algorithm for " + alg + " keys");

    try
    {
      Signature sig = getInstance(id);
      sig.setPrivateKey(key);
      return sig;
    }
    catch (AlgorithmIdentifierException e)
    {
      throw new SignatureException(e.getMessage());
    }
    catch (InvalidKeyException e)
    {
      throw new SignatureException(e.getMessage());
    }
  }

  /** Sets the key to sign with. */
  public void setPrivateKey(PrivateKey key) throws InvalidKeyException
  {
    if (key == null)
      throw new InvalidKeyException("No private key");
    try
    {
      // The key is recorded only after the engine accepts it, so a rejected key leaves the
      // previous one in place.
      engine.initSign(key.getKey());
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    privateKey = key;
  }

  /** Sets the key to verify with. */
  public void setPublicKey(PublicKey key) throws InvalidKeyException
  {
    if (key == null)
      throw new InvalidKeyException("No public key");
    try
    {
      engine.initVerify(key.getKey());
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    publicKey = key;
  }

  /** Sets the source of the randomness signing needs (DSA). */
  public void setRandomBitsSource(RandomBitsSource random)
  {
    this.random = random;
  }

  /** Sets the data to sign or verify. */
  public void setDocument(byte[] document)
  {
    this.document = document;
  }

  /** Sets the signature to verify. */
  public void setSigBytes(byte[] sigBytes)
  {
    this.sigBytes = sigBytes;
  }

  /** Signs the document with the private key and returns the signature. */
  public byte[] sign() throws SignatureException
  {
    if (privateKey == null)
      throw new SignatureException("No private key set");
    if (document == null)
      throw new SignatureException("No document set");
    try
    {
      // Initialising again before each signature clears any earlier update and applies the chosen
      // random source; without one the engine uses its own randomness.
      if (random != null)
        engine.initSign(privateKey.getKey(), random.getSecureRandom());
      else
        engine.initSign(privateKey.getKey());
      engine.update(document);
      return engine.sign();
    }
    catch (GeneralSecurityException e)
    {
      throw new SignatureException(e.getMessage());
    }
  }

  /**
   * Verifies the signature bytes over the document with the public key;
   * false when they do not match.
   */
  public boolean verify() throws AuthenticationException, SignatureException
  {
    if (publicKey == null)
      throw new SignatureException("No public key set");
    if (document == null)
      throw new SignatureException("No document set");
    if (sigBytes == null)
      throw new SignatureException("No signature set");
    try
    {
      // Initialising again discards state left by setPrivateKey or an earlier verify, so the order
      // of the setters does not matter.
      engine.initVerify(publicKey.getKey());
      engine.update(document);
    }
    catch (GeneralSecurityException e)
    {
      throw new SignatureException(e.getMessage());
    }
    try
    {
      return engine.verify(sigBytes);
    }
    catch (java.security.SignatureException e)
    {
      // a malformed signature is a bad signature
      return false;
    }
  }

  /** Returns the algorithm identifier in use. */
  public AlgorithmIdentifier getAlgID()
  {
    return algID;
  }
}
