/*
 * Describes a sensor by name, data type, accuracy, details and ranges.
 */
package app.core;

public interface SensorDescriptor {

    /**
     * Distinct single bits, so they can be combined with OR.
     */
    static int FLAG_BIT1 = 0x1;
    static int FLAG_BIT2 = 0x2;
    static int FLAG_BIT4 = 0x4;

    String getName();

    int getDataType();

    float getAccuracy();

    Placeholder getDetails();

    int getRangeCount();

    Vector3[] getRanges();

}
