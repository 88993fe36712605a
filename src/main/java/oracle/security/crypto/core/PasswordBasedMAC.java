package oracle.security.crypto.core;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.crypto.util.Utils;

/**
 * The PasswordBasedMac of RFC 4210 section 5.1.3.1: the one-way function
 * applied iterationCount times to the password followed by the salt gives
 * the key, and the MAC algorithm (HMAC-SHA1) keyed with it over the data
 * gives the result.
 */
public class PasswordBasedMAC
{
  /** Salt length of generated parameters */
  private static final int SALT_LENGTH = 16;

  /** Iteration count of generated parameters */
  private static final int DEFAULT_ITERATIONS = 1000;

  /** The complete identifier, parameters included */
  private PBMacAlgID algID;

  /** The JDK MAC, keyed */
  private Mac mac;

  /**
   * Creates the MAC with the PBMParameter carried in algID, which must be
   * id-PasswordBasedMac with parameters.
   */
  public PasswordBasedMAC(AlgorithmIdentifier algID, byte[] password)
    throws AlgorithmIdentifierException
  {
    init(toPBMacAlgID(algID), password);
  }

  /**
   * Creates the MAC with the parameters of algID; a bare id-PasswordBasedMac
   * gets fresh parameters: a random salt, SHA-1, 1000 iterations, HMAC-SHA1.
   */
  public PasswordBasedMAC(AlgorithmIdentifier algID, byte[] password,
                          RandomBitsSource random)
    throws AlgorithmIdentifierException
  {
    // Only a bare id-PasswordBasedMac gets generated parameters. One with parameters, or any other
    // OID, goes through toPBMacAlgID.
    if (algID != null && algID.getParameters() == null
        && AlgID.PasswordBasedMac.getOID().equals(algID.getOID()))
    {
      if (random == null)
        random = RandomBitsSource.getDefault();
      // A new 16-byte random salt for each generated identifier.
      byte[] salt = random.randomBytes(new byte[SALT_LENGTH]);
      init(new PBMacAlgID(salt, AlgID.sha1, BigInteger.valueOf(DEFAULT_ITERATIONS),
                          AlgID.hmacSHA),
           password);
    }
    else
    {
      init(toPBMacAlgID(algID), password);
    }
  }

  /** Returns the MAC of data. */
  public synchronized byte[] computeDigest(byte[] data)
  {
    // doFinal() resets the Mac with the same key, so the instance can be reused. The method is
    // synchronized because the Mac is shared state.
    return mac.doFinal(data);
  }

  /** Returns the complete algorithm identifier, parameters included. */
  public AlgorithmIdentifier getAlgID()
  {
    return algID;
  }

  private void init(PBMacAlgID pbm, byte[] password)
    throws AlgorithmIdentifierException
  {
    // A null password is rejected; an empty one is accepted.
    if (password == null)
      throw new AlgorithmIdentifierException("No password");
    BigInteger count = pbm.getIterationCount();

    // The MAC name is resolved before the iterations, so an unsupported MAC fails before any
    // digest work.
    String macName = macName(pbm.getMAC());
    MessageDigest owf = MessageDigest.getInstance(pbm.getOWF());

    // BASEKEY = owf^iterationCount(password || salt)
    byte[] salt = pbm.getSalt();
    // Example: an 8-byte password and a 16-byte salt give a 24-byte first input. After the first
    // SHA-1 the key is 20 bytes.
    byte[] key = new byte[password.length + salt.length];
    System.arraycopy(password, 0, key, 0, password.length);
    System.arraycopy(salt, 0, key, password.length, salt.length);
    // Runs the owf exactly count times, e.g. 1000 digests for the default parameters.
    for (int i = count.intValue(); i > 0; i--)
    {
      key = owf.computeDigest(key);
    }

    try
    {
      mac = Mac.getInstance(macName);
      // The final digest is the HMAC key, e.g. 20 bytes with SHA-1 as owf.
      mac.init(new SecretKeySpec(key, macName));
    }
    catch (GeneralSecurityException e)
    {
      throw new AlgorithmIdentifierException(macName + " not available: " + e.getMessage());
    }
    // Set only after the Mac is keyed.
    algID = pbm;
  }

  private static String macName(AlgorithmIdentifier macAlgID)
    throws AlgorithmIdentifierException
  {
    // hmac-sha1 of RFC 4210
    if (macAlgID.getOID().equals(AlgID.hmacSHA.getOID()))
      return "HmacSHA1";
    throw new AlgorithmIdentifierException("Unsupported MAC algorithm " + macAlgID.getOID());
  }

  private static PBMacAlgID toPBMacAlgID(AlgorithmIdentifier algID)
    throws AlgorithmIdentifierException
  {
    if (algID == null || !AlgID.PasswordBasedMac.getOID().equals(algID.getOID()))
      throw new AlgorithmIdentifierException(
        "Not a PasswordBasedMac identifier: " + (algID == null ? null : algID.getOID()));
    // An identifier that is already a PBMacAlgID is used as is. Any other is re-read from its
    // encoding so the parameters are decoded and checked.
    if (algID instanceof PBMacAlgID)
      return (PBMacAlgID) algID;
    if (algID.getParameters() == null)
      throw new AlgorithmIdentifierException("PasswordBasedMac identifier without parameters");
    try
    {
      // Encodes algID and parses it back as a PBMacAlgID. A parse failure becomes
      // AlgorithmIdentifierException.
      return new PBMacAlgID(Utils.toStream(algID));
    }
    catch (IOException e)
    {
      throw new AlgorithmIdentifierException("Bad PBMParameter: " + e.getMessage());
    }
  }
}
