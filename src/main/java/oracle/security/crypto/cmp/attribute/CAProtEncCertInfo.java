/*
 * Carries an X.509 certificate as an info type and value. The certificate is encoded as its own
 * value and is parsed back lazily; an absent value decodes to null.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class CAProtEncCertInfo extends InfoTypeAndValue
{
   private static final ASN1ObjectID TYPE = CMP.id_it_CAProtEncCert;

   private X509 certificate;

   public CAProtEncCertInfo()
   {
      super(TYPE);
      // Starting as decoded keeps the getter from parsing before any value exists.
      decoded = true;
   }

   public CAProtEncCertInfo(X509 certificate)
   {
      this();
      this.certificate = certificate;
      // Forces encodeValue to write the new certificate.
      encoded = false;
   }

   public CAProtEncCertInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public X509 getCertificate()
   {
      decodeValue();
      return certificate;
   }

   public String toString()
   {
      return "CAProtEncCert { " + getCertificate() + " }";
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         setValue(certificate);

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         // A null value gives a null certificate instead of a parse error.
         if (getValue() != null)
         {
            try
            {
               certificate = new X509(Utils.toStream(getValue()));
            }
            catch (IOException e)
            {
               // Rethrown unchecked because getCertificate does not declare IOException.
               throw new StreamableInputException(e.toString());
            }
         }
         else
         {
            certificate = null;
         }

         decoded = true;
      }
   }
}
