package com.dalvitro.sdk;

import com.dalvitro.sdk.escpos.EscPosHtmlParser;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.internal.StringContent;
import com.dalvitro.sdk.tspl.elements.TsplDownload;
import com.dalvitro.sdk.zpl.ZplResize;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SdkTest {

    @Test
    void zplResizeScalesPositionsAndGraphics() throws Exception {
        String zpl = "^XA^FO10,20^GFA,4,4,1,F0F00000^FS^XZ";
        String scaled = new ZplResize(2f).scale(zpl);
        assertTrue(scaled.contains("^FO20.0,40.0"), scaled);
        assertTrue(scaled.contains("^GFA,16,16,2,FF00FF00FF00FF000000000000000000^FS"), scaled);
    }

    @Test
    void compressedHexExpandsRepeatsAndRowFills() {
        assertEquals("FFF0\n0000\n0000\nFFFF", ZplHexCompressed.unCompress(2, "IF0,:!").toString());
        assertEquals("0000\nFFFF", ZplHexCompressed.unCompress(2, ",gF").toString().substring(0, 9));
    }

    @Test
    void escPosBlocksBecomeBytes() throws Exception {
        String out = EscPosHtmlParser.replaceEscPos("A<EscPos><Init/><Text bold=\"true\">Hi</Text><Cut mode=\"partial\"/></EscPos>B", null);
        assertEquals("A\u001b@\u001ba\u0000\u001bE\u0001\u001b-\u0000\u001d!\u0000Hi\n"
                + "\u001bE\u0000\u001b-\u0000\u001d!\u0000\u001ba\u0000\u001dV\u0001B", out);
        // Without a charset each byte becomes the char of the same value.
        assertEquals("\u001d\u0080\u00ff", EscPosHtmlParser.replaceEscPos("<EscPos><Bytes>1D 80 FF</Bytes></EscPos>", null));
    }

    @Test
    void tsplDownloadSendsTheDataAfterTheSize() throws Exception {
        byte[] bytes = new TsplDownload("A.BAS", new byte[]{'C', 'L', 'S'}).getBytes();
        assertEquals("DOWNLOAD \"A.BAS\",3,CLS", new String(bytes, StandardCharsets.US_ASCII));
    }

    @Test
    void otsuSplitsTwoTones() {
        int[] pixels = {0xFF101010, 0xFF101010, 0xFFF0F0F0, 0xFFF0F0F0};
        int t = PixelImage.calculateOtsuThreshold(new PixelImage(2, 2, pixels));
        assertTrue(t > 0x10 && t <= 0xF0, "threshold " + t);
    }

    @Test
    void netPrinterSendsToListener() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    return in.readAllBytes();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            NetPrinter printer = new NetPrinter("localhost:" + server.getLocalPort());
            printer.open(2000);
            printer.write(new StringContent("^XA^XZ", "UTF-8"));
            printer.close(0);
            assertArrayEquals("^XA^XZ".getBytes(StandardCharsets.UTF_8), received.get());
        }
    }

    @Test
    void filePrinterWritesInCharset(@TempDir Path dir) throws Exception {
        File file = dir.resolve("out.prn").toFile();
        FilePrinter printer = new FilePrinter(file, "ISO-8859-1");
        // The printer is opened once per label: each label is added to the file.
        for (int i = 0; i < 2; i++) {
            printer.open(0);
            printer.write(new StringContent("ñ", "ISO-8859-1"));
            printer.close(0);
        }
        assertArrayEquals(new byte[]{(byte) 0xF1, (byte) 0xF1}, Files.readAllBytes(file.toPath()));
    }
}
