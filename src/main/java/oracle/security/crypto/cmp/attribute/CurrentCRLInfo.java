/*
 * Carries a certificate revocation list as an info type and value. The CRL is written directly as
 * the value and parsed back lazily; an absent value decodes to null. Flags shared with the base
 * class keep each conversion to one run per change.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class CurrentCRLInfo extends InfoTypeAndValue
{
   private static final ASN1ObjectID TYPE = CMP.id_it_CurrentCRL;

   private CRL crl;

   public CurrentCRLInfo()
   {
      super(TYPE);
      // Starting as decoded keeps the getter from parsing before any value exists.
      decoded = true;
   }

   public CurrentCRLInfo(CRL crl)
   {
      this();
      this.crl = crl;
      // Forces encodeValue to write the new CRL.
      encoded = false;
   }

   public CurrentCRLInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public CRL getCRL()
   {
      decodeValue();
      return crl;
   }

   public String toString()
   {
      return "CurrentCRL { " + getCRL() + " }";
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         setValue(crl);

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         // A null value gives a null CRL instead of a parse error.
         if (getValue() != null)
         {
            try
            {
               crl = new CRL(Utils.toStream(getValue()));
            }
            catch (IOException e)
            {
               // Rethrown unchecked because getCRL does not declare IOException.
               throw new StreamableInputException(e.toString());
            }
         }
         else
         {
            crl = null;
         }

         decoded = true;
      }
   }
}
