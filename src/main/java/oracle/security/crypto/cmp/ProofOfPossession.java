/*
 * Base for the four proof-of-possession choices, told apart by a context tag numbered 0 to 3.
 * inputInstance reads the first identifier octet, adjusts it and hands the stream to the matching
 * subclass. On output the subclass body from toASN1Object is tagged by getType: tags 0 and 1
 * replace the body's own tag, while tags 2 and 3 wrap it in a constructed tag. The tagged result
 * is cached in contents, and update clears this cache together with the subclass's.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.OutputGenerationException;
import oracle.security.crypto.util.StreamableOutputException;

public abstract class ProofOfPossession implements ASN1Object
{
  // cache
  private transient ASN1Object contents;

  /**
   * Each value equals the context tag number used on the wire.
   */
  public static class Type
  {
    public static final Type RA_VERIFIED = new Type( 0 );
    public static final Type SIGNATURE = new Type( 1 );
    public static final Type KEY_ENCIPHERMENT = new Type( 2 );
    public static final Type KEY_AGREEMENT = new Type( 3 );
    private int value;

    private Type( int value )
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch( value )
      {
      case 0:
        return "raVerified";
      case 1:
        return "signature";
      case 2:
        return "keyEncipherment";
      case 3:
        return "keyAgreement";
      default:
        return "tag" + value;
      }
    }
  }

  public abstract Type getType();

  public static ProofOfPossession inputInstance( InputStream inStr )
       throws IOException
  {
    // One octet of pushback lets the first identifier octet be replaced or restored before the
    // subclass reads it.
    PushbackInputStream bInStr = new PushbackInputStream( inStr );
    int id = bInStr.read();  // class and tag
    // Only the low five bits are kept, so class bits are ignored: 0xA1 gives tag 1, with the
    // constructed bit 0x20 set.
    int tag = id & 0x1F;
    ProofOfPossession pop;

    if( tag == 0 )  // Type.RA_VERIFIED
    {
      // replace the implicit tag with the NULL tag
      bInStr.unread( 0x05 );
      pop = new RAVerifiedPOP( bInStr );
    }
    else if( tag == 1 )  // Type.SIGNATURE
    {
      // replace the implicit tag with the SEQUENCE tag
      bInStr.unread( ( id & 0x20 ) + 0x10 );
      pop = new SignaturePOP( bInStr );
    }
    else if( tag == 2 )  // Type.KEY_ENCIPHERMENT
    {
      // push back the tag
      bInStr.unread( id );
      // The constructed stream consumes the [2] wrapper, the subclass reads the inner value, and
      // terminate finishes the wrapper.
      ASN1ConstructedInputStream conIn =
        new ASN1ConstructedInputStream( bInStr, 2 );
      pop = new KeyEnciphermentPOP( conIn );
      conIn.terminate();
    }
    else if( tag == 3 )  // Type.KEY_AGREEMENT
    {
      // push back the tag
      bInStr.unread( id );
      ASN1ConstructedInputStream conIn =
        new ASN1ConstructedInputStream( bInStr, 3 );
      pop = new KeyAgreementPOP( conIn );
      conIn.terminate();
    }
    else
      throw new ASN1FormatException( "Unexpected POP tag: " + tag );

    return pop;
  }

  // for use by implementors

  abstract ASN1Object toASN1Object();

  // clears contents

  abstract void clearCache();

  public void output( OutputStream outStr ) throws IOException
  {
    // Encoding errors surface as OutputGenerationException; length does not rewrap them.
    try {
      toASN1().output( outStr );
    }
    catch( StreamableOutputException e ) {
      throw new OutputGenerationException( e.toString() );
    }
  }

  public int length()
  {
    return toASN1().length();
  }

  void update()
  {
    // Clears both the tagged encoding here and the subclass body cache, so the next output
    // rebuilds both.
    contents = null;
    clearCache();
  }

  private ASN1Object toASN1()
  {
    if( contents == null )
    {
      int tag = getType().getValue();
      ASN1Object obj = toASN1Object();

      // For example SIGNATURE has value 1 and gets an implicit [1] over its body, while
      // KEY_ENCIPHERMENT with value 2 gets an explicit [2] wrapper.
      if( tag == 0 || tag == 1 )
      {
        contents = ASN1Utils.addImplicitTag( obj, tag );
      }
      else if( tag == 2 || tag == 3 )
      {
        contents = new ASN1GenericConstructed( obj, tag );
      }
      else
        throw new StreamableOutputException(
          "Unrecognized proof-of-possession tag: " + tag );
    }

    return contents;
  }

  /**
   * Names the two subsequent-message choices, with values 0 and 1 and the same string form as
   * Type.
   */
  public static class SubsequentMsg
  {
    public static final SubsequentMsg ENCR_CERT = new SubsequentMsg( 0 );
    public static final SubsequentMsg CHALLENGE_RESP = new SubsequentMsg( 1 );
    private int value;

    private SubsequentMsg( int value )
    {
      this.value = value;
    }

    int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch( value )
      {
      case 0:
        return "encrCert";
      case 1:
        return "challengeResp";
      default:
        return "tag" + value;
      }
    }
  }
}
