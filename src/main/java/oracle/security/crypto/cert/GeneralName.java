package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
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

    private final int tag;
    private final String name;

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

  /**
   * Creates a directoryName.
   */
  public GeneralName( X500Principal name )
  {
    type = Type.DIRECTORY_NAME;
    encoding = tagged( 0xa4, name.getEncoded() );
  }

  /**
   * Creates an rfc822Name, dNSName or URI from its text, which must be ASCII (IA5String).
   */
  public GeneralName( Type type, String value )
  {
    if( type != Type.RFC822_NAME && type != Type.DNS_NAME && type != Type.URI )
      throw new IllegalArgumentException( "Cannot build a " + type + " from a string" );
    byte[] ia5 = new byte[value.length()];
    for( int i = 0; i < ia5.length; i++ )
    {
      char c = value.charAt( i );
      if( c > 0x7f )
        throw new IllegalArgumentException( "Not an IA5String: " + value );
      ia5[i] = (byte) c;
    }
    this.type = type;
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
    if( type == Type.DIRECTORY_NAME && other.type == Type.DIRECTORY_NAME )
      return principal().equals( other.principal() );
    return Arrays.equals( encoding, other.encoding );
  }

  /**
   * Consistent with equals.
   */
  public int hashCode()
  {
    return ( type == Type.DIRECTORY_NAME ) ? principal().hashCode()
                                           : Arrays.hashCode( encoding );
  }

  /**
   * Returns the name as plain text: the DN (RFC 2253) of a directoryName, the string of an
   * rfc822Name, dNSName or URI, the address of an iPAddress, the dotted OID of a registeredID,
   * and "type-id:hex value" or the hex contents for the other alternatives.
   */
  public String toString()
  {
    byte[] value = contents();
    try
    {
      if( type == Type.DIRECTORY_NAME )
        return principal().getName();
      if( type == Type.RFC822_NAME || type == Type.DNS_NAME || type == Type.URI )
        return new String( value, "ISO-8859-1" );
      if( type == Type.IP_ADDRESS && ( value.length == 4 || value.length == 16 ) )
        return InetAddress.getByAddress( value ).getHostAddress();
      if( type == Type.REGISTERED_ID )
        return new ASN1ObjectID( retagged( 0x06 ) ).toString();
      if( type == Type.OTHER_NAME )
      {
        ASN1SequenceInputStream in = new ASN1SequenceInputStream( retagged( 0x30 ) );
        ASN1ObjectID typeID = new ASN1ObjectID( in );
        return typeID + ":" + Utils.toHexString( DER.read( in ) );
      }
    }
    catch( IOException e )
    {
      // contents that do not parse are shown in hex
    }
    return Utils.toHexString( value );
  }

  /**
   * Reads a GeneralName of any alternative, keeping its encoding.
   */
  public void input( InputStream in ) throws IOException
  {
    byte[] der = DER.read( in );
    int tag = der[0] & 0x1f;
    if( ( der[0] & 0xc0 ) != 0x80 || tag >= Type.TYPES.length )
      throw new ASN1FormatException( "Not a GeneralName, identifier "
                                     + Integer.toHexString( der[0] & 0xff ) );
    // otherName, x400Address, directoryName and ediPartyName are constructed, the rest primitive
    boolean constructed = ( tag == 0 || tag == 3 || tag == 4 || tag == 5 );
    if( constructed != ( ( der[0] & 0x20 ) != 0 ) )
      throw new ASN1FormatException( "Wrong form for GeneralName tag " + tag );

    Type t = Type.TYPES[tag];
    byte[] value = contents( der );
    if( t == Type.DIRECTORY_NAME )
    {
      byte[] name = DER.read( new UnsyncByteArrayInputStream( value ) );
      if( name.length != value.length )
        throw new ASN1FormatException( "Trailing data after directoryName" );
      try
      {
        new X500Principal( name );
      }
      catch( IllegalArgumentException e )
      {
        throw new ASN1FormatException( "Bad directoryName: " + e.getMessage() );
      }
    }
    type = t;
    encoding = der;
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

  private byte[] contents()
  {
    return contents( encoding );
  }

  private static byte[] contents( byte[] der )
  {
    int off = DER.contentOffset( der );
    byte[] value = new byte[der.length - off];
    System.arraycopy( der, off, value, 0, value.length );
    return value;
  }

  private X500Principal principal()
  {
    return new X500Principal( contents() );
  }

  // the encoding with its identifier replaced by a universal one, to read an implicit tag
  private InputStream retagged( int identifier )
  {
    byte[] der = encoding.clone();
    der[0] = (byte) identifier;
    return new UnsyncByteArrayInputStream( der );
  }

  private static byte[] tagged( int identifier, byte[] value )
  {
    int n = 0;
    for( int len = value.length; len > 0; len >>>= 8 )
      n++;
    int head = ( value.length < 0x80 ) ? 2 : 2 + n;
    byte[] der = new byte[head + value.length];
    der[0] = (byte) identifier;
    if( value.length < 0x80 )
      der[1] = (byte) value.length;
    else
    {
      der[1] = (byte) ( 0x80 | n );
      for( int i = 0; i < n; i++ )
        der[head - 1 - i] = (byte) ( value.length >>> ( 8 * i ) );
    }
    System.arraycopy( value, 0, der, head, value.length );
    return der;
  }
}
