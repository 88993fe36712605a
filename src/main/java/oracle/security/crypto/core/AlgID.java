package oracle.security.crypto.core;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1ObjectID;

/**
 * Algorithm identifiers with their standard OIDs. RSA identifiers carry
 * NULL parameters; DSA, SHA-1 and HMAC identifiers carry none.
 */
public final class AlgID
{
  /**
   * Arc prefixes. Each identifier appends its last arc, e.g. PKCS1 plus 5 gives
   * 1.2.840.113549.1.1.5.
   */
  private static final int[] PKCS1 = { 1, 2, 840, 113549, 1, 1 };
  private static final int[] RSADSI_DIGEST = { 1, 2, 840, 113549, 2 };
  private static final int[] OIW = { 1, 3, 14, 3, 2 };
  private static final int[] X957 = { 1, 2, 840, 10040, 4 };

  /**
   * Holds only constants; no instances.
   */
  private AlgID()
  {
  }

  /** id-PasswordBasedMac, 1.2.840.113533.7.66.13, without parameters. */
  public static final AlgorithmIdentifier PasswordBasedMac =
    plain(new int[] { 1, 2, 840, 113533, 7, 66 }, 13);

  /** md2WithRSAEncryption, 1.2.840.113549.1.1.2. */
  public static final AlgorithmIdentifier md2WithRSAEncryption = withNull(PKCS1, 2);

  /** md5WithRSAEncryption, 1.2.840.113549.1.1.4. */
  public static final AlgorithmIdentifier md5WithRSAEncryption = withNull(PKCS1, 4);

  /** sha1WithRSAEncryption, 1.2.840.113549.1.1.5. */
  public static final AlgorithmIdentifier sha_1WithRSAEncryption = withNull(PKCS1, 5);

  /** OIW dsaWithSHA, 1.3.14.3.2.13. */
  public static final AlgorithmIdentifier dsaWithSHA = plain(OIW, 13);

  /** id-dsa-with-sha1, 1.2.840.10040.4.3. */
  public static final AlgorithmIdentifier dsaWithSHA1 = plain(X957, 3);

  /** OIW dsaWithSHA1, 1.3.14.3.2.27. */
  public static final AlgorithmIdentifier dsaWithSHA1Old = plain(OIW, 27);

  /** md2, 1.2.840.113549.2.2. */
  public static final AlgorithmIdentifier md2 = withNull(RSADSI_DIGEST, 2);

  /** md5, 1.2.840.113549.2.5. */
  public static final AlgorithmIdentifier md5 = withNull(RSADSI_DIGEST, 5);

  /** id-sha1, 1.3.14.3.2.26. */
  public static final AlgorithmIdentifier sha_1 = plain(OIW, 26);

  /** id-sha1 again (the same object as sha_1). */
  public static final AlgorithmIdentifier sha1 = sha_1;

  /** hmac-sha1, 1.3.6.1.5.5.8.1.2. */
  public static final AlgorithmIdentifier hmacSHA =
    plain(new int[] { 1, 3, 6, 1, 5, 5, 8, 1 }, 2);

  /** rsaEncryption, 1.2.840.113549.1.1.1, the RSA key identifier. */
  public static final AlgorithmIdentifier rsaEncryption = withNull(PKCS1, 1);

  /** id-dsa, 1.2.840.10040.4.1, the DSA key identifier (no parameters). */
  public static final AlgorithmIdentifier dsa = plain(X957, 1);

  /**
   * Gives an identifier with absent parameters. equals() treats it as different from one carrying
   * NULL.
   */
  private static AlgorithmIdentifier plain(int[] prefix, int last)
  {
    return new AlgorithmIdentifier(new ASN1ObjectID(prefix, last));
  }

  /**
   * Gives an identifier with explicit NULL parameters. The NULL is part of the encoding and of
   * equals(), e.g. md5 does not equal a read md5 identifier without parameters.
   */
  private static AlgorithmIdentifier withNull(int[] prefix, int last)
  {
    return new AlgorithmIdentifier(new ASN1ObjectID(prefix, last), new ASN1Null());
  }
}
