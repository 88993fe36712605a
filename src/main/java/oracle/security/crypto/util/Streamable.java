package oracle.security.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that reads itself from and writes itself to a stream.
 */
public interface Streamable
{
  /** Reads the object from the stream. */
  void input(InputStream in) throws IOException;

  /** Writes the object to the stream. */
  void output(OutputStream out) throws IOException;

  /** Returns the number of bytes output writes. */
  int length();
}
