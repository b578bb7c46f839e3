/*
 * Keeps routes as a list of resources, one per exact URI, each holding the handlers for its HTTP
 * methods. add reuses the resource already registered for a path and appends the method to it.
 * Lookups scan in insertion order and return the first match, comparing URIs case-sensitively and
 * method names ignoring case.
 */
package text2barcode.service.internal;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {

    final List<Resource> resources = new ArrayList<>();

    public Resource get(String uri) {
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            if (resource.uri.equals(uri)) {
                return resource;
            }
        }
        return null;
    }

    public void addAll(List<Resource> resources) {
        this.resources.addAll(resources);
    }

    /**
     * Appends the other table's resources without merging, so a URI present in both is listed
     * twice and get returns the entry that was here first.
     */
    public void addAll(HttpRoutes routes) {
        addAll(routes.resources);
    }

    public Resource add(String method, String path, Handle handle) {
        Resource resource = get(path);
        if (resource == null) {
            resource = new Resource(path);
            resources.add(resource);
        }
        // Adding the same method twice keeps both entries, but getMethod returns the earlier one
        // every time.
        resource.methods.add(new HttpMethod(method, handle));
        return resource;
    }

    public <V> Resource add(String method, String path, Class<V> controller, String func) {
        // Wraps the class and method name in a Controller, which finds the method by reflection
        // each time the route is called.
        return add(method, path, new Controller(controller, func));
    }

    public static final class Resource {
        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<HttpMethod>());
        }

        public HttpMethod getMethod(String type) {
            for (int i = 0; i < methods.size(); i++) {
                HttpMethod method = methods.get(i);
                if (method.type.equalsIgnoreCase(type)) {
                    return method;
                }
            }
            return null;
        }
    }

}
