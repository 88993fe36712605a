/*
 * Converts between the PublicKey wrapper and the DER SubjectPublicKeyInfo SEQUENCE. Output parses
 * the JDK key's encoded bytes; input reads the algorithm OID to choose an RSA or DSA KeyFactory,
 * which rebuilds the key from those same bytes.
 */
package oracle.security.crypto.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.PublicKey;

/**
 * Conversions between public keys and SubjectPublicKeyInfo.
 */
public final class CryptoUtils
{
  private CryptoUtils() { }

  /** Returns the SubjectPublicKeyInfo SEQUENCE of key. */
  public static ASN1Sequence subjectPublicKeyInfo(PublicKey key)
  {
    try
    {
      // The JDK public key's getEncoded form is already a SubjectPublicKeyInfo, so parsing it
      // needs no restructuring.
      return new ASN1Sequence(new UnsyncByteArrayInputStream(key.getKey().getEncoded()));
    }
    catch (IOException e)
    {
      // Wrapped unchecked because this method declares no IOException.
      throw new StreamableOutputException(e.toString());
    }
  }

  /** Returns the public key of a SubjectPublicKeyInfo SEQUENCE (RSA or DSA). */
  public static PublicKey inputSPKI(ASN1Sequence spki) throws IOException
  {
    // These DER bytes are parsed here for the OID and handed whole to the KeyFactory below.
    byte[] der = Utils.toBytes(spki);
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(der));
    // The outer stream enters SubjectPublicKeyInfo; the inner one enters its AlgorithmIdentifier,
    // whose first element is the OID.
    ASN1ObjectID oid = new ASN1ObjectID(new ASN1SequenceInputStream(seqIn));
    String alg;
    if (oid.equals(AlgID.rsaEncryption.getOID()))
      alg = "RSA";
    else if (oid.equals(AlgID.dsa.getOID()))
      alg = "DSA";
    else
      throw new InvalidInputException("Unsupported key algorithm " + oid);
    try
    {
      return new PublicKey(KeyFactory.getInstance(alg).generatePublic(
        new X509EncodedKeySpec(der)));
    }
    catch (GeneralSecurityException e)
    {
      // Key factory failures surface as an IOException subtype, matching the parse errors.
      throw new InvalidInputException(e.toString());
    }
  }
}
