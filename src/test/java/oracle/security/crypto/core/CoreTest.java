/*
 * Tests the core crypto layer against plain JDK computations. byHand derives the RFC 4210
 * password-based MAC directly: it hashes password plus salt with SHA-1 repeatedly, then runs
 * HMAC-SHA1 over the data. pbm computes the same MAC through PasswordBasedMAC. The first test
 * compares the two, checks that salt, password and count each change the output, and round-trips a
 * generated identifier through its encoding. The second test expects an unknown OID to be refused
 * when building a signature, a digest or a MAC.
 */
package oracle.security.crypto.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.util.Utils;

import org.junit.Test;

/**
 * The core layer: password-based MAC, unknown algorithms.
 */
public class CoreTest
{
  private static final byte[] DATA = "protected part".getBytes();
  private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
  private static final byte[] PASSWORD = "shared secret".getBytes();

  /** RFC 4210 5.1.3.1 computed directly with the JDK. */
  private static byte[] byHand(byte[] password, byte[] salt, int count) throws Exception
  {
    java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
    // The starting key is the password followed by the salt, for example 13 plus 12 bytes, giving
    // 25.
    byte[] key = new byte[password.length + salt.length];
    System.arraycopy(password, 0, key, 0, password.length);
    System.arraycopy(salt, 0, key, password.length, salt.length);
    // Each round replaces the key with its 20-byte SHA-1 digest, so the count sets the number of
    // hashes.
    for (int i = 0; i < count; i++)
      key = sha1.digest(key);
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    return mac.doFinal(DATA);
  }

  private static byte[] pbm(byte[] password, byte[] salt, int count) throws Exception
  {
    // SHA-1 as the one-way function and HMAC-SHA as the MAC match what byHand computes.
    PBMacAlgID id = new PBMacAlgID(salt, AlgID.sha1, BigInteger.valueOf(count), AlgID.hmacSHA);
    return new PasswordBasedMAC(id, password).computeDigest(DATA);
  }

  /** The MAC is RFC 4210's, depends on salt, password and count, and travels in its identifier. */
  @Test
  public void passwordBasedMacFollowsRfc4210() throws Exception
  {
    byte[] mac = pbm(PASSWORD, SALT, 500);
    assertArrayEquals(byHand(PASSWORD, SALT, 500), mac);

    byte[] otherSalt = (byte[]) SALT.clone();
    // Flips the low bit of the first salt byte, turning 1 into 0.
    otherSalt[0] ^= 1;
    assertFalse(Utils.areEqual(mac, pbm(PASSWORD, otherSalt, 500)));
    // Differs from PASSWORD only in the case of its last character.
    assertFalse(Utils.areEqual(mac, pbm("shared secreT".getBytes(), SALT, 500)));
    assertFalse(Utils.areEqual(mac, pbm(PASSWORD, SALT, 501)));

    // fresh parameters for the bare identifier; a receiver recomputes the MAC
    // from the encoded identifier alone
    PasswordBasedMAC sender =
      new PasswordBasedMAC(AlgID.PasswordBasedMac, PASSWORD, RandomBitsSource.getDefault());
    byte[] encoded = Utils.toBytes(sender.getAlgID());
    // The receiver gets its salt and count only from the decoded stream.
    AlgorithmIdentifier received = new AlgorithmIdentifier(Utils.toStream(sender.getAlgID()));
    assertArrayEquals(encoded, Utils.toBytes(received));
    assertArrayEquals(sender.computeDigest(DATA),
                      new PasswordBasedMAC(received, PASSWORD).computeDigest(DATA));
    assertArrayEquals(encoded, Utils.toBytes(new PBMacAlgID(Utils.toStream(received))));
  }

  /** An unknown OID is refused by every factory. */
  @Test
  public void unknownAlgorithmIsRejected() throws Exception
  {
    AlgorithmIdentifier unknown =
      new AlgorithmIdentifier(new ASN1ObjectID(new int[] { 1, 2, 3 }, 4));
    try
    {
      Signature.getInstance(unknown);
      fail("signature");
    }
    catch (AlgorithmIdentifierException expected)
    {
    }
    try
    {
      MessageDigest.getInstance(unknown);
      fail("digest");
    }
    catch (AlgorithmIdentifierException expected)
    {
    }
    try
    {
      // The unknown OID stands where the one-way function goes.
      new PasswordBasedMAC(new PBMacAlgID(SALT, unknown, BigInteger.TEN, AlgID.hmacSHA), PASSWORD);
      fail("owf");
    }
    catch (AlgorithmIdentifierException expected)
    {
    }
  }
}
