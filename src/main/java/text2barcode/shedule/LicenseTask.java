/*
 * A timer task that, only when a licence key is active, asks the portal to validate the stored key
 * and e-mail and waits for the reply.
 */
package text2barcode.shedule;

import java.util.TimerTask;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.config.AppData;
import text2barcode.config.LicenseConfig;
import text2barcode.utils.Log;

/**
 * Checks an active licence with the portal; a licence the portal refuses is deactivated.
 */
public class LicenseTask extends TimerTask {

    @Override
    public void run() {
        try {
            LicenseConfig license = LicenseConfig.get();
            if (!license.isActiveKey()) {
                return;
            }
            AppData appData = AppData.get();
            JSONObject result = PortalApi.get().validate(appData.license, appData.emailCli).await();
            // Only an explicit error status deactivates the licence; any other reply, and any
            // exception, leaves it as it is.
            if ("error".equals(result.optString("status"))) {
                Log.d("LicenseTask: %s", result.optString("message"));
                license.deactivate();
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
