package oracle.security.crypto.cert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1FormatException;

/**
 * Reads whole DER elements byte for byte, so that the classes of this package keep, and write
 * back, exactly the encoding they received.
 */
final class DER
{
  private DER()
  {
  }

  /**
   * Reads the next element from in (identifier, definite length and contents) and returns all
   * of its bytes. Reads nothing past the element.
   */
  static byte[] read( InputStream in ) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int b = next( in, out );
    if( ( b & 0x1f ) == 0x1f )
    {
      // high tag number form: base-128 digits, the last one without bit 8
      do
      {
        b = next( in, out );
      }
      while( ( b & 0x80 ) != 0 );
    }

    int len = next( in, out );
    if( len == 0x80 )
      throw new ASN1FormatException( "Indefinite length is not DER" );
    if( len > 0x80 )
    {
      int n = len & 0x7f;
      if( n > 4 )
        throw new ASN1FormatException( "Length too large" );
      len = 0;
      for( int i = 0; i < n; i++ )
        len = ( len << 8 ) | next( in, out );
      if( len < 0 )
        throw new ASN1FormatException( "Length too large" );
    }

    byte[] buf = new byte[Math.min( len, 4096 ) + 1];
    while( len > 0 )
    {
      int r = in.read( buf, 0, Math.min( len, buf.length ) );
      if( r < 0 )
        throw new ASN1FormatException( "Unexpected end of data" );
      out.write( buf, 0, r );
      len -= r;
    }
    return out.toByteArray();
  }

  /**
   * Returns the offset of the contents in der, which holds one whole element.
   */
  static int contentOffset( byte[] der )
  {
    int i = 1;
    if( ( der[0] & 0x1f ) == 0x1f )
    {
      while( ( der[i] & 0x80 ) != 0 )
        i++;
      i++;
    }
    int len = der[i++] & 0xff;
    return ( len > 0x80 ) ? i + ( len & 0x7f ) : i;
  }

  private static int next( InputStream in, ByteArrayOutputStream out )
    throws IOException
  {
    int b = in.read();
    if( b < 0 )
      throw new ASN1FormatException( "Unexpected end of data" );
    out.write( b );
    return b;
  }
}
