/*
 * Reports a secure session's certificates, subject and issuer names, and cipher suite.
 */
package app.core;

public interface SecurityInfo {

    public CertificateInfo getCertificates();

    public String getSubjectName();

    public String getIssuerName();

    public String getCipherSuite();

}
