/*
 * Carries an authenticator string as a UTF8String value. The string is decoded lazily on first
 * read, and encodeValue writes it only when the encoded flag is false.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cmp.CMP;

public class AuthenticatorRegControl extends RegistrationControl
{
   private static final ASN1ObjectID TYPE = CMP.id_regCtrl_authenticator;

   private String authenticator;

   public AuthenticatorRegControl()
   {
      // The value starts null until encodeValue or input() supplies one.
      super(TYPE, null);
   }

   public AuthenticatorRegControl(String authenticator)
   {
      this();
      this.authenticator = authenticator;
   }

   public AuthenticatorRegControl(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public String getAuthenticator()
   {
      decodeValue();
      return authenticator;
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         // 12 is the UTF8String tag
         setValue(new ASN1String(authenticator, 12));

         encoded = true;
         // Both flags are set because the field and the value now agree.
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         // Assumes the value is an ASN1String; any other type throws ClassCastException.
         authenticator = ((ASN1String)getValue()).getValue();
         decoded = true;
      }
   }
}
