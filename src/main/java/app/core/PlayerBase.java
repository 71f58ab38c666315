/*
 * Player with state constants 1 to 3; every constructor and control method has an empty body and
 * isSupported always returns false. openResource passes the name to AppContext and ignores the
 * class argument.
 */
package app.core;

public class PlayerBase {
    
    public static final int STATE_REALIZED = 1;
    public static final int STATE_PREFETCHED = 2;
    public static final int STATE_STARTED = 3;
    
    public PlayerBase(int i, String str) {
    }
    
    public PlayerBase(int i, byte[] bs, int x, int y) {
    }
    
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }
    
    public static boolean isSupported() {
        return false;
    }
    
    public void setVolume(int i, int i_0_) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
