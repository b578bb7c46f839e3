/*
 * Runs one HTTP print server per process, created on first use by getInstance, that shows the OS
 * printers and the stored templates to web clients and prints what they send. The routes are
 * registered once in the constructor. start() binds the port set in AppData and records it, and
 * stop() clears it, so getActiveHttpPort reports a port only while the server thread is alive.
 * print() prefers a named template over a named printer, and printOn builds a job for one printer
 * with the web settings for hardware acceleration and code page. Non-HTTP requests reach
 * onRawRequest, which prints them on the first printer that passes the filter.
 */
package text2barcode.service;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

import org.json.JSONArray;

import juno.util.Strings;

import text2barcode.config.AppData;
import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.printer.PrintJobService;
import text2barcode.printer.PrinterSocketUtils;
import text2barcode.printer.TemplatePrinter;
import text2barcode.service.internal.ClientHttpRequest;
import text2barcode.service.internal.HttpServer;
import text2barcode.service.internal.ServerHttpResponse;
import text2barcode.service.internal.ThreadError;
import text2barcode.utils.FileManager;

/**
 * The web print server on AppData.webPrintPort. GET /printers lists the printers that pass the
 * printer filter, GET /templates the templates when they are enabled, and POST /print prints its
 * data (the "data" parameter or the body) with the "template" or on the "printer" given. Data
 * that is not HTTP is printed raw on the first printer that passes the filter.
 */
public class WebPrintServer extends HttpServer {

    /**
     * Created lazily by getInstance, which holds the class lock.
     */
    private static WebPrintServer instance;
    /**
     * -1 means not listening.
     */
    private int activePort = -1;

    private WebPrintServer() {
        name = "WebPrintServer";
        // Other paths are files of this folder only, not of the whole disk.
        publicHtml = FileManager.file(FileManager.userDataDir, "public_html");
        routes.add("GET", "/printers", request -> new ServerHttpResponse(200).json(new JSONArray(printers())));
        routes.add("GET", "/templates", this::templates);
        routes.add("POST", "/print", this::print);
    }

    public static synchronized WebPrintServer getInstance() {
        if (instance == null) {
            instance = new WebPrintServer();
        }
        return instance;
    }

    public void start() {
        AppData appData = AppData.get();
        try {
            start(appData.webPrintPort);
            // Set only after start returns, so a failed bind leaves -1.
            activePort = appData.webPrintPort;
            Events.notifyLog(Lang.get("web.started", String.valueOf(appData.webPrintPort)));
        } catch (IOException | IllegalArgumentException e) {
            // A failed bind or an invalid port is reported as an error event rather than thrown to
            // the caller.
            Events.notifyError(new ThreadError(e));
        }
    }

    @Override
    public void stop() {
        super.stop();
        activePort = -1;
    }

    public int getActiveHttpPort() {
        // Also -1 when the server thread has ended even though stop was never called.
        return isAlive() ? activePort : -1;
    }

    /** Names of the OS printers that contain one of the comma-separated filter words. */
    public static List<String> printers() {
        // An empty filter splits into one empty word, which every name contains, so every printer
        // passes; e.g. "zebra, pdf" gives "zebra" and " pdf", trimmed below.
        String[] words = AppData.get().webFilterPrinter.toLowerCase().split(",");
        List<String> names = new ArrayList<>();
        for (PrintService service : DriverPrinterUtils.list()) {
            String name = service.getName();
            for (String word : words) {
                if (name.toLowerCase().contains(word.trim())) {
                    names.add(name);
                    // Stopping at the first matching word lists each printer once.
                    break;
                }
            }
        }
        return names;
    }

    ServerHttpResponse templates(ClientHttpRequest request) throws Exception {
        if (!AppData.get().webEnabledTemplates) {
            return ServerHttpResponse.notFound();
        }
        JSONArray names = new JSONArray();
        for (T2bTemplate t : T2bTemplate.dao.all()) {
            names.put(t.name);
        }
        return new ServerHttpResponse(200).json(names);
    }

    ServerHttpResponse print(ClientHttpRequest request) throws Exception {
        // The data parameter takes precedence over the request body.
        String data = request.params.getOrDefault("data", request.data());
        if (Strings.isEmpty(data)) {
            return new ServerHttpResponse(400).text("No data to print");
        }
        String templateName = request.params.get("template");
        String printer = request.params.get("printer");
        // A template name takes precedence, and a printer parameter is then ignored.
        if (Strings.isNotEmpty(templateName)) {
            // With templates disabled the server answers 404, as if the route did not exist.
            if (!AppData.get().webEnabledTemplates) {
                return ServerHttpResponse.notFound();
            }
            // The name must match exactly, with case.
            T2bTemplate template = T2bTemplate.dao.find(t -> templateName.equals(t.name));
            if (template == null) {
                return ServerHttpResponse.notFound(templateName);
            }
            new TemplatePrinter(template).printRaw(data);
        } else if (Strings.isNotEmpty(printer) && printers().contains(printer)) {
            printOn(printer, data);
        } else {
            return ServerHttpResponse.notFound(printer);
        }
        Events.notifySuccess(Lang.get("web.printed", request.remoteAddress));
        return new ServerHttpResponse(200).text("OK");
    }

    static void printOn(String printerName, String data) throws Exception {
        AppData appData = AppData.get();
        PrinterSocket socket = PrinterSocketUtils.createSocketForDriverPrinter(printerName, appData.webIsHardwareAcceleration);
        PrintJobService job = new PrintJobService();
        job.printers.add(socket);
        job.prepareAndExecute(data, appData.webCodePage);
    }

    @Override
    public void onRawRequest(Socket socket, byte[] data) throws Exception {
        List<String> names = printers();
        if (names.isEmpty()) {
            // The raw data is dropped when no printer passes the filter.
            Events.notifyError(new ThreadError("WebPrintServer", "No printer passes the filter"));
            return;
        }
        try {
            // The bytes are decoded with the web code page, which printOn uses again for the job.
            printOn(names.get(0), new String(data, Charset.forName(AppData.get().webCodePage)));
            Events.notifySuccess(Lang.get("web.printed", socket.getInetAddress().getHostAddress()));
        } catch (Exception e) {
            Events.notifyError(ThreadError.of(e));
        }
    }
}
