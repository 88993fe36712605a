package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

/**
 * A message digest (MD2, MD5 or SHA-1) chosen by its algorithm
 * identifier, computed by the JDK.
 */
public class MessageDigest
{
  /** The JDK engine */
  private final java.security.MessageDigest engine;

  private MessageDigest(java.security.MessageDigest engine)
  {
    this.engine = engine;
  }

  /** Returns the digest identified by algID (AlgID.md2, AlgID.md5 or AlgID.sha_1). */
  public static MessageDigest getInstance(AlgorithmIdentifier algID)
    throws AlgorithmIdentifierException
  {
    if (algID == null || algID.getOID() == null)
      throw new AlgorithmIdentifierException("No digest algorithm");

    String name;
    // Only OIDs are compared, so an identifier matches with NULL or absent parameters alike.
    if (algID.getOID().equals(AlgID.sha_1.getOID()))
      name = "SHA-1";
    else if (algID.getOID().equals(AlgID.md5.getOID()))
      name = "MD5";
    else if (algID.getOID().equals(AlgID.md2.getOID()))
      name = "MD2";
    else
      throw new AlgorithmIdentifierException("Unsupported digest algorithm " + algID.getOID());

    try
    {
      return new MessageDigest(java.security.MessageDigest.getInstance(name));
    }
    catch (NoSuchAlgorithmException e)
    {
      // The JDK failure is rethrown as AlgorithmIdentifierException, keeping one checked exception
      // type for callers.
      throw new AlgorithmIdentifierException(name + " not available: " + e.getMessage());
    }
  }

  /** Returns the digest of data. */
  public synchronized byte[] computeDigest(byte[] data)
  {
    // digest() completes and resets the engine, so one instance can be reused. The method is
    // synchronized because the engine is shared state.
    return engine.digest(data);
  }
}
