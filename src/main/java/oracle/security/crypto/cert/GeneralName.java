package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *      rfc822Name                      [1]     IA5String,
 *      dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *      directoryName                   [4]     Name,
 *      ediPartyName                    [5]     EDIPartyName,
 *      uniformResourceIdentifier       [6]     IA5String,
 *      iPAddress                       [7]     OCTET STRING,
 *      registeredID                    [8]     OBJECT IDENTIFIER }
 * </pre>
 * (RFC 5280, implicit tags; directoryName is explicit because Name is a CHOICE.) The encoding
 * read is kept and written back unchanged.
 */
public class GeneralName implements ASN1Object
{
  /**
   * The alternative of the CHOICE a name uses. The constants are the only instances, so they can
   * be compared with ==.
   */
  public static class Type
  {
    /** otherName [0]. */
    public static final Type OTHER_NAME = new Type( 0, "otherName" );
    /** rfc822Name [1], an e-mail address. */
    public static final Type RFC822_NAME = new Type( 1, "rfc822Name" );
    /** dNSName [2]. */
    public static final Type DNS_NAME = new Type( 2, "dNSName" );
    /** x400Address [3]. */
    public static final Type X400_ADDRESS = new Type( 3, "x400Address" );
    /** directoryName [4], an X.500 distinguished name. */
    public static final Type DIRECTORY_NAME = new Type( 4, "directoryName" );
    /** ediPartyName [5]. */
    public static final Type EDI_PARTY_NAME = new Type( 5, "ediPartyName" );
    /** uniformResourceIdentifier [6]. */
    public static final Type URI = new Type( 6, "uniformResourceIdentifier" );
    /** iPAddress [7]. */
    public static final Type IP_ADDRESS = new Type( 7, "iPAddress" );
    /** registeredID [8]. */
    public static final Type REGISTERED_ID = new Type( 8, "registeredID" );

    // indexed by context tag number
    private static final Type[] TYPES = { OTHER_NAME, RFC822_NAME, DNS_NAME, X400_ADDRESS,
      DIRECTORY_NAME, EDI_PARTY_NAME, URI, IP_ADDRESS, REGISTERED_ID };

    /**
     * The context tag number, also the index of this constant in TYPES.
     */
    private final int tag;
    private final String name;

    /**
     * Private, so the constants are the only instances and == comparison holds.
     */
    private Type( int tag, String name )
    {
      this.tag = tag;
      this.name = name;
    }

    /** Returns the ASN.1 name of the alternative, such as "dNSName". */
    public String toString()
    {
      return name;
    }
  }

  private Type type;
  // the whole element: context tag, length, contents
  private byte[] encoding;
  // the name of a directoryName, else null
  private X500Principal name;

  /**
   * Creates a directoryName.
   */
  public GeneralName( X500Principal name )
  {
    type = Type.DIRECTORY_NAME;
    // 0xa4 is context-specific (0x80), constructed (0x20), tag 4: an explicit tag around the
    // principal's DER Name.
    encoding = tagged( 0xa4, name.getEncoded() );
    this.name = name;
  }

  /**
   * Creates an rfc822Name, dNSName or URI from its text, which must be ASCII (IA5String).
   */
  public GeneralName( Type type, String value )
  {
    // Only the IA5String alternatives can be built from text.
    if( type != Type.RFC822_NAME && type != Type.DNS_NAME && type != Type.URI )
      throw new IllegalArgumentException( "Cannot build a " + type + " from a string" );
    byte[] ia5 = new byte[value.length()];
    for( int i = 0; i < ia5.length; i++ )
    {
      char c = value.charAt( i );
      // Characters above 0x7f are rejected, so each one fits one byte; "a.b" gives 0x61 0x2e 0x62.
      if( c > 0x7f )
        throw new IllegalArgumentException( "Not an IA5String: " + value );
      ia5[i] = (byte) c;
    }
    this.type = type;
    // 0x80 | tag is the primitive context identifier, 0x82 for a dNSName.
    encoding = tagged( 0x80 | type.tag, ia5 );
  }

  /**
   * Reads a GeneralName of any alternative.
   */
  public GeneralName( InputStream in ) throws IOException
  {
    input( in );
  }

  /**
   * Returns the alternative of this name, one of the Type constants.
   */
  public Type getType()
  {
    return type;
  }

  /**
   * Two names are equal when they encode the same; directoryNames are compared as distinguished
   * names (javax.security.auth.x500.X500Principal.equals).
   */
  public boolean equals( Object obj )
  {
    if( !( obj instanceof GeneralName ) )
      return false;
    GeneralName other = (GeneralName) obj;
    // Only when both are directoryNames are they compared as distinguished names; a directoryName
    // and another alternative fall through to bytes and differ by the first byte.
    if( name != null && other.name != null )
      return name.equals( other.name );
    return Arrays.equals( encoding, other.encoding );
  }

  /**
   * Consistent with equals.
   */
  public int hashCode()
  {
    // Directory names hash through the principal, so names equal under X500Principal.equals hash
    // alike.
    return ( name != null ) ? name.hashCode() : Arrays.hashCode( encoding );
  }

  /**
   * Returns the name as plain text: the DN (RFC 2253) of a directoryName, the string of an
   * rfc822Name, dNSName or URI, the address of an iPAddress, the dotted OID of a registeredID,
   * and "type-id:hex value" or the hex encoding for the other alternatives.
   */
  public String toString()
  {
    try
    {
      if( name != null )
        return name.getName();
      if( type == Type.RFC822_NAME || type == Type.DNS_NAME || type == Type.URI )
        return new String( ASN1OctetString.inputValue( retagged( 0x04 ) ), "ISO-8859-1" );
      // getByAddress takes 4 or 16 bytes; other lengths throw UnknownHostException, an
      // IOException, so the hex form is shown.
      if( type == Type.IP_ADDRESS )
        return InetAddress.getByAddress( ASN1OctetString.inputValue( retagged( 0x04 ) ) )
          .getHostAddress();
      if( type == Type.REGISTERED_ID )
        return new ASN1ObjectID( retagged( 0x06 ) ).toString();
      if( type == Type.OTHER_NAME )
      {
        // 0x30 keeps the constructed bit that otherName carries, reading it as a SEQUENCE of
        // type-id and value.
        ASN1SequenceInputStream in = new ASN1SequenceInputStream( retagged( 0x30 ) );
        ASN1ObjectID typeID = new ASN1ObjectID( in );
        return typeID + ":" + Utils.toHexString( ASN1Utils.inputEncoding( in ) );
      }
    }
    catch( IOException e )
    {
      // contents that do not parse are shown in hex
    }
    return Utils.toHexString( encoding );
  }

  /**
   * Reads a GeneralName of any alternative, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    byte[] der = ASN1Utils.inputEncoding( in );
    // The low five bits are the tag number; the high-tag form gives 31, which fails the range
    // check.
    int tag = der[0] & 0x1f;
    // Bits 0xc0 must be 10, the context-specific class.
    if( ( der[0] & 0xc0 ) != 0x80 || tag >= Type.TYPES.length )
      throw new ASN1FormatException( "Not a GeneralName, identifier "
                                     + Integer.toHexString( der[0] & 0xff ) );
    // otherName, x400Address, directoryName and ediPartyName are constructed, the rest primitive
    boolean constructed = ( tag == 0 || tag == 3 || tag == 4 || tag == 5 );
    // 0x20 is the constructed bit: 0xa4 passes for a directoryName, 0x82 for a dNSName, 0xa2
    // fails.
    if( constructed != ( ( der[0] & 0x20 ) != 0 ) )
      throw new ASN1FormatException( "Wrong form for GeneralName tag " + tag );

    X500Principal dn = null;
    if( Type.TYPES[tag] == Type.DIRECTORY_NAME )
    {
      // The explicit [4] wraps exactly one Name, parsed to check it and to compare by DN.
      ASN1ConstructedInputStream cin =
        new ASN1ConstructedInputStream( new UnsyncByteArrayInputStream( der ), 4 );
      try
      {
        dn = new X500Principal( ASN1Utils.inputEncoding( cin ) );
      }
      catch( IllegalArgumentException e )
      {
        throw new ASN1FormatException( "Bad directoryName: " + e.getMessage() );
      }
      cin.terminate();
    }
    // Fields change only after every check passed.
    type = Type.TYPES[tag];
    encoding = der;
    name = dn;
  }

  /**
   * Writes the name as read or built.
   */
  public void output( OutputStream out ) throws IOException
  {
    out.write( encoding );
  }

  /**
   * Returns the length of the encoding.
   */
  public int length()
  {
    return encoding.length;
  }

  // the encoding with its identifier replaced by a universal one, to read an implicit tag
  private InputStream retagged( int identifier )
  {
    // A copy, so the kept encoding keeps its context tag.
    byte[] der = encoding.clone();
    der[0] = (byte) identifier;
    return new UnsyncByteArrayInputStream( der );
  }

  // value under the given identifier: an OCTET STRING with its identifier replaced
  private static byte[] tagged( int identifier, byte[] value )
  {
    // Only the identifier byte changes; length and contents stay, so "a.b" encodes 04 03 ... and
    // becomes 82 03 ... under dNSName.
    byte[] der = Utils.toBytes( new ASN1OctetString( value ) );
    der[0] = (byte) identifier;
    return der;
  }
}
