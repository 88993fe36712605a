package oracle.security.crypto.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.Utils;

/**
 * An X.509 AlgorithmIdentifier: an algorithm OID with optional parameters,
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *   algorithm   OBJECT IDENTIFIER,
 *   parameters  ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 * Parameters read from a stream are kept as read, so a decoded identifier
 * re-encodes to the same bytes.
 */
public class AlgorithmIdentifier implements ASN1Object
{
  /** The algorithm */
  private ASN1ObjectID oid;

  /** The parameters, null when absent */
  private ASN1Object parameters;

  /** Creates an empty identifier, to be filled by input. */
  protected AlgorithmIdentifier()
  {
  }

  /** Creates the identifier of an algorithm without parameters. */
  public AlgorithmIdentifier(ASN1ObjectID oid)
  {
    this(oid, null);
  }

  /** Creates the identifier of an algorithm with parameters (null for none). */
  public AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object parameters)
  {
    this.oid = oid;
    this.parameters = parameters;
  }

  /** Reads an AlgorithmIdentifier from the stream. */
  public AlgorithmIdentifier(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the algorithm OID. */
  public ASN1ObjectID getOID()
  {
    return oid;
  }

  /** Returns the parameters, or null when they are absent. */
  public ASN1Object getParameters()
  {
    return parameters;
  }

  /** Reads an AlgorithmIdentifier SEQUENCE. */
  public void input(InputStream in) throws IOException
  {
    // Fields are read into locals and assigned only after terminate(), so a failed read leaves
    // this object unchanged.
    ASN1SequenceInputStream seqIn = new ASN1SequenceInputStream(in);
    ASN1ObjectID newOID = new ASN1ObjectID(seqIn);
    ASN1Object newParameters = null;
    if (seqIn.hasMoreData())
    {
      // The single element after the OID is kept whole, whatever its type, so it re-encodes to the
      // bytes read.
      newParameters = ASN1Utils.inputASN1Object(seqIn);
    }
    seqIn.terminate();
    oid = newOID;
    parameters = newParameters;
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    toASN1Sequence().output(out);
  }

  /** Returns the encoded length. */
  public int length()
  {
    return toASN1Sequence().length();
  }

  /** Two identifiers are equal when OID and encoded parameters are equal. */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof AlgorithmIdentifier))
      return false;
    AlgorithmIdentifier other = (AlgorithmIdentifier) o;
    if (oid == null ? other.oid != null : !oid.equals(other.oid))
      return false;
    // Absent parameters equal only absent parameters. An explicit NULL counts as present.
    if (parameters == null || other.parameters == null)
      return parameters == other.parameters;
    // Parameters are compared by their encodings, since they may be of any ASN.1 type.
    return Utils.areEqual(Utils.toBytes(parameters),
                          Utils.toBytes(other.parameters));
  }

  /** Returns a hash of the OID. */
  public int hashCode()
  {
    // Uses only the OID, which is enough: identifiers equal under equals() always have equal OIDs.
    return (oid == null) ? 0 : oid.hashCode();
  }

  /** Returns the OID in dotted form, followed by the parameters if any. */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("AlgorithmIdentifier { ");
    buf.append(oid);
    if (parameters instanceof ASN1Null)
    {
      buf.append(", NULL");
    }
    else if (parameters != null)
    {
      buf.append(", ").append(Utils.toHexString(Utils.toBytes(parameters)));
    }
    return buf.append(" }").toString();
  }

  /**
   * Built anew on every call, so output() and length() each rebuild it.
   */
  private ASN1Sequence toASN1Sequence()
  {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement(oid);
    if (parameters != null)
    {
      seq.addElement(parameters);
    }
    return seq;
  }
}
