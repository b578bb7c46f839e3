package text2barcode.service.internal;

import java.lang.reflect.Method;

/**
 * Java controller used to control routing automatically.
 *
 * <p>An instance of the given class is created on the first request and
 * reused for all following requests.
 */
public class Controller<T> implements Handle {
    /** The {@link Class} to instantiate. */
    public final Class<T> classOf;

    /** The function name used to process the request. */
    public final String function;

    /** The cached instance of the {@link #classOf} object (may be null). */
    private Object instance;

    /**
     * Sole constructor. Creates a new Controller for the given class and function.
     *
     * @param classOf the {@link Class} to instantiate
     * @param function the name of the method that processes the request
     */
    public Controller(Class<T> classOf, String function) {
        this.classOf = classOf;
        this.function = function;
    }

    /**
     * Returns the cached instance of {@link #classOf}, creating it on first use.
     *
     * @return the cached {@link Class} instance
     * @throws IllegalAccessException   if {@link #classOf} is not a public class
     * @throws InstantiationException   if {@link #classOf} cannot be instantiated
     * @see Class#newInstance()
     */
    public Object getInstance() throws Exception {
        // There is no locking, so two simultaneous first requests can each create an instance, and
        // only the last is kept.
        if (instance == null) {
            instance = classOf.newInstance();
        }
        return instance;
    }

    @Override
    public ServerHttpResponse call(ClientHttpRequest request) throws Exception {
        // Looked up on every call. The target must be public, take exactly one ClientHttpRequest
        // and return a ServerHttpResponse. Its exceptions arrive wrapped in
        // InvocationTargetException.
        Method method = classOf.getMethod(function, ClientHttpRequest.class);
        return (ServerHttpResponse) method.invoke(getInstance(), request);
    }

} // Controller
