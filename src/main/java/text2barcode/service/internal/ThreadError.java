/*
 * Exception carrying a title and a flag saying whether the service should stop, built either from
 * text or by wrapping another exception.
 */
package text2barcode.service.internal;

public class ThreadError extends Exception {

    public final String title;
    public final boolean stopService;

    public ThreadError(String title, String message, boolean stopService) {
        super(message);
        this.title = title;
        this.stopService = stopService;
    }

    public ThreadError(String title, String message) {
        this(title, message, false);
    }

    public ThreadError(Exception exception, boolean stopService) {
        super(exception.getMessage(), exception);
        // The title is the wrapped exception's canonical class name, e.g. java.io.IOException; for
        // an anonymous class that name is null.
        this.title = exception.getClass().getCanonicalName();
        this.stopService = stopService;
    }

    public ThreadError(Exception exception) {
        this(exception, false);
    }

    public ThreadError(String message) {
       this(new Exception(message));
    }

    /**
     * Returns an existing ThreadError as it is, keeping its stopService flag, and wraps anything
     * else with the flag false.
     */
    public static ThreadError of(Exception e) {

        if (e instanceof ThreadError) {
            return (ThreadError) e;
        }

        return new ThreadError(e);
    }
}
