package text2barcode.service.internal;

/**
 * A task that runs its run() on its own thread, started and stopped on demand. stop() interrupts
 * the thread, so run() ends at its next sleep or wait.
 */
public abstract class ThreadCore implements Runnable {

    private Thread thread;

    public abstract String getName();

    public synchronized void start() {
        if (isRun()) {
            return;
        }
        thread = new Thread(this, getName());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public synchronized boolean isRun() {
        return thread != null && thread.isAlive();
    }
}
