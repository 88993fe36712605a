/*
 * Carries one boolean option, stored as a BOOLEAN with its tag replaced by implicit context tag
 * [2]. encodeValue and decodeValue use the encoded and decoded flags shared with the base class,
 * so each conversion runs only when its flag is false. getArchive decodes lazily before returning
 * the flag.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import oracle.security.crypto.asn1.ASN1Boolean;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class ArchiveRemGenPrivKeyArchOpt extends PKIArchiveOptionRegControl
{
   private boolean archive;

   public ArchiveRemGenPrivKeyArchOpt()
   {
   }

   public ArchiveRemGenPrivKeyArchOpt(boolean archive)
   {
      this();
      this.archive = archive;
   }

   public ArchiveRemGenPrivKeyArchOpt(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public boolean getArchive()
   {
      decodeValue();
      return archive;
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         // For example, archive = true becomes a BOOLEAN carrying tag [2] instead of the universal
         // tag.
         setValue(ASN1Utils.addImplicitTag(new ASN1Boolean(archive), 2));

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         try
         {
            PushbackInputStream stream = new PushbackInputStream(Utils.toStream(getValue()));

            // Only the low five bits of the identifier byte hold the tag number. An identifier
            // byte of 0x82 gives 2. End of stream (-1) gives 31, which is rejected.
            int tag = stream.read();

            if ((tag & 0x1F) != 2)
            {
               throw new ASN1FormatException("Unexpected archiveRemGenPrivKey tag: " + (tag & 0x1F));
            }

            // replace the implicit tag with the universal BOOLEAN tag
            stream.unread(1);

            // Parsing starts from the byte that was pushed back.
            archive = ASN1Boolean.inputValue(stream);
         }
         catch (IOException e)
         {
            // Rethrown unchecked because getArchive does not declare IOException.
            throw new StreamableInputException(e.toString());
         }

         decoded = true;
      }
   }
}
