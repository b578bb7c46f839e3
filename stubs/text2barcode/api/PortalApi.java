/*
 * Stand-in for the licence portal client. The portal is not part of this program, so this
 * stand-in refuses every request: demos, activations and validations all answer with an error.
 */
package text2barcode.api;

import java.util.Date;

import org.json.JSONObject;

import juno.concurrent.Async;

public class PortalApi {

    private static final PortalApi INSTANCE = new PortalApi();

    public static PortalApi get() {
        return INSTANCE;
    }

    private static Async<JSONObject> refuse() {
        return new Async<>(() -> new JSONObject()
                .put("status", "error")
                .put("message", "The licence portal is not available"));
    }

    public Async<JSONObject> getDemo(Date expireAt) {
        return refuse();
    }

    public Async<JSONObject> activate(String license, String email) {
        return refuse();
    }

    public Async<JSONObject> validate(String license, String email) {
        return refuse();
    }
}
