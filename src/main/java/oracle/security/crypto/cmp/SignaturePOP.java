/*
 * Proves possession of a signing key by wrapping a POPOSigningKey, which holds the signature, the
 * algorithm, and either a sender name or a password-based MAC over the public key. sign()
 * delegates to the wrapped key and then calls update(). The three verify() forms bind the
 * signature to different things: the certificate request, the sender name, or the password MAC.
 * The wrapped key is itself the encoding, so toASN1Object has nothing to build.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.InvalidMACException;
import oracle.security.crypto.core.PasswordBasedMAC;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.CryptoUtils;
import oracle.security.crypto.util.Utils;

//
// Proof of possession by signature
//

public class SignaturePOP extends ProofOfPossession
{
   private static final ProofOfPossession.Type TYPE = ProofOfPossession.Type.SIGNATURE;

   /**
    * Left null by the no-argument constructor until input() runs; every method except toString
    * dereferences it directly.
    */
   private POPOSigningKey poposk;
   private transient ASN1Object data;

   public SignaturePOP()
   {
   }

   public SignaturePOP(AlgorithmIdentifier signID)
   {
      poposk = new POPOSigningKey(signID);
   }

   public SignaturePOP(AlgorithmIdentifier signID, PublicKey verKey, GeneralName sender)
   {
      poposk = new POPOSigningKey(signID, verKey, sender);
   }

   public SignaturePOP(AlgorithmIdentifier signID, PublicKey verKey, byte[] password)
   throws AlgorithmIdentifierException
   {
      // Uses the default random source.
      this(signID, verKey, password, RandomBitsSource.getDefault());
   }

   public SignaturePOP(AlgorithmIdentifier signID, PublicKey verKey, byte[] password, RandomBitsSource random)
   throws AlgorithmIdentifierException
   {
      poposk = new POPOSigningKey(signID, verKey, password, random);
   }

   public SignaturePOP(InputStream in) throws IOException
   {
      input(in);
   }

   public ProofOfPossession.Type getType()
   {
      return TYPE;
   }

//
// Methods to sign POP
//

   public void sign(PrivateKey signKey, RandomBitsSource random)
   throws SignatureException
   {
      // A null random source is replaced by the default one; the same substitution happens in the
      // request-signing form below.
      poposk.sign(signKey, (random != null) ? random : RandomBitsSource.getDefault());
      // Drops the encoding cached with the old signature.
      update();
   }

   public void sign(CertRequest certReq, PrivateKey signKey, RandomBitsSource random)
   throws SignatureException
   {
      poposk.sign(certReq, signKey, (random != null) ? random : RandomBitsSource.getDefault());
      // Drops the encoding cached with the old signature.
      update();
   }

//
// Methods to verify POP
//

   public boolean verify(PublicKey verKey, CertRequest certReq)
   throws SignatureException
   {
      // The cert-request check is done entirely by POPOSigningKey.
      return poposk.verifySignature(verKey, certReq);
   }

   public boolean verify(PublicKey verKey, GeneralName sender)
   throws SignatureException
   {
      // The sender is compared first, and a mismatch returns false without checking the signature;
      // a null sender throws a NullPointerException.
      if (!sender.equals(poposk.getSenderName()))
      {
         return false;
      }

      return poposk.verifySignature(verKey);
   }

   public boolean verify(PublicKey verKey, byte[] password)
   throws SignatureException, InvalidMACException
   {
      try
      {
         // Recomputes the MAC from the stored MAC algorithm and the caller's password over the
         // encoded SubjectPublicKeyInfo of verKey. The result must equal the stored MAC bytes.
         byte[] check = new PasswordBasedMAC(poposk.getMacAlgID(), password).computeDigest(Utils.toBytes(CryptoUtils.subjectPublicKeyInfo(verKey)));
         if (!Utils.areEqual(check, poposk.getMacBytes()))
         {
            return false;
         }
      }
      catch (AlgorithmIdentifierException e)
      {
         // An unusable MAC algorithm is reported as an InvalidMACException, not as an
         // AlgorithmIdentifierException.
         throw new InvalidMACException(e.toString());
      }

      // The signature is checked only after the MAC has matched.
      return poposk.verifySignature(verKey);
   }

//
// Accessors
//

   public AlgorithmIdentifier getSignatureAlgID()
   {
      return poposk.getSignatureAlgID();
   }

   public byte[] getSignatureBytes()
   {
      return poposk.getSignatureBytes();
   }

   public GeneralName getSenderName()
   {
      return poposk.getSenderName();
   }

   public AlgorithmIdentifier getMacAlgID()
   {
      return poposk.getMacAlgID();
   }

   public byte[] getMacBytes()
   {
      return poposk.getMacBytes();
   }

   public PublicKey getPublicKey()
   {
      return poposk.getPublicKey();
   }

//
// Object methods
//

   public String toString()
   {
      // Only method that tolerates a null wrapped key.
      return TYPE + " " + ((poposk != null) ? poposk.toString() : "= null");
   }

//
// Streamable methods
//

   public void input(InputStream in) throws IOException
   {
      poposk = new POPOSigningKey(in);
      update();
      // Assigned after update(), so whatever update() does to the cache, data ends up as the
      // parsed key.
      data = poposk;
   }

   ASN1Object toASN1Object()
   {
      if (data == null)
      {
         // The wrapped key serves as the encoding as it stands.
         data = poposk;
      }
      return data;
   }

   void clearCache()
   {
      data = null;
   }
}
