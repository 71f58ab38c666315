/*
 * Connection that also reports the content type, encoding and length.
 */
package app.core;

public interface ContentInfo extends CloseableConnection {
    
    String getType();
    String getEncoding();
    long getLength();

}
