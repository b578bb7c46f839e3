/*
 * Runs two timer tasks on one daemon thread, every five minutes each, the second starting two
 * seconds after the first.
 */
package text2barcode.shedule;

import java.util.Timer;

public final class Shedules {

    final Timer timer;

    public Shedules() {
        timer = new Timer("Text2 Barcode LD_Shedules", true);
    }

    public void scheduleTasks() {

        final long _5_MINUTE = 1000L * 60 * 5;

        timer.schedule(new LicenseTask(), 0, _5_MINUTE);
        timer.schedule(new AdvertisingTask(), 2000, _5_MINUTE);
    }

    public void cancel() {
        // After this the timer accepts no further tasks, so a later scheduleTasks call fails.
        timer.cancel();
    }
}
