package app.core;

/**
 * The <code>CertificateInfo</code> is a representation of
 * a certificate.
 */
public interface CertificateInfo {

    /**
     * Get the type of certificate in textual form.
     * @return certificate type
     */
    String getType();

    /**
     * Get the version of the certificate.
     * @return certificate version
     */
    String getVersion();

    /**
     * Get certificate subject in textual form.
     * @return certificate subject
     */
    String getSubject();

    /**
     * Get certificate issuer in textual form.
     * @return certificate issuer
     */
    String getIssuer();

    /**
     * Get certificate serial number in textual form.
     * @return certificate serial number
     */
    String getSerialNumber();

    /**
     * Get certificate signature algorithm name in textual form.
     * @return certificate signature algorithm
     */
    String getSigAlgName();

    /**
     * Get start date of certificate validity.
     * @return start date of certificate validity
     */
    long getNotBefore();

    /**
     * Get end date of certificate validity.
     * @return end date of certificate validity
     */
    long getNotAfter();

}
