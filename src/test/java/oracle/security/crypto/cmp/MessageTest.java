/*
 * Tests the CMP message layer end to end. PKIMessage objects are built, encoded with Utils.toBytes
 * and decoded again, then compared field by field and byte for byte. Password MAC and RSA or DSA
 * signature protection are computed, round-tripped and verified against right and wrong secrets.
 * Each TCP transport frame type is written, read back through TCPMessage.inputInstance and
 * rewritten in both protocol versions, and malformed frames must fail with an exact exception
 * class.
 */
package oracle.security.crypto.cmp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cmp.transport.*;
import oracle.security.crypto.core.*;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Utils;
import oracle.security.crypto.util.VersionException;

import org.junit.Test;

/**
 * The message envelope and header, its MAC and signature protection, and CMP over TCP.
 */
public class MessageTest
{
  /**
   * The shared secret used for MAC protection; the wrong-password check differs from it in one
   * character.
   */
  private static final byte[] PASSWORD = "shared secret".getBytes();
  private static final TCPMessage.Flag CLOSE = TCPMessage.Flag.CLOSE_CONNECTION;

  private static InputStream res(String name)
  {
    return MessageTest.class.getResourceAsStream("/" + name);
  }

  /**
   * Loads the PKCS#8 private key resource named after the lower-cased algorithm, e.g. "RSA" gives
   * rsa.key.
   */
  private static PrivateKey key(String alg) throws Exception
  {
    byte[] der = res(alg.toLowerCase() + ".key").readAllBytes();
    return new PrivateKey(KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der)));
  }

  /**
   * The public key comes from the matching certificate, so it pairs with key(alg) for the same
   * algorithm.
   */
  private static PublicKey certKey(String alg) throws Exception
  {
    return new PublicKey(CertificateFactory.getInstance("X.509")
                         .generateCertificate(res(alg.toLowerCase() + ".cer")).getPublicKey());
  }

  private static GeneralName dn(String name)
  {
    return new GeneralName(new X500Principal(name));
  }

  /**
   * A minimal message whose only content is sender, recipient and a confirmation body.
   */
  private static PKIMessage pkiconf() throws Exception
  {
    return new PKIMessage(dn("CN=Client"), dn("CN=CA"), new Confirmation());
  }

  private static PKIMessage roundTrip(PKIMessage m) throws IOException
  {
    return new PKIMessage(new ByteArrayInputStream(Utils.toBytes(m)));
  }

  /**
   * Takes ints so bytes above 127 can be written; each is narrowed with a cast, e.g. 0xFF becomes
   * -1.
   */
  private static InputStream in(int... b)
  {
    byte[] bytes = new byte[b.length];
    for (int i = 0; i < b.length; i++)
      bytes[i] = (byte) b[i];
    return new ByteArrayInputStream(bytes);
  }

  /** Header fields, body and extraCerts come back as built; the decoded message re-encodes identically. */
  @Test
  public void envelopeAndHeaderRoundTrip() throws Exception
  {
    X509 cert = new X509(res("rsa.cer"));
    GeneralName recipient = new GeneralName(GeneralName.Type.RFC822_NAME, "ca@example.com");
    PKIMessageHeader h = new PKIMessageHeader(dn("CN=Client,O=Example"), recipient);
    Date time = new Date(1700000000000L);
    h.setMessageTime(time);
    h.setSenderKID(new byte[] { 1 });
    h.setRecipKID(new byte[] { 2, 2 });
    h.setTransactionID(new byte[] { 3, 3, 3 });
    // The header creates the sender nonce itself; the test keeps the returned value to compare
    // after decoding.
    byte[] nonce = h.generateSenderNonce();
    h.setRecipNonce(new byte[] { 4 });
    h.addFreeText("first");
    h.addFreeText("second");
    PKIMessage sent = new PKIMessage(h, new Confirmation());
    sent.addCertificate(cert);

    byte[] der = Utils.toBytes(sent);
    // messageTime [0] as GeneralizedTime 20231114221320Z (issue 9 slip 8)
    assertTrue(Utils.toHexString(der).contains("A011180F32303233313131343232313332305A"));
    PKIMessage got = new PKIMessage(new ByteArrayInputStream(der));
    PKIMessageHeader g = got.getHeader();
    assertSame(PKIMessage.Version.CMP2000, got.getVersion());
    assertEquals(dn("CN=Client,O=Example"), g.getSender());
    assertEquals(recipient, g.getRecipient());
    assertEquals(time, g.getMessageTime());
    assertArrayEquals(new byte[] { 1 }, g.getSenderKID());
    assertArrayEquals(new byte[] { 2, 2 }, g.getRecipKID());
    assertArrayEquals(new byte[] { 3, 3, 3 }, g.getTransactionID());
    // A generated sender nonce is 16 bytes long.
    assertEquals(16, nonce.length);
    assertArrayEquals(nonce, g.getSenderNonce());
    assertArrayEquals(new byte[] { 4 }, g.getRecipNonce());
    assertEquals(Arrays.asList("first", "second"), g.getFreeText());
    // No protection was set, so no protection algorithm is encoded.
    assertNull(got.getProtectionAlgID());
    assertSame(PKIMessageBody.Type.CONFIRMATION, got.getBody().getType());
    assertEquals(Arrays.asList(cert), got.getExtraCerts());
    // The decoded message must re-encode to the exact received bytes.
    assertArrayEquals(der, Utils.toBytes(got));

    // the short constructor: CMP2000, no optional field
    got = roundTrip(pkiconf());
    g = got.getHeader();
    assertSame(PKIMessage.Version.CMP2000, got.getVersion());
    assertEquals(dn("CN=CA"), g.getRecipient());
    // Optional header fields that were never set decode as null, not as empty values.
    assertNull(g.getMessageTime());
    assertNull(g.getSenderNonce());
    assertNull(g.getFreeText());
    // Without added certificates, extraCerts is absent rather than an empty list.
    assertNull(got.getExtraCerts());
    assertTrue(got.getBody() instanceof Confirmation);
  }

  /**
   * Passes only when verifying with a password throws InvalidMACException, meaning the message
   * carries no MAC at all.
   */
  private static void noMac(PKIMessage m)
  {
    try
    {
      m.verifyProtection(PASSWORD);
      fail("no MAC on " + m);
    }
    catch (InvalidMACException expected)
    {
    }
  }

  /** A MAC verifies with the right password on the unchanged message only; no MAC, no verdict. */
  @Test
  public void passwordMacVerifiesOnlyRightPasswordAndMessage() throws Exception
  {
    PKIMessage fresh = pkiconf();
    // Only the password is given here; computeProtection must choose the MAC parameters itself.
    fresh.getHeader().setMessageProtection(PASSWORD);
    fresh.computeProtection();

    // Explicit parameters: salt, one-way function, iteration count 1000 and MAC algorithm.
    PBMacAlgID id = new PBMacAlgID(new byte[] { 5, 6, 7, 8 }, AlgID.sha1,
                                   BigInteger.valueOf(1000), AlgID.hmacSHA);
    PKIMessage given = pkiconf();
    given.getHeader().setMessageProtection(id, PASSWORD);
    assertNotNull(given.getProtectionBytes()); // computed on demand
    // The given parameters are stored as the protection algorithm unchanged.
    assertEquals(id, given.getProtectionAlgID());

    for (PKIMessage m : new PKIMessage[] { fresh, given })
    {
      // Each variant must carry its algorithm and MAC bytes through encoding intact.
      PKIMessage got = roundTrip(m);
      assertEquals(m.getProtectionAlgID(), got.getProtectionAlgID());
      assertArrayEquals(m.getProtectionBytes(), got.getProtectionBytes());
      assertTrue(got.verifyProtection(PASSWORD));
      assertFalse(got.verifyProtection("shared secreT".getBytes()));
      // Changing a header field after decoding must invalidate the MAC, showing the header is
      // covered by it.
      got.getHeader().setTransactionID(new byte[] { 9 });
      assertFalse(got.verifyProtection(PASSWORD));
    }

    // An unprotected message and a signed one both have no MAC to check.
    noMac(roundTrip(pkiconf()));
    PKIMessage signed = pkiconf();
    signed.getHeader().setMessageProtection(key("RSA"));
    signed.computeProtection();
    noMac(roundTrip(signed));
  }

  private static void checkSigned(String alg, AlgorithmIdentifier id) throws Exception
  {
    PKIMessage m = pkiconf();
    // A null id leaves the signature algorithm to be derived from the key.
    if (id == null)
      m.getHeader().setMessageProtection(key(alg));
    else
      m.getHeader().setMessageProtection(id, key(alg));
    m.computeProtection();

    PKIMessage got = roundTrip(m);
    if (id != null)
      assertEquals(id, got.getProtectionAlgID());
    assertEquals(m.getProtectionAlgID(), got.getProtectionAlgID());
    // The certificate fixture holds the public half of key(alg), so this must verify.
    assertTrue(got.verifyProtection(certKey(alg)));
    KeyPairGenerator gen = KeyPairGenerator.getInstance(alg);
    gen.initialize(1024);
    // A fresh 1024-bit key pair of the same algorithm must fail rather than throw.
    assertFalse(got.verifyProtection(new PublicKey(gen.generateKeyPair().getPublic())));
  }

  /** A signed message verifies with the signer's key, not with another, for RSA and DSA. */
  @Test
  public void signatureVerifiesOnlyWithSignersKey() throws Exception
  {
    // RSA is tried with an explicit MD5 identifier, DSA with the key-derived default.
    checkSigned("RSA", AlgID.md5WithRSAEncryption);
    checkSigned("DSA", null);
  }

  /** Writes m, reads it back, checks the frame fields and that it writes the same bytes. */
  private static TCPMessage tcp(TCPMessage m) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    m.output(out);
    // inputInstance selects the subclass from the frame, so the class check confirms that
    // dispatch.
    TCPMessage got = TCPMessage.inputInstance(new ByteArrayInputStream(out.toByteArray()));
    assertSame(m.getClass(), got.getClass());
    assertSame(m.getVersion(), got.getVersion());
    assertSame(m.getType(), got.getType());
    assertEquals(m.hasFlag(CLOSE), got.hasFlag(CLOSE));
    ByteArrayOutputStream again = new ByteArrayOutputStream();
    got.output(again);
    // Writing the decoded frame must give identical bytes, so no field is lost or added.
    assertArrayEquals(out.toByteArray(), again.toByteArray());
    return got;
  }

  private static void checkTcp(TCPMessage.Version v) throws Exception
  {
    PKIMessage msg = pkiconf();
    byte[] der = Utils.toBytes(msg);
    PKIRequestTCPMsg req = new PKIRequestTCPMsg(v, msg);
    // The flag is set on the request only; the response checks that it stays clear.
    req.setFlag(CLOSE);
    assertTrue(req.hasFlag(CLOSE));
    // The PKIMessage carried in the frame must come back byte for byte.
    assertArrayEquals(der, Utils.toBytes(((PKIRequestTCPMsg) tcp(req)).getPKIMessage()));
    PKIResponseTCPMsg rep = (PKIResponseTCPMsg) tcp(new PKIResponseTCPMsg(v, msg));
    assertFalse(rep.hasFlag(CLOSE));
    assertArrayEquals(der, Utils.toBytes(rep.getPKIMessage()));

    // The poll reference, 77, must survive the frame and satisfy checkStatus.
    PollRequestTCPMsg pollReq = (PollRequestTCPMsg) tcp(new PollRequestTCPMsg(v, 77));
    assertEquals(77, pollReq.getPollRef());
    assertTrue(pollReq.checkStatus(77));
    PollResponseTCPMsg pollRep = (PollResponseTCPMsg) tcp(new PollResponseTCPMsg(v, 77, 60));
    assertEquals(77, pollRep.getPollRef());
    assertEquals(60, pollRep.getCheckBackTime());
    // a flag or text set after length is written; input clears the flags (issue 9 slips 6, 7)
    FinalTCPMsg fin = new FinalTCPMsg(v);
    // length() is called before the flag is set, so output must not reuse a stale frame size.
    fin.length();
    fin.setFlag(CLOSE);
    tcp(fin);
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    new FinalTCPMsg(v).output(plain);
    // Reading a flagless frame into an object whose flag is set must clear it.
    fin.input(new ByteArrayInputStream(plain.toByteArray()));
    assertFalse(fin.hasFlag(CLOSE));

    ErrorTCPMsg busy = new ErrorTCPMsg(v, ErrorTCPMsg.Code.GENERAL_SERVER_ERROR);
    // As with the flag, the text set after length() must still be written.
    busy.length();
    busy.setText("busy");
    // Covers an error built from a code, from a message type, from a raw int 9, and with text
    // added late.
    for (ErrorTCPMsg e : new ErrorTCPMsg[] {
           new ErrorTCPMsg(v, ErrorTCPMsg.Code.VERSION_NOT_SUPPORTED),
           new ErrorTCPMsg(v, TCPMessage.Type.POLL_REQ), new ErrorTCPMsg(v, 9), busy })
    {
      ErrorTCPMsg got = (ErrorTCPMsg) tcp(e);
      assertSame(e.getCode(), got.getCode());
      assertArrayEquals(e.getData(), got.getData());
      assertEquals(e.getText(), got.getText());
    }
  }

  /** Every TCP message type, with and without the flag, in both versions (CMP1999: issue 6, slip 4). */
  @Test
  public void tcpMessagesRoundTripInBothVersions() throws Exception
  {
    checkTcp(TCPMessage.Version.CMP2000);
    checkTcp(TCPMessage.Version.CMP1999);
  }

  /**
   * assertSame on the class rejects subclasses, so VersionException does not pass where
   * InvalidInputException is expected, although it extends it.
   */
  private static void refused(Class c, int... frame)
  {
    try
    {
      TCPMessage.inputInstance(in(frame));
      fail("accepted " + Arrays.toString(frame));
    }
    catch (IOException e)
    {
      assertSame(c, e.getClass());
    }
  }

  /** An unknown body tag, and TCP frames with a bad length, version, flag or type, are refused. */
  @Test
  public void unknownBodyTagAndBadTcpFramesAreRefused() throws Exception
  {
    try
    {
      // 0xB9 is a constructed context tag [25] with empty content, which no body type claims.
      PKIMessageBody.inputInstance(in(0xB9, 0)); // [25] { }
      fail("body [25]");
    }
    catch (ASN1FormatException expected)
    {
    }
    refused(InvalidInputException.class, 0, 0, 0, 1, 10, 0, 3);      // length below 2
    refused(InvalidInputException.class, 0, 0, 0, 2, 10, 0, 3);      // no room for flags and type
    // Four 0xFF bytes read as the big-endian int -1.
    refused(InvalidInputException.class, 0xFF, 0xFF, 0xFF, 0xFF, 10); // negative
    // 0x7FFFFFFF is Integer.MAX_VALUE, a positive length, so this refusal comes from the upper
    // bound and not from the sign.
    refused(InvalidInputException.class, 0x7F, 0xFF, 0xFF, 0xFF, 10); // over the maximum
    refused(VersionException.class, 0, 0, 0, 3, 2, 0, 3);            // version 2
    refused(InvalidInputException.class, 0, 0, 0, 4, 10, 2, 3, 0);   // unknown flag bit 1
    refused(InvalidInputException.class, 0, 0, 0, 3, 10, 0, 4);      // type 4 has no message
    refused(InvalidInputException.class, 0, 0, 0, 3, 10, 0, 7);      // type 7 is undefined
    try
    {
      // The type-specific constructor checks the frame's type byte itself instead of trusting the
      // caller.
      new PollRequestTCPMsg(in(0, 0, 0, 4, 10, 0, 3, 0)); // a finRep
      fail("finRep read as pollReq");
    }
    catch (InvalidInputException expected)
    {
    }
  }
}
