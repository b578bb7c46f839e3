/*
 * Pairs an HTTP method name with the Handle serving it; toString prints only the name.
 */
package text2barcode.service.internal;

public class HttpMethod {

    public final String type;
    public final Handle handle;

    public HttpMethod(String type, Handle handle) {
        this.type = type;
        this.handle = handle;
    }

    @Override
    public String toString() {
        return type;
    }

}
