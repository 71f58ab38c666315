/*
 * Describes a sensor by category, type, URL, text, dimensions, buffer size, channels, named
 * properties and capability flags. Its constants are implicitly static and final; FLAG_1 to FLAG_8
 * each take a distinct single bit, so any mix can be combined with | and tested with &.
 */
package app.core;

public interface SensorInfo {
	
    public static int FLAG_1 = 1;
    public static int FLAG_2 = 2;
    public static int FLAG_4 = 4;
    public static int FLAG_8 = 8;
    /**
     * Only these three context strings pass SensorRegistry.findSensors; any other non-null value
     * throws there.
     */
    public static String CONTEXT_TYPE_AMBIENT = "ambient";
    public static String CONTEXT_TYPE_DEVICE = "device";
    public static String CONTEXT_TYPE_USER = "user";
    public static String PROP_LATITUDE = "latitude";
    public static String PROP_LOCATION = "location";
    public static String PROP_LONGITUDE = "longitude";
    public static String PROP_MAX_SAMPLING_RATE = "maxSamplingRate";
    public static String PROP_VENDOR = "vendor";
    public static String PROP_VERSION = "version";
    
	public abstract String getCategory();
	
	public abstract String[] getPropertyNames();
	
	public abstract Object getProperty(String s);
	
	public abstract String getSensorType();
	
	public abstract String getUrl();
	
	public abstract String getDescription();
	
	public abstract String getModel();
	
	public abstract int getDimensions();
	
	public abstract int getMaxBufferSize();
	
	public abstract SensorDescriptor[] getChannels();
	
	public abstract boolean supportsBatching();
	
	public abstract boolean isAvailable();
	
	public abstract boolean supportsContinuous();
	
}
