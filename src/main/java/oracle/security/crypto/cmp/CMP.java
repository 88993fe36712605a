/*
 * Defines the object identifiers used by CMP registration controls, registration info and
 * InfoTypeAndValue entries. It registers each of them with the library's OIDManager so a decoder
 * can map an identifier, within a named context, to the attribute class that represents it.
 * Identifiers form a tree: each is built from its parent's value plus one number. Registration
 * happens in the static initializer of OIDRegistrar, which runs once, when that nested class is
 * first initialized. It relies on ClassCache to load each attribute class by name.
 */
package oracle.security.crypto.cmp;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.util.OIDManager;

public interface CMP
{
    /**
     * Root arc shared by the id_pkip and id_it subtrees. It is kept as an int array so both
     * subtrees can be built from it directly.
     */
    static final int[] id_pkix = {1, 3, 6, 1, 5, 5, 7};
    
    static final ASN1ObjectID id_pkip                           = new ASN1ObjectID(id_pkix, 5);
    
    /**
     * Registration control identifiers are children 1 through 7 of id_regCtrl, and registration
     * info identifiers are children 1 and 2 of id_regInfo.
     */
    static final ASN1ObjectID id_regCtrl                        = new ASN1ObjectID(id_pkip.getValue(), 1);
    static final ASN1ObjectID id_regCtrl_regToken               = new ASN1ObjectID(id_regCtrl.getValue(), 1);
    static final ASN1ObjectID id_regCtrl_authenticator          = new ASN1ObjectID(id_regCtrl.getValue(), 2);
    static final ASN1ObjectID id_regCtrl_pkiPublicationInfo     = new ASN1ObjectID(id_regCtrl.getValue(), 3);
    static final ASN1ObjectID id_regCtrl_pkiArchiveOptions      = new ASN1ObjectID(id_regCtrl.getValue(), 4);
    static final ASN1ObjectID id_regCtrl_olderCertID            = new ASN1ObjectID(id_regCtrl.getValue(), 5);
    static final ASN1ObjectID id_regCtrl_protocolEncrKey        = new ASN1ObjectID(id_regCtrl.getValue(), 6);
    static final ASN1ObjectID id_regCtrl_altCertTemplate        = new ASN1ObjectID(id_regCtrl.getValue(), 7);

    static final ASN1ObjectID id_regInfo                        = new ASN1ObjectID(id_pkip.getValue(), 2);
    static final ASN1ObjectID id_regInfo_asciiPairs             = new ASN1ObjectID(id_regInfo.getValue(), 1);
    /**
     * This is the same object as id_regInfo_asciiPairs, not a separate identifier. The
     * UTF8PairsRegInfo mapping made in OIDRegistrar is therefore keyed by that shared identifier,
     * and both names resolve to the one mapping.
     */
    static final ASN1ObjectID id_regInfo_utf8Pairs              = id_regInfo_asciiPairs;
    static final ASN1ObjectID id_regInfo_certReq                = new ASN1ObjectID(id_regInfo.getValue(), 2);
    
    /**
     * A static member class which converts certain object identifiers 
     * into Java class references.  Certain object identifiers are only 
     * allowed in certain contexts.  For example id_regCtrl_regToken 
     * can only be used as a registrationControl attribute and would be 
     * represented as a oracle.security.crypto.cmp.attribute.RegTokenRegControl 
     * object.
     */
    static class OIDRegistrar {
        static {
            // The new manager is built from the currently installed one. Mappings are added to
            // this local instance, and it becomes the global manager only at the end of the block.
            OIDManager manager = new OIDManager(OIDManager.getOIDManager());
            
            // Each class argument first checks its ClassCache field, loads the class by name only
            // when the field is still null, and stores the result, so a class already loaded is
            // reused. If a class cannot be found, loadClass throws NoClassDefFoundError. Being an
            // Error, it leaves this static block unwrapped, the initialization of OIDRegistrar
            // fails, and no manager is installed.
            manager.setMapping(id_regCtrl_regToken, "registrationControl", 
                (ClassCache.regTokenRegControlClass == null) ? (ClassCache.regTokenRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.RegTokenRegControl")) : ClassCache.regTokenRegControlClass);
            manager.setMapping(id_regCtrl_authenticator, "registrationControl", 
                (ClassCache.authenticatorRegControlClass == null) ? (ClassCache.authenticatorRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.AuthenticatorRegControl")) : ClassCache.authenticatorRegControlClass);
            manager.setMapping(id_regCtrl_pkiPublicationInfo, "registrationControl",
                (ClassCache.pkiPubInfoRegControlClass == null) ? (ClassCache.pkiPubInfoRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.PKIPubInfoRegControl")) : ClassCache.pkiPubInfoRegControlClass);
            manager.setMapping(id_regCtrl_pkiArchiveOptions, "registrationControl", 
                (ClassCache.pkiArchiveOptionRegControlClass == null) ? (ClassCache.pkiArchiveOptionRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.PKIArchiveOptionRegControl")) : ClassCache.pkiArchiveOptionRegControlClass);
            manager.setMapping(id_regCtrl_olderCertID,"registrationControl", 
                (ClassCache.oldCertIDRegControlClass == null) ? (ClassCache.oldCertIDRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.OldCertIDRegControl")) : ClassCache.oldCertIDRegControlClass);
            manager.setMapping(id_regCtrl_protocolEncrKey, "registrationControl", 
                (ClassCache.protocolEncrKeyRegControlClass == null) ? (ClassCache.protocolEncrKeyRegControlClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.ProtocolEncrKeyRegControl")) : ClassCache.protocolEncrKeyRegControlClass);
            
            // The context string differs per group of identifiers, so the same lookup keyed by a
            // different context finds no class for an identifier from another group.
            manager.setMapping(id_regInfo_utf8Pairs, "registrationInfo",
                (ClassCache.utf8PairsRegInfoClass == null) ? (ClassCache.utf8PairsRegInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.UTF8PairsRegInfo")) : ClassCache.utf8PairsRegInfoClass);
            manager.setMapping(id_regInfo_certReq, "registrationInfo",
                (ClassCache.certRequestRegInfoClass == null) ? (ClassCache.certRequestRegInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.CertRequestRegInfo")) : ClassCache.certRequestRegInfoClass);
            
            // These id_it fields are declared after this nested class, yet they are non-null here.
            // Reading a non-constant interface field first initializes CMP, and CMP's initializers
            // never refer back to OIDRegistrar, so all its fields are set before this block reads
            // them.
            manager.setMapping(id_it_CAProtEncCert, "infoTypeAndValue",
                (ClassCache.caProtEncCertInfoClass == null) ? (ClassCache.caProtEncCertInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.CAProtEncCertInfo")) : ClassCache.caProtEncCertInfoClass);
            manager.setMapping(id_it_SignKeyPairTypes, "infoTypeAndValue",
                (ClassCache.signKeyPairTypesInfoClass == null) ? (ClassCache.signKeyPairTypesInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.SignKeyPairTypesInfo")) : ClassCache.signKeyPairTypesInfoClass);
            manager.setMapping(id_it_EncKeyPairTypes, "infoTypeAndValue",
                (ClassCache.encKeyPairTypesInfoClass == null) ? (ClassCache.encKeyPairTypesInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.EncKeyPairTypesInfo")) : ClassCache.encKeyPairTypesInfoClass);
            manager.setMapping(id_it_PreferredSymmAlg, "infoTypeAndValue",
                (ClassCache.preferredSymmAlgInfoClass == null) ? (ClassCache.preferredSymmAlgInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.PreferredSymmAlgInfo")) : ClassCache.preferredSymmAlgInfoClass);
            manager.setMapping(id_it_CAKeyUpdateInfo, "infoTypeAndValue",
                (ClassCache.caKeyUpdateInfoClass == null) ? (ClassCache.caKeyUpdateInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.CAKeyUpdateInfo")) : ClassCache.caKeyUpdateInfoClass);
            manager.setMapping(id_it_CurrentCRL, "infoTypeAndValue",
                (ClassCache.currentCRLInfoClass == null) ? (ClassCache.currentCRLInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.CurrentCRLInfo")) : ClassCache.currentCRLInfoClass);
            manager.setMapping(id_it_UnsupportedOIDs, "infoTypeAndValue",
                (ClassCache.unsupportedOIDsInfoClass == null) ? (ClassCache.unsupportedOIDsInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.UnsupportedOIDsInfo")) : ClassCache.unsupportedOIDsInfoClass);
            manager.setMapping(id_it_KeyPairParamReq, "infoTypeAndValue",
                (ClassCache.keyPairParamReqInfoClass == null) ? (ClassCache.keyPairParamReqInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.KeyPairParamReqInfo")) : ClassCache.keyPairParamReqInfoClass);
            manager.setMapping(id_it_KeyPairParamRep, "infoTypeAndValue",
                (ClassCache.keyPairParamRepInfoClass == null) ? (ClassCache.keyPairParamRepInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.KeyPairParamRepInfo")) : ClassCache.keyPairParamRepInfoClass);
            manager.setMapping(id_it_RevPassphrase, "infoTypeAndValue",
                (ClassCache.revPassphraseInfoClass == null) ? (ClassCache.revPassphraseInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.RevPassphraseInfo")) : ClassCache.revPassphraseInfoClass);
            manager.setMapping(id_it_ImplicitConfirm, "infoTypeAndValue",
                (ClassCache.implicitConfirmInfoClass == null) ? (ClassCache.implicitConfirmInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.ImplicitConfirmInfo")) : ClassCache.implicitConfirmInfoClass);
            manager.setMapping(id_it_ConfirmWaitTime, "infoTypeAndValue",
                (ClassCache.confirmWaitTimeInfoClass == null) ? (ClassCache.confirmWaitTimeInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.ConfirmWaitTimeInfo")) : ClassCache.confirmWaitTimeInfoClass);
            manager.setMapping(id_it_OrigPKIMessage, "infoTypeAndValue",
                (ClassCache.origPKIMessageInfoClass == null) ? (ClassCache.origPKIMessageInfoClass = ClassCache.loadClass("oracle.security.crypto.cmp.attribute.OrigPKIMessageInfo")) : ClassCache.origPKIMessageInfoClass);
            
            // The manager is installed only after all 21 mappings above have been added to it.
            OIDManager.setOIDManager(manager);
        }
    }
    
    /**
     * The InfoTypeAndValue identifiers use the numbers 1 to 7 and 10 to 15 under id_it, and no
     * field here is defined for 8 or 9.
     */
    static final ASN1ObjectID id_it                             = new ASN1ObjectID(id_pkix, 4);
    static final ASN1ObjectID id_it_CAProtEncCert               = new ASN1ObjectID(id_it.getValue(), 1);
    static final ASN1ObjectID id_it_SignKeyPairTypes            = new ASN1ObjectID(id_it.getValue(), 2);
    static final ASN1ObjectID id_it_EncKeyPairTypes             = new ASN1ObjectID(id_it.getValue(), 3);
    static final ASN1ObjectID id_it_PreferredSymmAlg            = new ASN1ObjectID(id_it.getValue(), 4);
    static final ASN1ObjectID id_it_CAKeyUpdateInfo             = new ASN1ObjectID(id_it.getValue(), 5);
    static final ASN1ObjectID id_it_CurrentCRL                  = new ASN1ObjectID(id_it.getValue(), 6);
    static final ASN1ObjectID id_it_UnsupportedOIDs             = new ASN1ObjectID(id_it.getValue(), 7);
    static final ASN1ObjectID id_it_KeyPairParamReq             = new ASN1ObjectID(id_it.getValue(), 10);
    static final ASN1ObjectID id_it_KeyPairParamRep             = new ASN1ObjectID(id_it.getValue(), 11);
    static final ASN1ObjectID id_it_RevPassphrase               = new ASN1ObjectID(id_it.getValue(), 12);
    static final ASN1ObjectID id_it_ImplicitConfirm             = new ASN1ObjectID(id_it.getValue(), 13);
    static final ASN1ObjectID id_it_ConfirmWaitTime             = new ASN1ObjectID(id_it.getValue(), 14);
    static final ASN1ObjectID id_it_OrigPKIMessage              = new ASN1ObjectID(id_it.getValue(), 15);
}
