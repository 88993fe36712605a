package oracle.security.crypto.core;

import java.security.SecureRandom;

/**
 * A source of random bytes, backed by a java.security.SecureRandom.
 */
public class RandomBitsSource
{
  /** The process-wide default source */
  private static final RandomBitsSource DEFAULT =
    new RandomBitsSource(new SecureRandom());

  /** The generator underneath */
  private final SecureRandom random;

  /**
   * Private, so DEFAULT is the only instance and every caller shares one generator.
   */
  private RandomBitsSource(SecureRandom random)
  {
    this.random = random;
  }

  /** Returns the process-wide default source. */
  public static RandomBitsSource getDefault()
  {
    return DEFAULT;
  }

  /** Fills buf with random bytes and returns it. */
  public byte[] randomBytes(byte[] buf)
  {
    // An empty buf stays empty; the same array is returned for chaining.
    random.nextBytes(buf);
    return buf;
  }

  /** Returns the SecureRandom underneath, for the JDK engines. */
  SecureRandom getSecureRandom()
  {
    return random;
  }
}
