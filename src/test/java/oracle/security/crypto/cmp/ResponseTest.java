/*
 * Builds CMP response, confirmation, revocation, announcement, nested and general message bodies,
 * round-trips each through DER inside a PKIMessage from CA to EE, and checks the fields read back.
 * Several tests also exercise PKIStatusInfo and CertConfirm directly: their equality, duplicate
 * handling and lookups. Certificates, a CRL and an RSA private key are loaded from the test
 * classpath, and the two certificates are loaded once during class initialization. The body-level
 * roundTrip wraps the message-level one and also checks that the parsed body has the same class as
 * the one sent, so each test only checks the contents.
 */
package oracle.security.crypto.cmp;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeTypeAndValueList;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cert.X509Extension;
import oracle.security.crypto.cmp.PKIStatusInfo.Failure;
import oracle.security.crypto.cmp.PKIStatusInfo.Status;
import oracle.security.crypto.cmp.attribute.*;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.CipherException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** Jobs 8, 9, 11 to 18 through a PKIMessage round trip; issue 6 slips 1, 3, 5a, 5b; issue 9 slips 1, 2, 3, 5, 7. */
public class ResponseTest
{
  /**
   * CA is named by a distinguished name and EE by an RFC 822 name, so sender checks after parsing
   * cover two GeneralName forms.
   */
  private static final GeneralName CA = new GeneralName(new X500Principal("CN=CA, O=Example"));
  private static final GeneralName EE = new GeneralName(GeneralName.Type.RFC822_NAME, "ee@example.com");
  private static final BigInteger ONE = BigInteger.ONE, TWO = BigInteger.valueOf(2);
  private static final AlgorithmIdentifier AES =
    new AlgorithmIdentifier(new ASN1ObjectID(new int[] { 2, 16, 840, 1, 101, 3, 4, 1 }, 2));
  /**
   * The intended algorithm and value hint are null, so this value exercises the absent optional
   * fields. Tests compare only the symmetric algorithm, the encrypted key and the encrypted value.
   */
  private static final EncryptedValue ENC =
    new EncryptedValue(null, AES, new byte[] { 9, 9 }, AlgID.rsaEncryption, null, new byte[] { 1, 2, 3 });
  private static final ASN1ObjectID REASON = new ASN1ObjectID(new int[] { 2, 5, 29 }, 21);
  private static final byte[] KEY_COMPROMISE = { 0x0a, 0x01, 0x01 };
  /**
   * Two fixed instants in epoch milliseconds, with SINCE the smaller, so dates read back can be
   * compared with assertEquals.
   */
  private static final Date SINCE = new Date(1700000000000L), LATER = new Date(4102444800000L);

  private static final X509 RSA = cert("rsa.cer"), DSA = cert("dsa.cer");

  private static byte[] bytes(String name)
  {
    // IOException is rethrown unchecked so that cert() can run in the static initializer of RSA
    // and DSA.
    try (InputStream in = ResponseTest.class.getResourceAsStream("/" + name)) { return in.readAllBytes(); }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  private static X509 cert(String name)
  {
    try { return new X509(new UnsyncByteArrayInputStream(bytes(name))); }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  private static CRL crl() throws Exception
  {
    return new CRL(new UnsyncByteArrayInputStream(bytes("crl.der")));
  }

  private static PKIMessage roundTrip(PKIMessage msg) throws Exception
  {
    return new PKIMessage(new UnsyncByteArrayInputStream(Utils.toBytes(msg)));
  }

  /** Returns the body read back, checking its class. */
  private static PKIMessageBody roundTrip(PKIMessageBody body) throws Exception
  {
    // All body-level round trips use CA as sender and EE as recipient.
    PKIMessageBody back = roundTrip(new PKIMessage(CA, EE, body)).getBody();
    assertSame(body.getClass(), back.getClass());
    return back;
  }

  private static KeyPair rsaPair() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    return g.generateKeyPair();
  }

  private static Object at(Vector v, int i) { return v.elementAt(i); }

  @Test
  public void certResponsesCarryKeyPairAndCaPubs() throws Exception
  {
    PKIStatusInfo granted = new PKIStatusInfo(Status.GRANTED);
    PKIStatusInfo refused = new PKIStatusInfo(Status.REJECTION, "no", Failure.BAD_POP);
    // Each of the four certificate response types receives the same content: a granted response
    // with key pair and rspInfo, a refused response with neither, and two caPubs certificates.
    PKICertRepMessage[] bodies = { new InitializationResponse(), new CertificationResponse(),
                                   new KeyUpdateResponse(), new CrossCertResponse() };
    for (PKICertRepMessage body : bodies)
    {
      body.addCertResponse(new CertResponse(ONE, granted, new CertifiedKeyPair(RSA), new byte[] { 1, 2 }));
      body.addCertResponse(new CertResponse(TWO, refused));
      body.addCertificate(RSA);
      body.addCertificate(DSA);
      PKICertRepMessage back = (PKICertRepMessage) roundTrip(body);
      // caPubs comes back in the order the certificates were added.
      assertEquals(Arrays.asList(RSA, DSA), back.getCertificates());
      assertEquals(2, back.getCertResponses().size());
      CertResponse r1 = (CertResponse) at(back.getCertResponses(), 0);
      CertResponse r2 = (CertResponse) at(back.getCertResponses(), 1);
      assertEquals(ONE, r1.getCertReqID());
      assertEquals(granted, r1.getStatus());
      assertEquals(RSA, r1.getCertifiedKeyPair().getCertificate());
      assertArrayEquals(new byte[] { 1, 2 }, r1.getRspInfo());
      assertEquals(TWO, r2.getCertReqID());
      assertEquals(refused, r2.getStatus());
      // Optional fields omitted from the refused response read back as null.
      assertNull(r2.getCertifiedKeyPair());
      assertNull(r2.getRspInfo());
    }
    // without caPubs the first element is the response list
    PKICertRepMessage back = (PKICertRepMessage) roundTrip(new CertificationResponse(new CertResponse(ONE, granted)));
    // Absent caPubs reads back as null, not as an empty list.
    assertNull(back.getCertificates());
    assertEquals(ONE, ((CertResponse) at(back.getCertResponses(), 0)).getCertReqID());
  }

  @Test
  public void statusInfoKeepsTextsAndFailures() throws Exception
  {
    // full combines one status, two texts and three failures. The last two failures are added in
    // the order DUPLICATE_CERT_REQ, then BAD_TIME.
    PKIStatusInfo full = new PKIStatusInfo(Status.REJECTION, "bad request", Failure.BAD_ALG);
    full.addStatusText("second text");
    full.addFailures(new Failure[] { Failure.DUPLICATE_CERT_REQ, Failure.BAD_TIME });
    PKIStatusInfo[] sent = { new PKIStatusInfo(Status.GRANTED), new PKIStatusInfo(Status.WAITING, "later"),
                             new PKIStatusInfo(Status.WAITING, Failure.BAD_POP), full };
    PKIStatusInfo[] got = new PKIStatusInfo[sent.length];
    for (int i = 0; i < sent.length; i++)
    {
      // ErrorMessage is used as the carrier because it holds a single PKIStatusInfo.
      got[i] = ((ErrorMessage) roundTrip(new ErrorMessage(sent[i]))).getStatus();
      assertSame(sent[i].getStatus(), got[i].getStatus());
      assertEquals(sent[i].getStatusTexts(), got[i].getStatusTexts());
      assertArrayEquals(sent[i].getFailures(), got[i].getFailures());
    }
    // Compares every sent value with every received value in both directions. The check passes
    // only if equals holds exactly when i equals j, so the two WAITING entries, one with a text
    // and one with a failure, must compare unequal.
    for (int i = 0; i < sent.length; i++)
      for (int j = 0; j < sent.length; j++)
        assertEquals(i + "," + j, i == j, sent[i].equals(got[j]) && got[j].equals(sent[i]));
    assertEquals(Arrays.asList("bad request", "second text"), got[3].getStatusTexts());
    // The expected order puts BAD_TIME before DUPLICATE_CERT_REQ, the reverse of the order they
    // were added, so getFailures does not return failures in insertion order.
    assertArrayEquals(new Failure[] { Failure.BAD_ALG, Failure.BAD_TIME, Failure.DUPLICATE_CERT_REQ },
                      got[3].getFailures());
    assertTrue(got[3].hasFailure(Failure.DUPLICATE_CERT_REQ));
    assertFalse(got[3].hasFailure(Failure.BAD_POP));
    try
    {
      // failure bit 27, past the last code (issue 9 slip 3)
      new PKIStatusInfo(new UnsyncByteArrayInputStream(new byte[] { 0x30, 10, 2, 1, 2, 3, 5, 4, 0, 0, 0, 0x10 }));
      fail("unknown failure bit accepted");
    }
    catch (ASN1FormatException expected) { }
  }

  /** Issue 6 slip 5b. */
  @Test
  public void repeatedFailureLeavesNoHole() throws Exception
  {
    // BAD_POP is supplied three times and BAD_ALG twice, yet each is listed once. The toString
    // comparison after the round trip shows that the repeats left nothing extra in the encoding.
    PKIStatusInfo si = new PKIStatusInfo(Status.REJECTION, Failure.BAD_POP);
    si.addFailure(Failure.BAD_POP);
    si.addFailures(new Failure[] { Failure.BAD_ALG, Failure.BAD_POP, Failure.BAD_ALG });
    Failure[] both = { Failure.BAD_ALG, Failure.BAD_POP };
    assertArrayEquals(both, si.getFailures());
    PKIStatusInfo back = ((ErrorMessage) roundTrip(new ErrorMessage(si))).getStatus();
    assertArrayEquals(both, back.getFailures());
    assertEquals(si.toString(), back.toString());
  }

  @Test
  public void popChallengeIsAnsweredWithTheRequesterKey() throws Exception
  {
    KeyPair kp = rsaPair();
    PublicKey pub = new PublicKey(kp.getPublic());
    PrivateKey priv = new PrivateKey(kp.getPrivate());
    // The two integers differ greatly in size, so the encoding of both long and short challenge
    // values is checked.
    BigInteger r1 = new BigInteger("123456789012345678901234567890"), r2 = BigInteger.valueOf(0x80);
    // c2 is built in full only to obtain its witness and challenge values for the reduced entry
    // added below.
    Challenge c2 = new Challenge(AlgID.sha1, r2, EE, pub);
    POPChallenge pc = new POPChallenge(new Challenge(AlgID.sha1, r1, EE, pub));
    // the second challenge leaves out the owf and takes the first one's
    pc.addChallenge(new Challenge(null, c2.getWitness(), c2.getChallenge()));
    POPChallenge back = (POPChallenge) roundTrip(pc);
    assertEquals(2, back.getChallenges().size());
    Challenge b1 = (Challenge) at(back.getChallenges(), 0), b2 = (Challenge) at(back.getChallenges(), 1);
    assertEquals(AlgID.sha1, b1.getDigestAlgID());
    assertNull(b2.getDigestAlgID());
    // verify uses the private key with the sender name. The same challenge fails with CA, so the
    // sender name is part of the check.
    assertTrue(back.verify(0, EE, priv));
    assertTrue(back.verify(1, EE, priv));
    assertFalse(back.verify(0, CA, priv));

    // getRandomInt recovers each original integer with the private key. The round-tripped response
    // must list r1 and r2 in order.
    POPResponse rsp = new POPResponse(b1.getRandomInt(priv));
    rsp.addChallengeInt(b2.getRandomInt(priv));
    assertEquals(Arrays.asList(r1, r2), ((POPResponse) roundTrip(rsp)).getChallengeInts());
  }

  @Test
  public void popChallengeRefusesDuplicateWitnessAndWrongKey() throws Exception
  {
    PublicKey pub = new PublicKey(rsaPair().getPublic());
    POPChallenge pc = new POPChallenge(new Challenge(AlgID.sha1, BigInteger.TEN, EE, pub));
    try
    {
      // same integer for another sender: same witness
      pc.addChallenge(new Challenge(AlgID.sha1, BigInteger.TEN, CA, pub));
      // The rejected add leaves the challenge list unchanged, which the size of 1 after the round
      // trip confirms.
      fail("duplicate witness accepted");
    }
    catch (IllegalArgumentException expected) { }
    POPChallenge back = (POPChallenge) roundTrip(pc);
    assertEquals(1, back.getChallenges().size());
    // rsa.key is a PKCS#8 private key unrelated to pub. A wrong key may either return false or
    // throw CipherException, and the test accepts both.
    PrivateKey wrong = new PrivateKey(KeyFactory.getInstance("RSA")
      .generatePrivate(new PKCS8EncodedKeySpec(bytes("rsa.key"))));
    try
    {
      assertFalse(back.verify(0, EE, wrong));
    }
    catch (CipherException expected) { }
  }

  @Test
  public void certConfirmAndPkiConfReadBack() throws Exception
  {
    java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
    // The expected hashes are SHA-1 digests of the certificate file bytes. They are compared as
    // hex strings because a HashSet of byte arrays compares by identity.
    byte[] rsaHash = sha1.digest(bytes("rsa.cer")), dsaHash = sha1.digest(bytes("dsa.cer"));
    PKIStatusInfo refused = new PKIStatusInfo(Status.REJECTION, "wrong key", Failure.BAD_CERT_TEMPLATE);
    CertConfirm cc = new CertConfirm(RSA, ONE);
    cc.addCertificate(DSA, TWO, refused);
    CertConfirm back = (CertConfirm) roundTrip(cc);
    HashSet<String> hashes = new HashSet<String>();
    for (Object h : Collections.list(back.certHashes()))
      hashes.add(Utils.toHexString((byte[]) h));
    assertEquals(2, hashes.size());
    assertTrue(hashes.contains(Utils.toHexString(rsaHash)) && hashes.contains(Utils.toHexString(dsaHash)));
    assertEquals(new HashSet<Object>(Arrays.asList(ONE, TWO)), new HashSet<Object>(Collections.list(back.certReqIDs())));
    // RSA was added without a status and reads back as GRANTED. Lookups work by either hash or
    // request ID, and an unknown ID gives null.
    assertEquals(new PKIStatusInfo(Status.GRANTED), back.getStatusInfo(rsaHash));
    assertEquals(new PKIStatusInfo(Status.GRANTED), back.getStatusInfo(ONE));
    assertEquals(refused, back.getStatusInfo(dsaHash));
    assertEquals(refused, back.getStatusInfo(TWO));
    assertNull(back.getStatusInfo(BigInteger.TEN));
    // Confirmation carries no content; it only has to encode and parse without throwing.
    roundTrip(new Confirmation());
  }

  /** Issue 9 slips 1 and 2: a refused duplicate changes no lookup; an empty hash is not found. */
  @Test
  public void certConfirmRefusesDuplicatesUnchanged() throws Exception
  {
    byte[] rsaHash = java.security.MessageDigest.getInstance("SHA-1").digest(bytes("rsa.cer"));
    // Each add collides with the first entry: RSA repeats its hash under a new ID, and DSA repeats
    // ID ONE under a new hash. The lookups below show that neither rejected call left a partial
    // entry.
    CertConfirm cc = new CertConfirm(RSA, ONE);
    X509[] certs = { RSA, DSA };
    BigInteger[] ids = { TWO, ONE };
    for (int i = 0; i < certs.length; i++)
    {
      try
      {
        cc.addCertificate(certs[i], ids[i], new PKIStatusInfo(Status.REJECTION));
        fail("duplicate added");
      }
      catch (IllegalArgumentException expected) { }
    }
    assertEquals(new PKIStatusInfo(Status.GRANTED), cc.getStatusInfo(rsaHash));
    assertEquals(new PKIStatusInfo(Status.GRANTED), cc.getStatusInfo(ONE));
    assertEquals(1, Collections.list(cc.certHashes()).size());
    // A zero-length hash matches nothing and gives null rather than throwing.
    assertNull(cc.getStatusInfo(new byte[0]));
  }

  @Test
  public void revocationRequestAndResponseReadBack() throws Exception
  {
    CRL crl = crl();
    CertTemplate t = new CertTemplate();
    t.setIssuer(RSA.getIssuer());
    t.setSerialNumber(ONE);
    RevDetails rd = new RevDetails(t);
    // The first RevDetails carries issuer, serial ONE and one non-critical extension. The second,
    // added below, has only serial 5 and no extensions.
    rd.addExtension(new X509Extension(REASON, false, KEY_COMPROMISE));
    RevocationRequest rr = new RevocationRequest(rd);
    CertTemplate t5 = new CertTemplate();
    t5.setSerialNumber(BigInteger.valueOf(5));
    rr.addRevDetails(new RevDetails(t5));
    Vector got = ((RevocationRequest) roundTrip(rr)).getRevDetails();
    RevDetails d = (RevDetails) at(got, 0);
    assertEquals(RSA.getIssuer(), d.getCertTemplate().getIssuer());
    assertEquals(ONE, d.getCertTemplate().getSerialNumber());
    // Fields never set on the template, such as the subject, read back as null.
    assertNull(d.getCertTemplate().getSubject());
    assertFalse(d.getExtension(REASON).isCritical());
    assertArrayEquals(KEY_COMPROMISE, d.getExtension(REASON).getValue());
    assertEquals(BigInteger.valueOf(5), ((RevDetails) at(got, 1)).getCertTemplate().getSerialNumber());
    // A RevDetails sent without extensions reads back as null, not as an empty list.
    assertNull(((RevDetails) at(got, 1)).getExtensions());
    d.input(Utils.toStream((RevDetails) at(got, 1))); // input resets (issue 9 slip 7)
    // d had an extension from the earlier parse; it is gone after re-reading the second entry's
    // encoding.
    assertNull(d.getExtensions());

    PKICertID id1 = new PKICertID(new GeneralName(RSA.getIssuer()), ONE);
    PKICertID id5 = new PKICertID(new GeneralName(RSA.getIssuer()), BigInteger.valueOf(5));
    PKIStatusInfo ok = new PKIStatusInfo(Status.GRANTED);
    PKIStatusInfo bad = new PKIStatusInfo(Status.REJECTION, Failure.BAD_CERT_ID);
    RevocationResponse rp = new RevocationResponse(ok, id1);
    // Statuses and cert IDs are added in pairs, and the read-back lists keep both in the same
    // order.
    rp.addStatus(bad, id5);
    rp.addCRL(crl);
    RevocationResponse back = (RevocationResponse) roundTrip(rp);
    assertEquals(Arrays.asList(ok, bad), back.getStatus());
    assertEquals(Arrays.asList(id1, id5), back.getRevCertIDs());
    assertEquals(1, back.getCRLs().size());
    // The CRL re-encodes to exactly the bytes of the file it was parsed from.
    assertArrayEquals(bytes("crl.der"), Utils.toBytes((CRL) at(back.getCRLs(), 0)));
    // CRLs [1] without revCerts [0]
    rp = new RevocationResponse(ok);
    rp.addCRL(crl);
    // back already held two statuses and two IDs. After input it holds only ok and null IDs, so
    // input replaces earlier content instead of merging with it.
    back.input(Utils.toStream(rp.toASN1Object()));
    assertEquals(Arrays.asList(ok), back.getStatus());
    assertNull(back.getRevCertIDs());
    assertEquals(1, back.getCRLs().size());
  }

  @Test
  public void keyRecoveryResponseReadsBack() throws Exception
  {
    PKIStatusInfo ok = new PKIStatusInfo(Status.GRANTED);
    // The response carries a status and a new signing certificate. Two CA certs and two history
    // entries follow, one with an encrypted private key and one with a certificate only.
    KeyRecoveryResponse krp = new KeyRecoveryResponse(ok, RSA);
    krp.addCACert(RSA);
    krp.addCACert(DSA);
    krp.addCertifiedKeyPair(new CertifiedKeyPair(DSA, ENC));
    krp.addCertifiedKeyPair(new CertifiedKeyPair(RSA));
    KeyRecoveryResponse back = (KeyRecoveryResponse) roundTrip(krp);
    assertEquals(ok, back.getStatus());
    assertEquals(RSA, back.getNewSigCert());
    assertEquals(Arrays.asList(RSA, DSA), back.getCACerts());
    assertEquals(2, back.getKeyPairHistory().size());
    CertifiedKeyPair p0 = (CertifiedKeyPair) at(back.getKeyPairHistory(), 0);
    CertifiedKeyPair p1 = (CertifiedKeyPair) at(back.getKeyPairHistory(), 1);
    assertEquals(DSA, p0.getCertificate());
    assertEquals(AES, p0.getPrivateKey().getSymmAlg());
    assertArrayEquals(new byte[] { 9, 9 }, p0.getPrivateKey().getEncSymmKey());
    assertArrayEquals(ENC.getEncValue(), p0.getPrivateKey().getEncValue());
    assertEquals(RSA, p1.getCertificate());
    // A CertifiedKeyPair built from a certificate alone reads back with a null private key.
    assertNull(p1.getPrivateKey());
    // the history [2] alone
    krp = new KeyRecoveryResponse(ok);
    krp.addCertifiedKeyPair(new CertifiedKeyPair(RSA));
    back = (KeyRecoveryResponse) roundTrip(krp);
    assertNull(back.getNewSigCert());
    assertNull(back.getCACerts());
    assertEquals(RSA, ((CertifiedKeyPair) at(back.getKeyPairHistory(), 0)).getCertificate());
  }

  @Test
  public void announcementsReadBack() throws Exception
  {
    // DSA sits in the middle position, so a swap of any two of the three certificates would fail
    // one of the getters below.
    CAKeyUpdateAnn ck = (CAKeyUpdateAnn) roundTrip(new CAKeyUpdateAnn(RSA, DSA, RSA));
    assertEquals(RSA, ck.getOldWithNew());
    assertEquals(DSA, ck.getNewWithOld());
    assertEquals(RSA, ck.getNewWithNew());

    assertEquals(DSA, ((CertAnnouncement) roundTrip(new CertAnnouncement(DSA))).getCertificate());

    PKIStatusInfo warn = new PKIStatusInfo(Status.REVOCATION_WARNING);
    PKICertID id = new PKICertID(new GeneralName(RSA.getIssuer()), ONE);
    // Argument order is status, cert ID, revocation time, then bad-since date, as the getters
    // below confirm.
    RevAnnouncement ra = new RevAnnouncement(warn, id, LATER, SINCE);
    ra.addCRLDetail(new X509Extension(REASON, false, KEY_COMPROMISE));
    RevAnnouncement rb = (RevAnnouncement) roundTrip(ra);
    assertEquals(warn, rb.getStatus());
    assertEquals(id, rb.getCertID());
    assertEquals(LATER, rb.getWillBeRevokedAt());
    assertEquals(SINCE, rb.getBadSinceDate());
    assertArrayEquals(KEY_COMPROMISE, rb.getCRLDetails().getExtension(REASON).getValue());

    // crl() parses the file again on each call, so the announcement holds two separate CRL
    // objects.
    CRLAnnouncement ca = new CRLAnnouncement(crl());
    ca.addCRL(crl());
    Vector crls = ((CRLAnnouncement) roundTrip(ca)).getCRLs();
    assertEquals(2, crls.size());
    assertArrayEquals(bytes("crl.der"), Utils.toBytes((CRL) at(crls, 1)));
  }

  @Test
  public void nestedMessagesReadBack() throws Exception
  {
    // The inner messages run in opposite directions, so the sender read back identifies which
    // message is which.
    PKIMessage inner1 = new PKIMessage(EE, CA, new CertAnnouncement(RSA));
    PKIMessage inner2 = new PKIMessage(CA, EE, new Confirmation());
    NestedMessage nm = new NestedMessage(inner1);
    nm.addPKIMessage(inner2);
    Vector got = ((NestedMessage) roundTrip(nm)).getNestedMessage();
    assertEquals(2, got.size());
    PKIMessage g1 = (PKIMessage) at(got, 0), g2 = (PKIMessage) at(got, 1);
    assertEquals(EE, g1.getHeader().getSender());
    assertEquals(RSA, ((CertAnnouncement) g1.getBody()).getCertificate());
    assertEquals(CA, g2.getHeader().getSender());
    assertTrue(g2.getBody() instanceof Confirmation);
  }

  /** One of each info type with a value, in the order the genp test reads them. */
  private static GeneralResponse genp() throws Exception
  {
    SignKeyPairTypesInfo sign = new SignKeyPairTypesInfo(AlgID.rsaEncryption);
    sign.addAlgID(AlgID.dsa);
    UnsupportedOIDsInfo unsupported = new UnsupportedOIDsInfo(REASON);
    unsupported.addOID(AES.getOID());
    EncKeyPairTypesInfo enc = new EncKeyPairTypesInfo();
    enc.length(); // an algID added after length is written too (issue 9 slip 5)
    enc.addAlgID(AlgID.rsaEncryption);
    // Thirteen info types are listed in the order the index-based checks read them back: index 0
    // is CAProtEncCertInfo and index 12 is OrigPKIMessageInfo.
    InfoTypeAndValue[] infos = {
      new CAProtEncCertInfo(RSA), sign, enc,
      new PreferredSymmAlgInfo(AES), new CAKeyUpdateInfo(new CAKeyUpdateAnn(RSA, DSA, RSA)),
      new CurrentCRLInfo(crl()), unsupported, new KeyPairParamReqInfo(AlgID.dsa.getOID()),
      new KeyPairParamRepInfo(AlgID.dsa), new RevPassphraseInfo(ENC), new ImplicitConfirmInfo(),
      new ConfirmWaitTimeInfo(SINCE), new OrigPKIMessageInfo(new PKIMessage(EE, CA, new Confirmation())) };
    GeneralResponse genp = new GeneralResponse();
    for (InfoTypeAndValue i : infos)
      genp.addInfoTypeAndValue(i);
    return genp;
  }

  @Test
  public void generalMessagesCarryEveryInfoType() throws Exception
  {
    GeneralResponse genp = genp();
    PKIMessage msg = new PKIMessage(CA, EE, genp);
    msg.getHeader().addGeneralInfo(new ImplicitConfirmInfo());
    // This entry is added by OID and raw date, yet it reads back as ConfirmWaitTimeInfo below, so
    // header general info is mapped from OID to class when parsed.
    msg.getHeader().addGeneralInfo(CMP.id_it_ConfirmWaitTime, new ASN1Date(LATER));
    PKIMessage back = roundTrip(msg);

    Vector sent = genp.getInfoTypeAndValues(), got = ((GeneralResponse) back.getBody()).getInfoTypeAndValues();
    // Each received entry must have the sent class and type at the same index.
    assertEquals(sent.size(), got.size());
    for (int i = 0; i < sent.size(); i++)
    {
      assertSame(at(sent, i).getClass(), at(got, i).getClass());
      assertEquals(((InfoTypeAndValue) at(sent, i)).getType(), ((InfoTypeAndValue) at(got, i)).getType());
    }
    assertEquals(RSA, ((CAProtEncCertInfo) at(got, 0)).getCertificate());
    assertEquals(Arrays.asList(AlgID.rsaEncryption, AlgID.dsa), ((SignKeyPairTypesInfo) at(got, 1)).getAlgIDs());
    assertEquals(Arrays.asList(AlgID.rsaEncryption), ((EncKeyPairTypesInfo) at(got, 2)).getAlgIDs());
    assertEquals(AES, ((PreferredSymmAlgInfo) at(got, 3)).getAlgID());
    assertEquals(DSA, ((CAKeyUpdateInfo) at(got, 4)).getKeyUpdAnn().getNewWithOld());
    assertArrayEquals(bytes("crl.der"), Utils.toBytes(((CurrentCRLInfo) at(got, 5)).getCRL()));
    assertEquals(Arrays.asList(REASON, AES.getOID()), ((UnsupportedOIDsInfo) at(got, 6)).getOIDs());
    assertEquals(AlgID.dsa.getOID(), ((KeyPairParamReqInfo) at(got, 7)).getOID());
    assertEquals(AlgID.dsa, ((KeyPairParamRepInfo) at(got, 8)).getAlgID());
    assertArrayEquals(ENC.getEncValue(), ((RevPassphraseInfo) at(got, 9)).getEncValue().getEncValue());
    assertTrue(((ImplicitConfirmInfo) at(got, 10)).getValue() instanceof ASN1Null);
    assertEquals(SINCE, ((ConfirmWaitTimeInfo) at(got, 11)).getTime());
    // getPKIMessage returns a Vector of messages; the single sent message is element 0.
    PKIMessage orig = (PKIMessage) at(((OrigPKIMessageInfo) at(got, 12)).getPKIMessage(), 0);
    assertEquals(EE, orig.getHeader().getSender());
    assertTrue(orig.getBody() instanceof Confirmation);

    AttributeTypeAndValueList gi = back.getHeader().getGeneralInfo();
    assertEquals(2, gi.size());
    assertTrue(gi.elementAt(0) instanceof ImplicitConfirmInfo);
    assertEquals(LATER, ((ConfirmWaitTimeInfo) gi.elementAt(1)).getTime());

    // an algID added to a received list before any getter keeps the received ones (issue 15, find 4)
    EncKeyPairTypesInfo enc = (EncKeyPairTypesInfo) at(((GeneralResponse) roundTrip(genp)).getInfoTypeAndValues(), 2);
    enc.addAlgID(AlgID.dsa);
    // The GeneralResponse constructor takes the entry as its first info, read back at index 0.
    GeneralResponse again = (GeneralResponse) roundTrip(new GeneralResponse(enc));
    assertEquals(Arrays.asList(AlgID.rsaEncryption, AlgID.dsa),
                 ((EncKeyPairTypesInfo) at(again.getInfoTypeAndValues(), 0)).getAlgIDs());
  }

  /** Issue 6 slip 3: info types a genm sends without a value. */
  @Test
  public void infoRequestsWithoutValueReadBack() throws Exception
  {
    // Each info is made with its no-argument constructor, so it is sent with a type and no value.
    // Reading back must give a null value, null typed getters and the same toString.
    InfoTypeAndValue[] sent = { new CAKeyUpdateInfo(), new CAProtEncCertInfo(), new SignKeyPairTypesInfo(),
                                new EncKeyPairTypesInfo(), new PreferredSymmAlgInfo(), new CurrentCRLInfo() };
    GeneralMessage genm = new GeneralMessage(sent[0]);
    for (int i = 1; i < sent.length; i++)
      genm.addInfoTypeAndValue(sent[i]);
    Vector got = ((GeneralMessage) roundTrip(genm)).getInfoTypeAndValues();
    assertEquals(sent.length, got.size());
    for (int i = 0; i < sent.length; i++)
    {
      InfoTypeAndValue g = (InfoTypeAndValue) at(got, i);
      assertSame(sent[i].getClass(), g.getClass());
      assertNull(g.getValue());
      assertEquals(sent[i].toString(), g.toString());
    }
    assertNull(((CAKeyUpdateInfo) at(got, 0)).getKeyUpdAnn());
    assertNull(((CAProtEncCertInfo) at(got, 1)).getCertificate());
    assertNull(((SignKeyPairTypesInfo) at(got, 2)).getAlgIDs());
    assertNull(((EncKeyPairTypesInfo) at(got, 3)).getAlgIDs());
    assertNull(((PreferredSymmAlgInfo) at(got, 4)).getAlgID());
    assertNull(((CurrentCRLInfo) at(got, 5)).getCRL());
  }

  /** Issue 6 slip 5a: a received entry prints its value before any getter is called. */
  @Test
  public void receivedInfoValuesPrint() throws Exception
  {
    GeneralResponse genp = genp();
    Vector got = ((GeneralResponse) roundTrip(genp)).getInfoTypeAndValues();
    // Each received entry is compared by toString at the same index as the freshly built genp,
    // before any typed getter is called on it.
    for (int i = 0; i < got.size(); i++)
      assertEquals(at(genp.getInfoTypeAndValues(), i).toString(), at(got, i).toString());
  }

  @Test
  public void errorMessageReadsBack() throws Exception
  {
    PKIStatusInfo st = new PKIStatusInfo(Status.REJECTION, "busy", Failure.SYSTEM_UNAVAILABLE);
    // The error code and two details are optional parts of the error body. The second case below
    // drops the code and keeps one detail.
    ErrorMessage err = new ErrorMessage(st, BigInteger.valueOf(503));
    err.addErrorDetail("try again");
    err.addErrorDetail("later");
    ErrorMessage back = (ErrorMessage) roundTrip(err);
    assertEquals(st, back.getStatus());
    assertEquals(BigInteger.valueOf(503), back.getErrorCode());
    assertEquals(Arrays.asList("try again", "later"), back.getErrorDetails());
    // details without a code
    err = new ErrorMessage(st);
    err.addErrorDetail("x");
    back = (ErrorMessage) roundTrip(err);
    // Without a code the getter returns null, and the details are still parsed.
    assertNull(back.getErrorCode());
    assertEquals(Arrays.asList("x"), back.getErrorDetails());
  }
}
