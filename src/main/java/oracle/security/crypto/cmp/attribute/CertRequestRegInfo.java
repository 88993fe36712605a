/*
 * Carries a certificate request as registration info. The request object is written directly as
 * the value, and decodeValue parses it back lazily through the CertRequest stream constructor. The
 * encoded and decoded flags from the base class make each conversion happen at most once per
 * change.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.cmp.CertRequest;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class CertRequestRegInfo extends RegistrationInfo
{
   private static final ASN1ObjectID TYPE = CMP.id_regInfo_certReq;

   private CertRequest certReq;

   public CertRequestRegInfo()
   {
      // Starts with a null value and does not set the decoded flag itself.
      super(TYPE, null);
   }

   public CertRequestRegInfo(CertRequest request)
   {
      this();
      this.certReq = request;
   }

   public CertRequestRegInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public CertRequest getCertRequest()
   {
      decodeValue();
      return certReq;
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         setValue(certReq);

         encoded = true;
         // The field and the value now agree, so no decoding is needed.
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         try
         {
            // Parses a new CertRequest from the stored value, replacing any previous one.
            certReq = new CertRequest(Utils.toStream(getValue()));
         }
         catch (IOException e)
         {
            // Rethrown unchecked because getCertRequest does not declare IOException.
            throw new StreamableInputException(e.toString());
         }

         decoded = true;
      }
   }
}
