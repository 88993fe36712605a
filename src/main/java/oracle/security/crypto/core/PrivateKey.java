package oracle.security.crypto.core;

/**
 * A private key: holds a JDK private key, such as one made by a
 * KeyPairGenerator or taken from a KeyStore.
 */
public class PrivateKey
{
  /** The JDK key */
  private final java.security.PrivateKey key;

  /** Creates the private key holding key. */
  public PrivateKey(java.security.PrivateKey key)
  {
    // Rejects null here, so getKey() never returns null.
    if (key == null)
      throw new IllegalArgumentException("No key");
    this.key = key;
  }

  /** Returns the JDK key. */
  public java.security.PrivateKey getKey()
  {
    return key;
  }
}
