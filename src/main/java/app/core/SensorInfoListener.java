/*
 * Callback told when a sensor is added or removed.
 */
package app.core;

public interface SensorInfoListener {
	
	public abstract void onSensorAdded(SensorInfo sensorinfo);
	
	public abstract void onSensorRemoved(SensorInfo sensorinfo);
	
}
