/*
 * Is the raVerified proof-of-possession choice, whose body is an ASN.1 NULL. inputInstance swaps
 * the implicit [0] tag for the NULL tag before calling the stream constructor, and the base class
 * puts the [0] tag back on output.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;

public class RAVerifiedPOP extends ProofOfPossession
{
  private static final ProofOfPossession.Type TYPE =
    ProofOfPossession.Type.RA_VERIFIED;

  // cache
  private transient ASN1Object contents;

  public RAVerifiedPOP()
  {
  }

  public RAVerifiedPOP( InputStream inStr ) throws IOException
  {
    input( inStr );
  }

  // oracle.security.crypto.cmp.ProofOfPossession
  public ProofOfPossession.Type getType()
  {
    return TYPE;
  }

  // oracle.security.crypto.cmp.ProofOfPossession
  public String toString()
  {
    return TYPE + " { null }";
  }

  // oracle.security.crypto.asn1.ASN1Object
  public void input( InputStream inStr ) throws IOException
  {
    // Clears the base and body caches, then keeps the parsed NULL as the body.
    update();
    // read a Null
    contents = new ASN1Null( inStr );
  }

  // oracle.security.crypto.cmp.ProofOfPossession
  ASN1Object toASN1Object()
  {
    // Builds a fresh NULL only when nothing was parsed or cached.
    if( contents == null )
    {
      contents = new ASN1Null();
    }

    return contents;
  }

  // oracle.security.crypto.cmp.ProofOfPossession

  void clearCache()
  {
    contents = null;
  }

}
