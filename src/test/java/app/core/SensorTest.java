package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void readsTheAccelerometerByListenerAndByRead() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        SensorInfo info = SensorRegistry.findSensors("acceleration", null)[0];
        SensorSession session = (SensorSession) Connector.open(info.getUrl());
        Sample[][] batch = new Sample[1][];
        // The listener is called with each batch of one sample per axis.
        session.start((source, samples, flag) -> batch[0] = samples, 1);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{1, 2, 9.5f}).build());
        // the legacy listener gets the values negated
        assertEquals(-9.5, batch[0][2].getValues()[0], 0.001);
        // read gives the same negated values; index 0 holds the first axis.
        assertEquals(-1, session.read(1)[0].getValues()[0], 0.001);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{3, 4, 5}).build());
        // read returns the latest event, so 4 comes from the second one.
        assertEquals(-4, session.read(1)[1].getValues()[0], 0.001);
        session.stop();
    }
}
