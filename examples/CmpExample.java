/*
 * Runs one certificate request through a full round trip. A fresh RSA key pair supplies both the
 * template's public key and the key that signs the proof of possession. The request is wrapped in
 * a PKIMessage whose header gets password protection and a sender nonce before the protection is
 * computed. The message is then framed, written to memory, parsed back and checked, and every
 * check after decoding works on the parsed copy, so it exercises the encoding as well as the
 * cryptography.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.CertReqMsg;
import oracle.security.crypto.cmp.CertRequest;
import oracle.security.crypto.cmp.CertTemplate;
import oracle.security.crypto.cmp.InitializationRequest;
import oracle.security.crypto.cmp.PKIMessage;
import oracle.security.crypto.cmp.SignaturePOP;
import oracle.security.crypto.cmp.transport.PKIRequestTCPMsg;
import oracle.security.crypto.cmp.transport.TCPMessage;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;

/**
 * Builds an ir message with a signature POP, protects it with a password-based MAC, sends it
 * through a TCP frame in memory, reads it back and verifies the protection and the POP.
 */
public class CmpExample
{
  public static void main(String[] args) throws Exception
  {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    KeyPair kp = kpg.generateKeyPair();
    PublicKey publicKey = new PublicKey(kp.getPublic());
    X500Principal subject = new X500Principal("CN=Alice, O=Example");

    // the request: a template with subject and public key, signed by the private key as POP
    CertTemplate template = new CertTemplate();
    template.setSubject(subject);
    template.setPublicKey(publicKey);
    CertRequest certReq = new CertRequest(template, BigInteger.ONE);
    SignaturePOP pop = new SignaturePOP(AlgID.sha_1WithRSAEncryption);
    CertReqMsg crm = new CertReqMsg(certReq, pop, new PrivateKey(kp.getPrivate()));

    PKIMessage msg = new PKIMessage(new GeneralName(subject),
      new GeneralName(new X500Principal("CN=Example CA")), new InitializationRequest(crm));
    // Fixed to UTF-8 so that the sender and the verifier derive identical key bytes from the same
    // text.
    byte[] password = "shared secret".getBytes("UTF-8");
    msg.getHeader().setMessageProtection(password);
    msg.getHeader().generateSenderNonce();
    // In CMP the protection covers header and body, so the protection setting and the nonce have
    // to be in place before this call.
    msg.computeProtection();

    // over TCP, here into a byte stream and back
    ByteArrayOutputStream wire = new ByteArrayOutputStream();
    new PKIRequestTCPMsg(msg).output(wire);
    TCPMessage tcp = TCPMessage.inputInstance(new ByteArrayInputStream(wire.toByteArray()));
    // The cast assumes that the frame just read back is a request frame.
    PKIMessage received = ((PKIRequestTCPMsg) tcp).getPKIMessage();

    System.out.println("TCP message: " + tcp.getType() + ", " + wire.size() + " bytes");
    System.out.println("Decoded: " + received);
    System.out.println("Protection with the right password: "
      + received.verifyProtection(password));
    System.out.println("Protection with a wrong password: "
      + received.verifyProtection("wrong".getBytes("UTF-8")));

    InitializationRequest ir = (InitializationRequest) received.getBody();
    // Index 0 is the single request built above.
    CertReqMsg receivedCrm = (CertReqMsg) ir.getCertReqMessages().getCertReqMsgs().elementAt(0);
    CertRequest receivedReq = receivedCrm.getCertRequest();
    SignaturePOP receivedPop = (SignaturePOP) receivedCrm.getPOP();
    // The key comes from the decoded template rather than from kp, so this checks what a receiver
    // would actually see.
    System.out.println("POP verifies: " + receivedPop.verify(
      receivedReq.getCertTemplate().getPublicKey(), receivedReq));
  }
}
