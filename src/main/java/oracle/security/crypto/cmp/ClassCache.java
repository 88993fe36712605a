/*
 * Provides one nullable static slot per CMP attribute class, grouped by the registration context
 * each attribute belongs to, together with the loader that CMP.OIDRegistrar uses to fill them. A
 * slot stays null until that registrar stores the loaded class in it.
 */
package oracle.security.crypto.cmp;

/**
 * Holds lazily loaded references to the attribute classes registered
 * by CMP.OIDRegistrar, so that each class is located only once.
 */
class ClassCache
{
    /* For attributes/registrationControl */
    static Class regTokenRegControlClass =
        null;
    static Class authenticatorRegControlClass =
        null;
    static Class pkiPubInfoRegControlClass =
        null;
    static Class pkiArchiveOptionRegControlClass =
        null;
    static Class oldCertIDRegControlClass =
        null;
    static Class protocolEncrKeyRegControlClass =
        null;

    /* For attributes/registrationInfo */
    static Class utf8PairsRegInfoClass = 
        null;
    static Class certRequestRegInfoClass =
        null;

    /* For attributes/infoTypeAndValue */
    static Class caProtEncCertInfoClass =
        null;
    static Class signKeyPairTypesInfoClass =
        null;
    static Class encKeyPairTypesInfoClass =
        null;
    static Class preferredSymmAlgInfoClass =
        null;
    static Class caKeyUpdateInfoClass =
        null;
    static Class currentCRLInfoClass =
        null;
    static Class unsupportedOIDsInfoClass =
        null;
    static Class keyPairParamReqInfoClass =
        null;
    static Class keyPairParamRepInfoClass =
        null;
    static Class revPassphraseInfoClass =
        null;
    static Class implicitConfirmInfoClass =
        null;
    static Class confirmWaitTimeInfoClass =
        null;
    static Class origPKIMessageInfoClass =
        null;

    /**
     * Loads and initializes the named class with Class.forName. It turns the checked
     * ClassNotFoundException into an unchecked NoClassDefFoundError carrying the same message.
     * That lets it be called inside the expressions of a static initializer, where a checked
     * exception cannot be thrown, and a missing class then fails the initialization of the caller.
     */
    static Class loadClass (String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
