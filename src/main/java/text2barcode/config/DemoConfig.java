/*
 * Tracks the trial period as a record stored through JsonDao in a hidden folder under the user
 * data directory. get loads the first stored record once, and creates and saves one stamped with
 * the current time when none exists. probar asks the portal service for a trial of DIAS_PRUEBA
 * days and stores the start and end dates it derives from the returned expiry. puedeProbar then
 * checks those dates against the system clock and stamps the last use.
 */
package text2barcode.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Async;
import juno.util.Dates;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.db.JsonDB;
import text2barcode.db.JsonDao;
import text2barcode.db.JsonModel;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

@JsonTypeName("ft")
public class DemoConfig extends JsonModel {

    public static final String FILE_DB = FileManager.path(FileManager.secretDir(FileManager.userData()), JsonDB.getFileName(DemoConfig.class));
    public static final JsonDao<DemoConfig> dao = JsonDB.createDao(DemoConfig.class, FILE_DB);

    /**
     * Trial length in days, used both for the request and as the limit on the span between start
     * and end.
     */
    public static final int DIAS_PRUEBA = 14;
    private static DemoConfig instance;

    /* VARIABLES DE PRUEBA */
    @JsonProperty("date_a")
    public long fecha_inicio;
    @JsonProperty("date_b")
    public long fecha_fin;
    @JsonProperty("date_c")
    public long fecha_uso;
    @JsonProperty("active_demo")
    public boolean active_demo;
    
    @JsonProperty("count")
    public int count;

    @Override
    public String toString() {
        return "Demo{"
                + "fecha_inicio=" + Dates.dateTimeFormat(fecha_inicio)
                + ", fecha_fin=" + Dates.dateTimeFormat(fecha_fin)
                + ", fecha_uso=" + Dates.dateTimeFormat(fecha_uso)
                + ", active_demo=" + active_demo
                + ", count=" + count 
                + '}';
    }

    /**
     * Loads at most once; later calls return the same object.
     */
    public static DemoConfig get() {
        if (instance == null) {
            synchronized (DemoConfig.class) {
                if (instance == null) {
                    instance = load();
                }
            }
        }
        return instance;
    }

    private static DemoConfig load() {
        try {
            DemoConfig opt = dao.first();
            if(opt == null){
                opt = new DemoConfig();
                Calendar today = Calendar.getInstance();
                opt.fecha_inicio = today.getTimeInMillis();
                opt.fecha_uso = today.getTimeInMillis();
                // fecha_fin stays 0 in this new record, so puedeProbar refuses until probar
                // succeeds.
                dao.save(opt);
            }
            return opt;
        } catch (Exception e) {
            // Returns an unsaved default whose fecha_fin is 0, so puedeProbar returns false for
            // it.
            return new DemoConfig();
        }
    }

    public void probar() throws Exception {
        Calendar today = Calendar.getInstance();
        // The requested end is now plus 14 days, but the dates that get stored come from the
        // server's reply.
        today.add(Calendar.DATE, DIAS_PRUEBA);
        long f = today.getTimeInMillis();

        PortalApi api = PortalApi.get();
        Async<JSONObject> async = api.getDemo(new java.util.Date(f));
        // Blocks the calling thread until the portal replies.
        JSONObject result = async.await();
        // The error text is taken from the reply's message field.
        if ("error".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }
        JSONObject message = result.getJSONObject("message");
        // Expects an ISO-8601 timestamp with milliseconds and a zone offset; a parse failure
        // reaches the caller.
        java.util.Date expireAt = Dates.parseDate(message.getString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Calendar fecha_i = Calendar.getInstance();
        fecha_i.setTime(expireAt);
        // Start is the expiry minus 14 days, so the span between start and end is exactly
        // DIAS_PRUEBA and passes the span check in puedeProbar.
        fecha_i.add(Calendar.DATE, -DIAS_PRUEBA);
        fecha_fin = expireAt.getTime();
        fecha_inicio = fecha_i.getTimeInMillis();
        
        active_demo = true;
        
        // The record is saved only after every field is set, so a failure earlier leaves the
        // stored record unchanged.
        dao.save(this);
    }

    /**
     * SI EL RETORNO ES VALIDO (true) LA VARIABLE fecha_uso SERA ACTUALIZADA A
     * LA FECHA ACTUAL, EN CASO DE DEVOLVER FALSE NO SE ACTUALIZARA LA
     * VARIABLE.
     *
     * @return true si el usuario puede usar la prueba
     * @throws java.lang.Exception
     */
    public boolean puedeProbar() throws Exception {
        
        // An end of 0 means probar has never succeeded for this record.
        if(fecha_fin == 0){
            Log.d("Demo.puedeProbar: No se ha activado la prueba");
            return false;
        }

        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        long diffTime = fecha_fin - fecha_inicio;

        //El usuario manipulo las fechas de inicio y fin
        if (TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) {
            Log.d("Demo.puedeProbar: El usuario cambio fecha incio fecha fin");
            return false;
        }

        //El usuario manipulo la fecha del sistema
        if (fecha_uso > todayMillis) {
            Log.d("Demo.puedeProbar: El usuario retraso la fecha");
            return false;
        }

        // Uses >= so the trial ends at the exact end instant.
        if (todayMillis >= fecha_fin) {
            //Ya caduco el tiempo de prueba de demo.
            Log.d("Demo.puedeProbar: Los dias de prueba caducaron");
            return false;
        }

        // A last use of 0 skips this check.
        if (fecha_uso > 0 && fecha_uso < fecha_inicio) {
            Log.d("Demo.puedeProbar: la fecha del ultimo uso es menor a la fecha inicio");
            return false;
        }

        // The record is written on each accepted call whose time differs from the stored last use.
        if (fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            dao.save(this);
        }
        return true;
    }

}
