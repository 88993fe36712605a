package oracle.security.crypto.core;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * The id-PasswordBasedMac algorithm identifier of RFC 4210 with its
 * parameters,
 * <pre>
 * PBMParameter ::= SEQUENCE {
 *   salt            OCTET STRING,
 *   owf             AlgorithmIdentifier,
 *   iterationCount  INTEGER,
 *   mac             AlgorithmIdentifier }
 * </pre>
 */
public class PBMacAlgID extends AlgorithmIdentifier
{
  /** The salt */
  private byte[] salt;

  /** The one-way function */
  private AlgorithmIdentifier owf;

  /** The number of owf applications */
  private BigInteger iterationCount;

  /** The MAC algorithm */
  private AlgorithmIdentifier mac;

  /** Creates the identifier with the PBMParameter of the four values. */
  public PBMacAlgID(byte[] salt, AlgorithmIdentifier owf,
                    BigInteger iterationCount, AlgorithmIdentifier mac)
    throws AlgorithmIdentifierException
  {
    // The parameter sequence must exist before super() runs, so it is built by a static method
    // that also validates the four values.
    super(AlgID.PasswordBasedMac.getOID(),
          pbmParameter(salt, owf, iterationCount, mac));
    // Copied, so later changes to the caller's array affect neither the field nor the encoded
    // parameter, which gets its own copy.
    this.salt = salt.clone();
    this.owf = owf;
    this.iterationCount = iterationCount;
    this.mac = mac;
  }

  /** Reads the identifier, which must be id-PasswordBasedMac with a PBMParameter. */
  public PBMacAlgID(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads the identifier, which must be id-PasswordBasedMac with a PBMParameter. */
  public void input(InputStream in) throws IOException
  {
    // The generic read keeps the parameters as encoded; they are then decoded again below into the
    // typed fields.
    super.input(in);
    if (!getOID().equals(AlgID.PasswordBasedMac.getOID()))
      throw new ASN1FormatException("Not a PasswordBasedMac identifier: " + getOID());
    if (getParameters() == null)
      throw new ASN1FormatException("PasswordBasedMac identifier without parameters");

    ASN1SequenceInputStream pbm =
      new ASN1SequenceInputStream(Utils.toStream(getParameters()));
    // Fields are read in PBMParameter order: salt, owf, iterationCount, mac.
    salt = ASN1OctetString.inputValue(pbm);
    owf = new AlgorithmIdentifier(pbm);
    // Read without the positivity check that the constructor applies.
    iterationCount = ASN1Integer.inputValue(pbm);
    mac = new AlgorithmIdentifier(pbm);
    // Fails when the PBMParameter holds elements beyond the four.
    pbm.terminate();
  }

  /** Returns the salt. */
  byte[] getSalt()
  {
    // Returns the held array itself; callers in this package must not change it.
    return salt;
  }

  /** Returns the one-way function. */
  AlgorithmIdentifier getOWF()
  {
    return owf;
  }

  /** Returns the iteration count. */
  BigInteger getIterationCount()
  {
    return iterationCount;
  }

  /** Returns the MAC algorithm. */
  AlgorithmIdentifier getMAC()
  {
    return mac;
  }

  private static ASN1Sequence pbmParameter(byte[] salt, AlgorithmIdentifier owf,
                                           BigInteger iterationCount,
                                           AlgorithmIdentifier mac)
    throws AlgorithmIdentifierException
  {
    if (salt == null || owf == null || iterationCount == null || mac == null)
      throw new AlgorithmIdentifierException("Incomplete PBMParameter");
    // Zero or negative is rejected, e.g. a count of 0 would leave the key as password || salt with
    // no owf applied.
    if (iterationCount.signum() <= 0)
      throw new AlgorithmIdentifierException("Iteration count must be positive");

    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement(new ASN1OctetString(salt.clone()));
    seq.addElement(owf);
    seq.addElement(new ASN1Integer(iterationCount));
    seq.addElement(mac);
    return seq;
  }
}
