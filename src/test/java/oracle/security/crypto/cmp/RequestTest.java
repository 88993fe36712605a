/*
 * Builds CMP certificate request bodies and their proof-of-possession and registration entries,
 * encodes each inside a PKIMessage from EE to CA, parses the DER back and checks what the parser
 * restores. Two RSA key pairs are generated once for the whole class. KP supplies the template key
 * and the signing key for every signature POP, and OTHER is the mismatching key in failure cases.
 * signedPOPs builds one request holding three signed POP forms, and three tests reuse it. The
 * msgs, msg and pop helpers cast down the read-back structure, so they throw ClassCastException if
 * the parser picks a different class.
 */
package oracle.security.crypto.cmp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Vector;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeTypeAndValueList;
import oracle.security.crypto.cert.CertificateRequest;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.attribute.*;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Utils;

/** Jobs 4, 5, 6, 7 and 10: the request bodies, their proofs of possession and controls. */
public class RequestTest
{
  /**
   * OTHER also serves as the key in the protocol encryption control, so that control's read-back
   * key can be told apart from the template key PUB.
   */
  private static final KeyPair KP = rsa(), OTHER = rsa();
  private static final PublicKey PUB = new PublicKey(KP.getPublic());
  private static final X500Principal SUBJ = new X500Principal("CN=Alice,O=Example");
  private static final GeneralName EE = dn("CN=EE"), CA = dn("CN=CA");
  private static final AlgorithmIdentifier ALG = AlgID.sha_1WithRSAEncryption;
  /**
   * Password bytes for the third signature POP form; the failure test checks that a different byte
   * string does not verify.
   */
  private static final byte[] PW = "raNonce".getBytes();

  /**
   * Checked exceptions are wrapped in RuntimeException because this runs in static field
   * initializers, which cannot throw checked exceptions.
   */
  private static KeyPair rsa()
  {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(1024);
      return g.generateKeyPair();
    }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  private static GeneralName dn(String name)
  {
    return new GeneralName(new X500Principal(name));
  }

  private static PrivateKey priv()
  {
    return new PrivateKey(KP.getPrivate());
  }

  private static CertRequest req(CertTemplate t, int id)
  {
    return new CertRequest(t, BigInteger.valueOf(id));
  }

  /**
   * Every assertion made after this call checks what survives DER encoding and parsing, not the
   * objects the test built.
   */
  private static PKIMessage roundTrip(PKIMessageBody body) throws Exception
  {
    byte[] der = Utils.toBytes(new PKIMessage(EE, CA, body));
    return new PKIMessage(new ByteArrayInputStream(der));
  }

  /** The CertReqMsgs of a read-back request body. */
  private static Vector msgs(PKIMessage m)
  {
    // The body must be one of the PKICertReqMessages request types; any other body fails here with
    // ClassCastException.
    return ((PKICertReqMessages) m.getBody()).getCertReqMessages().getCertReqMsgs();
  }

  private static CertReqMsg msg(Vector v, int i)
  {
    return (CertReqMsg) v.elementAt(i);
  }

  private static SignaturePOP pop(Vector v, int i)
  {
    return (SignaturePOP) msg(v, i).getPOP();
  }

  private static EncryptedValue encValue()
  {
    AlgorithmIdentifier aes = new AlgorithmIdentifier(
      new ASN1ObjectID(new int[] {2, 16, 840, 1, 101, 3, 4, 1}, 2));
    // Each of the six fields gets a distinct value, so assertEV would notice if two fields were
    // swapped. The intended algorithm and key algorithm are deliberately the same.
    return new EncryptedValue(AlgID.rsaEncryption, aes, new byte[] {1, 2}, AlgID.rsaEncryption,
                              new byte[] {3}, new byte[] {4, 5, 6});
  }

  /**
   * Compares all six fields one by one, with array fields compared by content.
   */
  private static void assertEV(EncryptedValue a, EncryptedValue b)
  {
    assertEquals(a.getIntendedAlg(), b.getIntendedAlg());
    assertEquals(a.getSymmAlg(), b.getSymmAlg());
    assertArrayEquals(a.getEncSymmKey(), b.getEncSymmKey());
    assertEquals(a.getKeyAlg(), b.getKeyAlg());
    assertArrayEquals(a.getValueHint(), b.getValueHint());
    assertArrayEquals(a.getEncValue(), b.getEncValue());
  }

  @Test
  public void requestBodiesRoundTrip() throws Exception
  {
    // Five request body types are tested. assertSame on class and type after the round trip shows
    // that the parser picks the concrete class from the encoded body.
    PKICertReqMessages[] bodies = {new InitializationRequest(), new CertificationRequest(),
      new KeyUpdateRequest(), new KeyRecoveryRequest(), new CrossCertRequest()};
    for (PKICertReqMessages b : bodies) {
      b.addCertReqMsg(new CertReqMsg(req(new CertTemplate(SUBJ, PUB), 7)));
      PKIMessage m = roundTrip(b);
      assertSame(b.getClass(), m.getBody().getClass());
      assertSame(b.getType(), m.getBody().getType());
      CertRequest cr = msg(msgs(m), 0).getCertRequest();
      assertEquals(7, cr.getCertReqID().intValue());
      assertEquals(SUBJ, cr.getCertTemplate().getSubject());
      // Compares the wrapped java.security keys rather than the PublicKey wrappers themselves.
      assertEquals(PUB.getKey(), cr.getCertTemplate().getPublicKey().getKey());
    }
  }

  /** The three forms of SignaturePOP in one ir, read back. */
  private static Vector signedPOPs() throws Exception
  {
    // Form 0: the POP carries no key and the template has both subject and key. Form 1: the POP
    // carries its own key and the sender name EE, and the template has no subject. Form 2: the POP
    // carries its own key and the password PW, and the template is empty. Each POP is signed with
    // priv() inside the constructor.
    InitializationRequest ir = new InitializationRequest();
    ir.addCertReqMsg(new CertReqMsg(req(new CertTemplate(SUBJ, PUB), 0), new SignaturePOP(ALG), priv()));
    ir.addCertReqMsg(new CertReqMsg(req(new CertTemplate(null, PUB), 1),
                                    new SignaturePOP(ALG, PUB, EE), priv()));
    ir.addCertReqMsg(new CertReqMsg(req(new CertTemplate(), 2),
                                    new SignaturePOP(ALG, PUB, PW), priv()));
    return msgs(roundTrip(ir));
  }

  @Test
  public void signaturePOPsVerify() throws Exception
  {
    Vector v = signedPOPs();
    // Form 0 is verified against the CertRequest of the same message. It takes its key from the
    // caller because the POP itself carries none, which is why getPublicKey is null.
    assertTrue(pop(v, 0).verify(PUB, msg(v, 0).getCertRequest()));
    assertNull(pop(v, 0).getPublicKey());
    assertEquals(EE, pop(v, 1).getSenderName());
    assertTrue(pop(v, 1).verify(pop(v, 1).getPublicKey(), EE));
    assertTrue(pop(v, 2).verify(pop(v, 2).getPublicKey(), PW));
    assertEquals(PUB.getKey(), pop(v, 2).getPublicKey().getKey());
    // assertSigPOPRules throws InvalidInputException on a rule violation, so this loop passes only
    // if all three read-back forms are accepted.
    for (int i = 0; i < 3; i++)
      msg(v, i).assertSigPOPRules();
  }

  @Test
  public void signaturePOPFailsWithWrongKeySenderOrPassword() throws Exception
  {
    Vector v = signedPOPs();
    PublicKey bad = new PublicKey(OTHER.getPublic());
    // Each negative case changes one input from a passing case. Here it is the key; on the next
    // line it is the request from message 1 instead of message 0, which shows the signature covers
    // the request contents.
    assertFalse(pop(v, 0).verify(bad, msg(v, 0).getCertRequest()));
    assertFalse(pop(v, 0).verify(PUB, msg(v, 1).getCertRequest()));
    assertFalse(pop(v, 1).verify(bad, EE));
    assertFalse(pop(v, 1).verify(PUB, CA));
    assertFalse(pop(v, 2).verify(bad, PW));
    assertFalse(pop(v, 2).verify(PUB, "wrong".getBytes()));
  }

  @Test
  public void sigPOPRulesRefuseWrongTemplates() throws Exception
  {
    Vector v = signedPOPs();
    // a POP with its own key, and a template with subject and key
    refused(new CertTemplate(SUBJ, PUB), new SignaturePOP(ALG, PUB, EE), pop(v, 1));
    // a POP without a key, and a template without a key
    refused(new CertTemplate(SUBJ, null), new SignaturePOP(ALG), pop(v, 0));
    // a POP without a key, and a template without a subject (issue 9 slip 4)
    refused(new CertTemplate(null, PUB), new SignaturePOP(ALG), pop(v, 0));
  }

  /**
   * Checks that a bad combination is rejected on both paths. An unsigned POP is rejected by the
   * constructor, and a POP already signed elsewhere gets past the constructor but is caught by the
   * later rule check.
   */
  private static void refused(CertTemplate t, SignaturePOP unsigned, SignaturePOP signed)
    throws Exception
  {
    try {
      new CertReqMsg(req(t, 0), unsigned, priv());
      // fail throws AssertionError, which the IllegalArgumentException catch below does not
      // swallow.
      fail("constructor accepted the POP");
    }
    catch (IllegalArgumentException expected) { }
    // an already signed POP is taken as is; assertSigPOPRules still refuses it
    try {
      new CertReqMsg(req(t, 0), signed, priv()).assertSigPOPRules();
      fail("assertSigPOPRules accepted the POP");
    }
    catch (InvalidInputException expected) { }
  }

  @Test
  public void otherPOPsRoundTrip() throws Exception
  {
    EncryptedValue ev = encValue();
    byte[] mac = {9, 8, 7};
    // Covers the non-signature POPs: RA-verified, key encipherment with an encrypted key or a
    // subsequent-message choice, and key agreement with an encrypted key, a subsequent message or
    // a DH MAC.
    ProofOfPossession[] pops = {new RAVerifiedPOP(), new KeyEnciphermentPOP(ev),
      new KeyEnciphermentPOP(ProofOfPossession.SubsequentMsg.CHALLENGE_RESP),
      new KeyAgreementPOP(ev), new KeyAgreementPOP(ProofOfPossession.SubsequentMsg.ENCR_CERT),
      new KeyAgreementPOP(mac)};
    InitializationRequest ir = new InitializationRequest();
    for (int i = 0; i < pops.length; i++)
      ir.addCertReqMsg(new CertReqMsg(req(new CertTemplate(SUBJ, PUB), i), pops[i]));
    Vector v = msgs(roundTrip(ir));
    assertEquals(pops.length, v.size());
    for (int i = 0; i < pops.length; i++) {
      assertSame(pops[i].getClass(), msg(v, i).getPOP().getClass());
      assertSame(pops[i].getType(), msg(v, i).getPOP().getType());
    }
    KeyEnciphermentPOP ke = (KeyEnciphermentPOP) msg(v, 1).getPOP();
    assertEV(ev, ke.getEncryptedKey());
    ke = (KeyEnciphermentPOP) msg(v, 2).getPOP();
    assertSame(ProofOfPossession.SubsequentMsg.CHALLENGE_RESP, ke.getSubsequentMsgType());
    // The CHALLENGE_RESP choice was encoded, so the getter for the encrypted-key alternative reads
    // back as null.
    assertNull(ke.getEncryptedKey());
    assertEV(ev, ((KeyAgreementPOP) msg(v, 3).getPOP()).getEncryptedKey());
    KeyAgreementPOP ka = (KeyAgreementPOP) msg(v, 4).getPOP();
    assertSame(ProofOfPossession.SubsequentMsg.ENCR_CERT, ka.getSubsequentMsgType());
    assertNull(ka.getDHMac());
    assertArrayEquals(mac, ((KeyAgreementPOP) msg(v, 5).getPOP()).getDHMac());
  }

  @Test
  public void regControlsAndInfoRoundTrip() throws Exception
  {
    EncryptedValue ev = encValue();
    GeneralName ldap = new GeneralName(GeneralName.Type.URI, "ldap://ldap.example.com");
    // Eight controls go on the CertRequest and two info entries go on the CertReqMsg; the later
    // index-by-index class checks rely on this order.
    CertRequest cr = req(new CertTemplate(SUBJ, PUB), 0);
    cr.addRegControl(new RegTokenRegControl("token"));
    cr.addRegControl(new AuthenticatorRegControl("auth"));
    cr.addRegControl(new PKIPubInfoRegControl(PKIPubInfoRegControl.Action.PLEASE_PUBLISH,
                                              PKIPubInfoRegControl.Method.LDAP, ldap));
    cr.addRegControl(new EncryptedPrivKeyArchOpt(ev));
    cr.addRegControl(new KeyGenParamsArchOpt(new byte[] {1, 2, 3}));
    cr.addRegControl(new ArchiveRemGenPrivKeyArchOpt(true));
    cr.addRegControl(new OldCertIDRegControl(CA, BigInteger.valueOf(5)));
    cr.addRegControl(new ProtocolEncrKeyRegControl(new PublicKey(OTHER.getPublic())));
    CertReqMsg crm = new CertReqMsg(cr, new RAVerifiedPOP());
    crm.addRegInfo(new UTF8PairsRegInfo("name", "value"));
    crm.addRegInfo(new CertRequestRegInfo(req(new CertTemplate(SUBJ, null), 3)));

    // The InitializationRequest constructor takes the message as its first entry; msg(..., 0)
    // reads it back.
    CertReqMsg got = msg(msgs(roundTrip(new InitializationRequest(crm))), 0);
    AttributeTypeAndValueList c = got.getCertRequest().getRegControls();
    AttributeTypeAndValueList r = got.getRegInfo();
    // added to a received value before any getter, the received entries stay (issue 15, find 10)
    ((UTF8PairsRegInfo) r.elementAt(0)).addPair("other", "x");
    ((PKIPubInfoRegControl) c.elementAt(2)).addPubInfo(PKIPubInfoRegControl.Method.WEB, null);
    // The pair and publication method added after receipt change values inside entries, so the
    // list sizes stay at eight and two.
    assertEquals(8, c.size());
    assertEquals(2, r.size());
    // The class at each index matches the sent list, so entry order is kept and each entry's OID
    // is mapped back to its own class.
    for (int i = 0; i < 8; i++)
      assertSame(cr.getRegControls().elementAt(i).getClass(), c.elementAt(i).getClass());
    for (int i = 0; i < 2; i++)
      assertSame(crm.getRegInfo().elementAt(i).getClass(), r.elementAt(i).getClass());

    assertEquals("token", ((RegTokenRegControl) c.elementAt(0)).getToken());
    assertEquals("auth", ((AuthenticatorRegControl) c.elementAt(1)).getAuthenticator());
    PKIPubInfoRegControl pub = (PKIPubInfoRegControl) c.elementAt(2);
    assertSame(PKIPubInfoRegControl.Action.PLEASE_PUBLISH, pub.getAction());
    // getPubLocations returns the locations for one method as a Vector; only the single LDAP
    // location was sent.
    assertEquals(ldap, pub.getPubLocations(PKIPubInfoRegControl.Method.LDAP).elementAt(0));
    assertEV(ev, ((EncryptedPrivKeyArchOpt) c.elementAt(3)).getEncryptedKey());
    assertArrayEquals(new byte[] {1, 2, 3}, ((KeyGenParamsArchOpt) c.elementAt(4)).getKeyGenParams());
    assertTrue(((ArchiveRemGenPrivKeyArchOpt) c.elementAt(5)).getArchive());
    OldCertIDRegControl old = (OldCertIDRegControl) c.elementAt(6);
    assertEquals(CA, old.getIssuer());
    assertEquals(BigInteger.valueOf(5), old.getSerialNo());
    assertEquals(OTHER.getPublic(),
                 ((ProtocolEncrKeyRegControl) c.elementAt(7)).getEncryptionKey().getKey());
    assertEquals("value", ((UTF8PairsRegInfo) r.elementAt(0)).getValue("name"));
    // Both the received pair "name" and the pair added after receipt are present, and so is the
    // WEB method checked on the next line.
    assertEquals("x", ((UTF8PairsRegInfo) r.elementAt(0)).getValue("other"));
    assertTrue(pub.hasPubMethod(PKIPubInfoRegControl.Method.WEB));
    CertRequest inner = ((CertRequestRegInfo) r.elementAt(1)).getCertRequest();
    assertEquals(3, inner.getCertReqID().intValue());
    assertEquals(SUBJ, inner.getCertTemplate().getSubject());
  }

  @Test
  public void p10crRoundTrip() throws Exception
  {
    // The PKCS#10 request is read from the test classpath and re-encoded, so der is this library's
    // own encoding. Comparing that with the round-tripped bytes checks byte-for-byte preservation.
    InputStream in = getClass().getResourceAsStream("/req.der");
    byte[] der = Utils.toBytes(new CertificateRequest(in));
    PKIMessageBody b = roundTrip(new PKCS10CertReq(
      new CertificateRequest(new ByteArrayInputStream(der)))).getBody();
    assertSame(PKIMessageBody.Type.PKCS10_CERT_REQUEST, b.getType());
    assertArrayEquals(der, Utils.toBytes(((PKCS10CertReq) b).getCertRequest()));
  }

  /** Issue 6 slip 3: a control or info built from its fields reads back before any output. */
  @Test
  public void builtFromFieldsReadsBeforeOutput()
  {
    // No encoding step comes between construction and these getters.
    assertEquals("x", new RegTokenRegControl("x").getToken());
    assertEquals(CA, new OldCertIDRegControl(CA, BigInteger.ONE).getIssuer());
    CertRequest cr = req(new CertTemplate(SUBJ, null), 4);
    // assertSame shows that the getter returns the very CertRequest passed in.
    assertSame(cr, new CertRequestRegInfo(cr).getCertRequest());
  }
}
