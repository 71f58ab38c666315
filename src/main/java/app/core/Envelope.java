/*
 * Message base type: an address that can be set, and a timestamp.
 */
package app.core;

import java.util.Date;

public interface Envelope {

    public abstract String getAddress();
    
    public abstract Date getTimestamp();
    
    public abstract void setAddress(String s);
}
