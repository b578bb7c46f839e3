/*
 * Lazily created single holder of the template list and the one WatchFiles thread that polls it;
 * start and stop notify listeners first, then forward to the thread.
 */
package text2barcode.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import text2barcode.events.Events;
import text2barcode.model.T2bTemplate;

public class WatchFilesService {

    /**
     * Copy-on-write so other threads can change templates while the watcher iterates, without a
     * ConcurrentModificationException.
     */
    public final List<T2bTemplate> templates = new CopyOnWriteArrayList<>();
    public final WatchFiles watchFiles = new WatchFiles(templates);

    private WatchFilesService() {
    }

    private static WatchFilesService instance;
    public static WatchFilesService getInstance() {
        if (instance == null) {
            instance = new WatchFilesService();
        }
        return instance;
    }

    public void start() {
        Events.notifyServicesStarted(true);
        watchFiles.start();
    }

    public void stop() {
        Events.notifyServicesStoped(false);
        watchFiles.stop();
    }

    public boolean isRun() {
        return watchFiles.isRun();
    }

}
