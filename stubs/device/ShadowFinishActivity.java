package device;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in, the system's part of Activity.finishActivity(requestCode): the request is
 * kept until the device finishes the activity started for that code.
 */
@Implements(Activity.class)
public class ShadowFinishActivity extends ShadowActivity {

    private static final List<Object[]> requests = new ArrayList<>();

    /**
     * Only records the request; Android's Activity.finishActivity asks the system to finish the
     * activity started with that request code.
     */
    @Implementation
    protected void finishActivity(int requestCode) {
        synchronized (requests) {
            requests.add(new Object[] {this, requestCode});
        }
    }

    /** @return the next request code the activity asked to finish, or null */
    public static Integer takeFinishRequest(Activity activity) {
        synchronized (requests) {
            // Requests come back oldest first, one per call.
            for (Object[] r : requests) {
                if (((ShadowFinishActivity) r[0]).realActivity == activity) {
                    requests.remove(r);
                    return (Integer) r[1];
                }
            }
        }
        return null;
    }
}
