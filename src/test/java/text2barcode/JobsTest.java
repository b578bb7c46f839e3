/*
 * Runs the program's jobs end to end: file watching, direct file detection, raw template printing,
 * the free-print limit, the licence checks and the web print server. Each job sends to a TCP
 * listener opened fresh before every test, and its output is read back from the received queue, or
 * from a file for the file printer. Templates are saved with a random name and point at the
 * listener's port. The demo print counter is reset to zero first, so a test does not depend on the
 * ones run before it.
 */
package text2barcode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdflabelcut.model.PdfTemplate;

import text2barcode.components.AdvertisingDialog;
import text2barcode.config.AppConfigs;
import text2barcode.config.AppData;
import text2barcode.config.DemoConfig;
import text2barcode.config.LicenseConfig;
import text2barcode.events.Events;
import text2barcode.model.T2bTemplate;
import text2barcode.printer.TemplatePrinter;
import text2barcode.service.WatchFiles;
import text2barcode.service.WebPrintServer;
import text2barcode.service.internal.ThreadError;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The program's jobs, each through its own code, printing to a TCP listener on this machine. */
class JobsTest {

    /**
     * Temporary folder that serves as each template's watched folder and holds the files fed to
     * the jobs.
     */
    @TempDir
    Path dir;

    /**
     * Bound to a free port in listen and closed in close, which ends the accept loop.
     */
    ServerSocket listener;
    /**
     * One entry per connection, decoded as UTF-8; once 16 entries are held, add throws, which also
     * ends the accepting thread.
     */
    final BlockingQueue<String> received = new ArrayBlockingQueue<>(16);

    @BeforeEach
    void listen() throws Exception {
        // Port 0 lets the system choose a free port, read later through getLocalPort.
        listener = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (!listener.isClosed()) {
                // The whole connection is read until the sender closes it, so one entry is one
                // complete job.
                try (Socket s = listener.accept(); InputStream in = s.getInputStream()) {
                    received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // Closing the listener makes accept throw, which ends the thread here.
                    return;
                }
            }
        });
        // Daemon, so a thread left blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        DemoConfig.get().count = 0;
    }

    @AfterEach
    void close() throws Exception {
        listener.close();
    }

    /**
     * Builds and saves a template that watches dir for the given extension and prints to the
     * listener. The random name keeps templates of different tests apart in the shared data store,
     * and postFileAction 1 is the setting under which the tests below expect a printed file to be
     * renamed to .printed.
     */
    T2bTemplate template(String ext) throws Exception {
        T2bTemplate t = new T2bTemplate();
        t.name = "t-" + UUID.randomUUID();
        t.folder = dir.toString();
        t.lookFileExt = ext;
        t.printerType = 1;
        t.printerUid = "localhost:" + listener.getLocalPort();
        t.postFileAction = 1;
        T2bTemplate.dao.save(t);
        return t;
    }

    @Test
    void templateIsSavedAndReadBack() throws Exception {
        T2bTemplate t = template("zpl");
        t.prefix = "^XA";
        // Saved a second time after the prefix changes, so the read-back by uuid shows the update
        // and not the first save.
        T2bTemplate.dao.save(t);
        T2bTemplate read = T2bTemplate.dao.find(t.uuid);
        assertEquals(t.name, read.name);
        assertEquals("^XA", read.prefix);
        assertEquals(listener.getLocalPort(), Integer.parseInt(read.printerUid.split(":")[1]));
        // The data folder lives under the text2barcode.home property, which the test run has to
        // set.
        assertTrue(new File(System.getProperty("text2barcode.home"), "data").isDirectory());
    }

    @Test
    void watchedZplFileIsPrintedThenRenamed() throws Exception {
        T2bTemplate t = template("zpl");
        Files.writeString(dir.resolve("a.zpl"), "^XA^FDHello^FS^XZ");
        // A file with another extension, which must be left in place.
        Files.writeString(dir.resolve("b.txt"), "not this one");
        List<T2bTemplate> list = new ArrayList<>(List.of(t));
        WatchFiles watch = new WatchFiles(list);
        watch.start();
        try {
            // Waits up to 20 seconds for the watcher to pick up and print the file.
            String data = received.poll(20, TimeUnit.SECONDS);
            assertNotNull(data);
            assertTrue(data.contains("^FDHello^FS"), data);
            // The rename may come after the data reaches the listener, so this polls up to 50
            // times at 100 ms, five seconds in all.
            for (int i = 0; i < 50 && !Files.exists(dir.resolve("a.printed")); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(dir.resolve("a.printed")));
            assertTrue(Files.exists(dir.resolve("b.txt")));
        } finally {
            // Stopped in finally so a failed assertion does not leave the watcher running into
            // later tests.
            watch.stop();
        }
    }

    @Test
    void csvRowsPrintWithTheirFormat() throws Exception {
        // Formats are looked up by file name in the folder named by AppData.
        File formats = new File(AppData.get().folderForFormats);
        formats.mkdirs();
        Files.writeString(new File(formats, "shelf.zpl").toPath(), "^XA^FD%name%:%price%^FS^XZ");
        T2bTemplate t = template("csv");
        t.filePrintMode = T2bTemplate.FilePrintMode.CSV;
        t.formatUid = "shelf.zpl";
        File csv = dir.resolve("items.csv").toFile();
        Files.writeString(csv.toPath(), "name,price\nApple,3\nPear,4\n");
        // fileDetection is called directly on a watcher with no templates, skipping the watching
        // step.
        new WatchFiles(new ArrayList<>()).fileDetection(t, csv);
        // Each row arrives as its own connection, in file order: Apple first, then Pear.
        assertTrue(received.poll(10, TimeUnit.SECONDS).contains("^FDApple:3^FS"));
        assertTrue(received.poll(10, TimeUnit.SECONDS).contains("^FDPear:4^FS"));
    }

    @Test
    void watchedPdfPrintsAsZplImage() throws Exception {
        T2bTemplate t = template("pdf");
        t.filePrintMode = T2bTemplate.FilePrintMode.PDF;
        t.w = 50;
        t.h = 25;
        File pdf = dir.resolve("label.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // A page of 144 by 72 points, 2 by 1 inch.
            doc.addPage(new PDPage(new PDRectangle(144, 72)));
            doc.save(pdf);
        }
        new WatchFiles(new ArrayList<>()).fileDetection(t, pdf);
        String data = received.poll(20, TimeUnit.SECONDS);
        // The page reaches the printer as a ZPL label whose picture is a ^GFA graphic field.
        assertTrue(data.startsWith("^XA") && data.contains("^GFA,"), data);
        // Checked right after the data arrives, so the rename is expected to be done by then.
        assertTrue(Files.exists(dir.resolve("label.printed")));
    }

    @Test
    void pdfWithACuttingTemplateIsCutIntoLabels() throws Exception {
        T2bTemplate t = template("pdf");
        t.filePrintMode = T2bTemplate.FilePrintMode.PDF;
        PdfTemplate cut = new PdfTemplate();
        // The cutting template is tied to the print template by using its name as the uuid.
        cut.uuid = t.name;
        PdfTemplate.Area area = new PdfTemplate.Area();
        // A 72 by 36 point area, 1 by 0.5 inch, so each cut label is 72 points wide, as checked
        // below.
        area.width = 72;
        area.height = 36;
        cut.areas.add(area);
        PdfTemplate.dao.save(cut);
        File pdf = dir.resolve("sheet.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A6));
            doc.addPage(new PDPage(PDRectangle.A6));
            doc.save(pdf);
        }
        new WatchFiles(new ArrayList<>()).fileDetection(t, pdf);
        // Read right after fileDetection returns, so the cut files must be written by then;
        // numbering starts at 1.
        try (PDDocument label = PDDocument.load(dir.resolve("cut/sheet_1.pdf").toFile())) {
            assertEquals(72, label.getPage(0).getMediaBox().getWidth(), 0.01);
        }
        // The free version cuts the first page only.
        assertFalse(Files.exists(dir.resolve("cut/sheet_2.pdf")));
        assertTrue(Files.exists(dir.resolve("sheet.printed")));
    }

    @Test
    void imageInReceiptModeIsWrittenAsEscPosToAFilePrinter() throws Exception {
        T2bTemplate t = template("png");
        // Type 3 sends to the file at printerPath instead of the listener.
        t.printerType = 3;
        t.printerPath = dir.resolve("out.bin").toString();
        t.printerMode = 2;
        t.filePrintMode = T2bTemplate.FilePrintMode.IMAGE;
        File png = dir.resolve("logo.png").toFile();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        new WatchFiles(new ArrayList<>()).fileDetection(t, png);
        byte[] out = Files.readAllBytes(dir.resolve("out.bin"));
        // Read right after fileDetection returns; the output must begin with ESC @, the ESC/POS
        // initialize command.
        assertTrue(out.length > 40 && out[0] == 0x1B && out[1] == '@');
    }

    @Test
    void textInjectionGoesBeforeEachTsplPrint() throws Exception {
        T2bTemplate t = template("txt");
        t.printerMode = 0;
        t.textInyection = "TEXT 10,10,\"3\",0,1,1,\"X\"\n";
        new TemplatePrinter(t).printRaw("SIZE 50 mm,30 mm\nCLS\nPRINT 1,1\nCLS\nPRINT 1,1\n");
        // The injected text is expected before each PRINT line, so it appears twice for the two
        // labels.
        assertEquals("SIZE 50 mm,30 mm\nCLS\n" + t.textInyection + "PRINT 1,1\nCLS\n" + t.textInyection + "PRINT 1,1\n",
                received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void unreachablePrinterIsReportedAsError() throws Exception {
        BlockingQueue<ThreadError> errors = new ArrayBlockingQueue<>(4);
        // Errors from print threads arrive as events; the handler queues each one's ThreadError.
        Events.registerError(evt -> errors.add(evt.getValue()));
        T2bTemplate t = template("zpl");
        // Port 1 lies outside the ephemeral range, so no connection can be made to itself there.
        t.printerUid = "localhost:1";
        File file = dir.resolve("c.zpl").toFile();
        Files.writeString(file.toPath(), "^XA^FDx^FS^XZ");
        new WatchFiles(new ArrayList<>()).fileDetection(t, file);
        assertNotNull(errors.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void freePrintLimitCountsThenAsksForTheAdvertisement() throws Exception {
        T2bTemplate t = template("zpl");
        DemoConfig demo = DemoConfig.get();
        // One below the limit, so this print is still allowed and brings the count to the limit.
        demo.count = AppConfigs.getPrintLimitForFreeVersion() - 1;
        new TemplatePrinter(t).printRaw("^XA^FD1^FS^XZ");
        assertEquals(AppConfigs.getPrintLimitForFreeVersion(), demo.count);
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        // At the limit the advertising dialog opens; closed before its countdown ends, the print is refused.
        Thread closer = new Thread(() -> {
            // Looks every 100 ms, for up to 10 seconds, for a visible AdvertisingDialog.
            for (int i = 0; i < 100; i++) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof AdvertisingDialog && w.isVisible()) {
                        // Disposed on the event thread, where Swing components are meant to be
                        // touched.
                        javax.swing.SwingUtilities.invokeLater(w::dispose);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        // Closing the dialog before its countdown ends makes this second print fail with the
        // message below.
        Exception e = assertThrows(Exception.class, () -> new TemplatePrinter(t).printRaw("^XA^FD2^FS^XZ"));
        assertEquals("Limited free version", e.getMessage());
    }

    @Test
    void licenceAndTrialAreRefused() {
        // probar fails with the portal message, and neither an active key nor a trial is reported.
        Exception e = assertThrows(Exception.class, () -> DemoConfig.get().probar());
        assertEquals("The licence portal is not available", e.getMessage());
        assertFalse(LicenseConfig.get().isActiveKey());
        assertFalse(LicenseConfig.get().canTry());
    }

    @Test
    void webServerPrintsPostedDataWithATemplateAndServesFiles() throws Exception {
        T2bTemplate t = template("zpl");
        AppData appData = AppData.get();
        // Binding port 0 finds a free port; the socket is closed again at once so the web server
        // can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            appData.webPrintPort = free.getLocalPort();
        }
        WebPrintServer server = WebPrintServer.getInstance();
        server.start();
        try {
            assertEquals(appData.webPrintPort, server.getActiveHttpPort());
            URL url = new URL("http://localhost:" + appData.webPrintPort + "/print");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form fields: the template is chosen by name and data is printed with it.
            String body = "template=" + URLEncoder.encode(t.name, "UTF-8") + "&data=" + URLEncoder.encode("^XA^FDWeb^FS^XZ", "UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            assertTrue(received.poll(10, TimeUnit.SECONDS).contains("^FDWeb^FS"));
            // Paths other than the routes are files of public_html only, sent byte for byte.
            URL file = new URL("http://localhost:" + appData.webPrintPort + "/etc/hostname");
            assertEquals(404, ((HttpURLConnection) file.openConnection()).getResponseCode());
            // Bytes 0x80 and 0xFF are not valid UTF-8, so any text decoding on the way would alter
            // them; only the first bytes.length bytes are compared.
            byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0x80, (byte) 0xFF};
            server.publicHtml.mkdirs();
            Files.write(new File(server.publicHtml, "logo.bin").toPath(), bytes);
            URL logo = new URL("http://localhost:" + appData.webPrintPort + "/logo.bin");
            try (InputStream in = logo.openStream()) {
                assertArrayEquals(bytes, java.util.Arrays.copyOf(in.readAllBytes(), bytes.length));
            }
            // Text is sent as UTF-8, and a path in an error page as text, not markup.
            t.name = "Café " + t.uuid;
            T2bTemplate.dao.save(t);
            try (InputStream in = new URL("http://localhost:" + appData.webPrintPort + "/templates").openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(t.name));
            }
            // %3C and %3E decode to < and >, which the error page has to escape.
            HttpURLConnection missing = (HttpURLConnection) new URL("http://localhost:" + appData.webPrintPort + "/a%3Cb%3E").openConnection();
            assertEquals(404, missing.getResponseCode());
            assertTrue(new String(missing.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("a&lt;b&gt;"));
        } finally {
            server.stop();
        }
        // After stop the server reports -1 as its active port.
        assertEquals(-1, server.getActiveHttpPort());
    }
}
