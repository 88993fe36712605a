package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;

/**
 * Abstract representation of a PKIMessage Body. Specific
 * body classes can be implemented by extending this
 * class.
 * <BR> The body is encoded as an explicitly tagged value whose
 * tag number is the message type. Thus, input reads the tagged
 * value from the stream, and output writes the body as a
 * tagged value.
 */
public abstract class PKIMessageBody implements ASN1Object
{
  /** 
   * Return an instance of the abstract PKIMessageBody,
   * constructed from the next bytes of the given source.
   */
  public static PKIMessageBody inputInstance(InputStream src) throws IOException
  {
    // The pushback stream lets the tag byte be peeked and then returned, so the constructed stream
    // below still sees the full tag.
    PushbackInputStream pbin = new PushbackInputStream(src);
    int firstByte = pbin.read();
    // If the stream is at its end, read gives -1; the low five bits of -1 are 31, which falls to
    // the default branch and throws.
    pbin.unread(firstByte);
    // Only the low five bits of the identifier byte are kept, so a tag number written in the
    // multi-byte long form would not be read correctly here; all types 0 to 24 fit in the short
    // form.
    int tag = firstByte & 0x1F;

    //
    // To process the input, read the first tag from the input
    // stream, then decide the actual type of the input
    // and construct the appropriate subclass.
    //
    ASN1ConstructedInputStream in =
      new ASN1ConstructedInputStream(pbin, tag);
    // Each case must keep the same number as the matching Type constant, since output writes
    // getType().getValue() as the tag and input must map it back to the same class.
    switch (tag)
    {
    case 0: return new InitializationRequest(in);
    case 1: return new InitializationResponse(in);
    case 2: return new CertificationRequest(in);
    case 3: return new CertificationResponse(in);
    case 4: return new PKCS10CertReq(in);
    case 5: return new POPChallenge(in);
    case 6: return new POPResponse(in);
    case 7: return new KeyUpdateRequest(in);
    case 8: return new KeyUpdateResponse(in);
    case 9: return new KeyRecoveryRequest(in);
    case 10: return new KeyRecoveryResponse(in);
    case 11: return new RevocationRequest(in);
    case 12: return new RevocationResponse(in);
    case 13: return new CrossCertRequest(in);
    case 14: return new CrossCertResponse(in);
    case 15: return new CAKeyUpdateAnn(in);
    case 16: return new CertAnnouncement(in);
    case 17: return new RevAnnouncement(in);
    case 18: return new CRLAnnouncement(in);
    case 19: return new Confirmation(in);
    case 20: return new NestedMessage(in);
    case 21: return new GeneralMessage(in);
    case 22: return new GeneralResponse(in);
    case 23: return new ErrorMessage(in);
    case 24: return new CertConfirm(in);
    default:
      // An unknown tag is a format error rather than a generic body, so new message types need a
      // case here as well as a Type constant.
      throw new ASN1FormatException("Unrecognized message body tag " + tag);
    }
  }

  /** Returns the Type of the Message */
  public abstract Type getType();

  /** Returns the untagged ASN1 representation of the body */
  abstract ASN1Object toASN1Object();

  /** Clears cached data held by the subclass */
  abstract void clearCache();

  /**
   * A class to represent a value for a PKIMessageBody Type -
   * There are a number of prespecified message types which
   * are captured by this class. Using equality or comparison
   * between getValue() of two PKIMessageBody.Type instances
   * is sufficient to determine if they are the same class,
   * although in most cases, instanceof should do.
   */
  public static class Type
  {
    /** ir */
    public static final Type INITIALIZATION_REQUEST = new Type(0);

    /** ip */
    public static final Type INITIALIZATION_RESPONSE = new Type(1);

    /** cr */
    public static final Type CERTIFICATION_REQUEST = new Type(2);

    /** cp */
    public static final Type CERTIFICATION_RESPONSE = new Type(3);

    /** p10cr */
    public static final Type PKCS10_CERT_REQUEST = new Type(4);

    /** popdecc */
    public static final Type POP_CHALLENGE = new Type(5);

    /** popdecr */
    public static final Type POP_RESPONSE = new Type(6);

    /** kur */
    public static final Type KEY_UPDATE_REQUEST = new Type(7);

    /** kup */
    public static final Type KEY_UPDATE_RESPONSE = new Type(8);

    /** krr */
    public static final Type KEY_RECOVERY_REQUEST = new Type(9);

    /** krp */
    public static final Type KEY_RECOVERY_RESPONSE = new Type(10);

    /** rr */
    public static final Type REVOCATION_REQUEST = new Type(11);

    /** rp */
    public static final Type REVOCATION_RESPONSE = new Type(12);

    /** ccr */
    public static final Type CROSS_CERT_REQUEST = new Type(13);

    /** ccp */
    public static final Type CROSS_CERT_RESPONSE = new Type(14);

    /** ckuann */
    public static final Type CA_KEY_UPDATE_ANNOUNCEMENT = new Type(15);

    /** cann */
    public static final Type CERTIFICATE_ANNOUNCEMENT = new Type(16);

    /** rann */
    public static final Type REVOCATION_ANNOUNCEMENT = new Type(17);

    /** crlann */
    public static final Type CRL_ANNOUNCEMENT = new Type(18);

    /** pkiconf */
    public static final Type CONFIRMATION = new Type(19);

    /** nested */
    public static final Type NESTED_MESSAGE = new Type(20);

    /** genm */
    public static final Type GENERAL_MESSAGE = new Type(21);

    /** genp */
    public static final Type GENERAL_RESPONSE = new Type(22);

    /** error */
    public static final Type ERROR_MESSAGE = new Type(23);

    /** certConf */
    public static final Type CERTIFICATE_CONFIRM = new Type(24);

    /** The Type Value */
    private int value;

    /**
     * A private constructor fixes the set of types to the constants below, so each Type is unique
     * per value and the values can be compared.
     */
    private Type(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch (value)
      {
      case 0: return "ir";
      case 1: return "ip";
      case 2: return "cr";
      case 3: return "cp";
      case 4: return "p10cr";
      case 5: return "popdecc";
      case 6: return "popdecr";
      case 7: return "kur";
      case 8: return "kup";
      case 9: return "krr";
      case 10: return "krp";
      case 11: return "rr";
      case 12: return "rp";
      case 13: return "ccr";
      case 14: return "ccp";
      case 15: return "ckuann";
      case 16: return "cann";
      case 17: return "rann";
      case 18: return "crlann";
      case 19: return "pkiconf";
      case 20: return "nested";
      case 21: return "genm";
      case 22: return "genp";
      case 23: return "error";
      case 24: return "certConf";
      // This fallback is reached only for a value outside 0 to 24, which the constants never use.
      default: return "tag" + value;
      }
    }
  }

  /**
   * The ASN1 representation - if undefined it is set to null
   */
  private transient ASN1Object contents;

  public void output(OutputStream dest) throws IOException
  {
    toASN1().output(dest);
  }

  public int length()
  {
    return toASN1().length();
  }

  /**
   * Called when a change is made to the field values
   */
  void update()
  {
    // Both the tagged wrapper and whatever the subclass caches are cleared, because the wrapper
    // embeds the subclass encoding.
    contents = null;
    clearCache();
  }

  private ASN1Object toASN1()
  {
    if (contents == null)
    {
      // The untagged body is wrapped in an explicit context tag equal to the message type; for
      // example, a certificate confirmation is wrapped in [24].
      contents = new ASN1GenericConstructed(toASN1Object(), getType().getValue());
    }
    return contents;
  }
}
