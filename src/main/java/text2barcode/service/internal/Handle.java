/*
 * Contract a route calls to turn a parsed request into a response.
 */
package text2barcode.service.internal;

public interface Handle {

    public ServerHttpResponse call(ClientHttpRequest request) throws Exception;

}
