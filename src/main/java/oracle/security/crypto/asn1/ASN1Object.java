package oracle.security.crypto.asn1;

import oracle.security.crypto.util.Streamable;

/**
 * An ASN.1 value that reads itself from a stream and writes its DER
 * encoding; length() is the number of encoded bytes.
 */
public interface ASN1Object extends Streamable
{
}
