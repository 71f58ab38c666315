package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>CertificateError</code> carries a certificate
 * and a reason code.
 */
public class CertificateError extends IOException {

    /** Reason codes. */
    public final static byte REASON_1 = 0x01;
    
    /**
     * Reason codes run from 0x01 to 0x0E; getReason never returns any of them.
     */
    public final static byte REASON_2 = 0x02;
    
    public final static byte REASON_3 = 0x03;
    
    public final static byte REASON_4 = 0x04;
    
    public final static byte REASON_5 = 0x05;
    
    public final static byte REASON_6 = 0x06;
    
    public final static byte REASON_7 = 0x07;
    
    public final static byte REASON_8 = 0x08;
    
    public final static byte REASON_9 = 0x09;
    
    public final static byte REASON_10 = 0x0A;
    
    public final static byte REASON_11 = 0x0B;
    
    public final static byte REASON_12 = 0x0C;
    
    public final static byte REASON_13 = 0x0D;
    
    public final static byte REASON_14 = 0x0E;
    
    /**
     * Constructs a new <code>CertificateError</code>.
     * The arguments are not kept.
     *
     * @param cert_info the certificate associated with exception
     * @param reason the reason code along with the exception
     */
    public CertificateError(CertificateInfo cert_info, byte reason) {
    }

    /**
     * Constructs a new <code>CertificateError</code>.
     * The arguments are not kept.
     *
     * @param message the detail message
     * @param cert_info the certificate associated with exception
     * @param reason the reason code along with the exception
     */
    public CertificateError(String message, CertificateInfo cert_info, byte reason) {
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        // Every class here has this same helper; the Class argument is ignored and only the name
        // is passed on.
        return AppContext.getResourceAsStream(s);
    }

    /**
     * Returns the reason of exception.
     *
     * @return always 0, the reason is not kept
     */
    public byte getReason() { 
        // Callers cannot tell reasons apart.
        return 0;
    }

    /**
     * Returns the certificate info object associated with the exception.
     *
     * @return always <code>null</code>, the certificate is not kept
     */
    public CertificateInfo getCertificate() {
        return null;
    }

}
