/*
 * One-shot timeout: scheduleTimeout cancels any earlier Timer and starts a fresh one that runs a
 * new TimeoutTask after the delay. When it fires, the task cancels the current CarrierInfo
 * connection and marks it timed out and not connected.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTask extends TimerTask{
    private static Timer timer;

    public static void scheduleTimeout(long milliseconds){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimeoutTask(), milliseconds);
    }

    public static void stop(){
        timer.cancel();
    }

    @Override
    public void run(){
        CarrierInfo conn = CarrierInfo.getConnection();
        conn.cancel();
        conn.timedOut = true;
        conn.connected = false;
    }
}
