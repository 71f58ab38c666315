/*
 * Connection exposing a count of headers and an int value per header index.
 */
package app.core;

public interface ResponseReader extends CloseableConnection {

    int getHeaderCount();

    int getHeader(int n);
    
}
