package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void opensAssetsByMidpPath() throws Exception {
        // The context must be set before any resource lookup.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        InputStream withSlash = GameCanvas.getResource(GameCanvas.class, "/mime");
        // Both forms must open the same asset, so the leading slash is optional.
        InputStream without = GameCanvas.getResource(GameCanvas.class, "mime");
        // the MIME table's first byte is its entry count
        assertEquals(2, withSlash.read());
        assertEquals(2, without.read());
        // A missing resource gives null rather than an exception.
        assertNull(GameCanvas.getResource(GameCanvas.class, "/no-such-file"));
    }
}
