/*
 * Keeps one listener hub per service event and posts each notification to the Swing event thread,
 * so listeners may update components directly. notify() returns at once, and the listeners run
 * later in registration order. Error, log and success notices are also added to T2bLog; log and
 * success notices go only there.
 */
package text2barcode.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import text2barcode.model.T2bLog;
import text2barcode.service.internal.ThreadError;

/**
 * Process-wide hub of the service events. Listeners are called on the Swing thread.
 */
public final class Events {

    public static final class Event<V> {
        private final V value;

        public Event(V value) {
            this.value = value;
        }

        public V getValue() {
            return value;
        }
    }

    public interface Listener<V> {
        void onEvent(Event<V> evt);
    }

    public static final class Hub<V> {
        /**
         * Copy-on-write lets listeners register from any thread while a delivery runs; each
         * delivery walks the listeners present when its loop starts on the Swing thread.
         */
        private final List<Listener<V>> listeners = new CopyOnWriteArrayList<>();

        public void register(Listener<V> listener) {
            listeners.add(listener);
        }

        public void notify(V value) {
            // All listeners of one notification share a single event object.
            Event<V> evt = new Event<>(value);
            SwingUtilities.invokeLater(() -> {
                for (Listener<V> listener : listeners) {
                    listener.onEvent(evt);
                }
            });
        }
    }

    private static final Hub<ThreadError> ERROR = new Hub<>();
    private static final Hub<Boolean> SERVICES_STARTED = new Hub<>();
    private static final Hub<Boolean> SERVICES_STOPED = new Hub<>();
    private static final Hub<Void> TEMPLATE_UPDATE = new Hub<>();

    private Events() {
    }

    public static void registerError(Listener<ThreadError> listener) {
        ERROR.register(listener);
    }

    public static void registerServicesStarted(Listener<Boolean> listener) {
        SERVICES_STARTED.register(listener);
    }

    public static void registerServicesStoped(Listener<Boolean> listener) {
        SERVICES_STOPED.register(listener);
    }

    public static void registerTemplateUpdate(Listener<Void> listener) {
        TEMPLATE_UPDATE.register(listener);
    }

    /** The error is also written to the log in red. */
    public static void notifyError(ThreadError error) {
        // The log line is "title: message" and is added at once on the calling thread, before the
        // listeners run.
        T2bLog.add(new T2bLog(error.title + ": " + error.getMessage(), T2bLog.Type.ERROR));
        ERROR.notify(error);
    }

    public static void notifyLog(String message) {
        T2bLog.add(new T2bLog(message, T2bLog.Type.INFO));
    }

    public static void notifySuccess(String message) {
        T2bLog.add(new T2bLog(message, T2bLog.Type.SUCCESS));
    }

    public static void notifyServicesStarted(boolean running) {
        SERVICES_STARTED.notify(running);
    }

    public static void notifyServicesStoped(boolean running) {
        SERVICES_STOPED.notify(running);
    }

    public static void notifyTemplateUpdate() {
        // This hub carries no value, so listeners get an event whose value is null.
        TEMPLATE_UPDATE.notify(null);
    }
}
