/*
 * Checks rules that WatchFiles, FileManager, T2bReplacement, Input, Utils, JsonMapper and
 * ListModelCheck are expected to keep. Each test builds its own inputs, using a JUnit temporary
 * folder where real files are needed, and asserts only outcomes.
 */
package text2barcode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.components.commons.ListModelCheck;
import text2barcode.db.JsonMapper;
import text2barcode.model.T2bReplacement;
import text2barcode.model.T2bTemplate;
import text2barcode.service.WatchFiles;
import text2barcode.ui.printer.Input;
import text2barcode.utils.FileManager;
import text2barcode.utils.Utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the watch service and the printers rest on. */
class RulesTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files written by one test
     * never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void fileFilters() throws Exception {
        T2bTemplate t = new T2bTemplate();
        // "zip" and "PDF" are expected to match, so the list is compared ignoring case and the
        // space after the comma.
        t.lookFileExt = "pdf, ZIP";
        assertTrue(WatchFiles.isFileExtensionValid(t, "zip"));
        assertTrue(WatchFiles.isFileExtensionValid(t, "PDF"));
        assertFalse(WatchFiles.isFileExtensionValid(t, "txt"));
        t.isLookFileName = true;
        // "lbl" is expected to match "Shelf_LBL_01.txt", so the name match ignores case and the
        // pattern may sit inside the name.
        t.lookFileName = "lbl";
        assertTrue(WatchFiles.doesFilenameMatchPattern(t, "Shelf_LBL_01.txt"));
        assertFalse(WatchFiles.doesFilenameMatchPattern(t, "other.txt"));
        // The name filter sees the file's name, not the folder it lies in.
        File other = dir.resolve("lbl_box").resolve("other.pdf").toFile();
        // The extension is passed separately as "pdf", which passes the extension filter, so a
        // false result can only come from the name check.
        assertFalse(new WatchFiles(List.of()).processFile(t, other, "pdf"));
    }

    @Test
    void zipIsUnzippedAndItsOtherFilesRemoved() throws Exception {
        T2bTemplate t = new T2bTemplate();
        t.lookFileExt = "zpl";
        t.isUnzip = true;
        // After processing, the test expects the entry that matches lookFileExt to be extracted
        // beside the zip and the non-matching "readme.txt" to be absent.
        t.removeResiduesTheZip = true;
        File zip = dir.resolve("in.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (String name : new String[]{"a.zpl", "readme.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as content, so no entry is empty.
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // True is expected although "zip" is not in lookFileExt "zpl", so with isUnzip set a zip
        // archive is accepted.
        assertTrue(new WatchFiles(List.of()).processFile(t, zip, "zip"));
        assertTrue(Files.exists(dir.resolve("a.zpl")));
        assertFalse(Files.exists(dir.resolve("readme.txt")));
    }

    @Test
    void renameAvoidsExistingFiles() throws Exception {
        Files.writeString(dir.resolve("a.printed"), "");
        // Because "a.printed" already exists, rename must return the next free name, "a
        // (1).printed".
        File next = FileManager.rename(dir.toString(), "a", "printed");
        assertEquals("a (1).printed", next.getName());
    }

    @Test
    void replacementsAndSizeCommands() {
        T2bReplacement r = new T2bReplacement();
        r.search = "{price}";
        r.replace = "3.50";
        // The braces in "{price}" are matched as plain characters, so "^FD{price}^FS" becomes
        // "^FD3.50^FS".
        assertEquals("^FD3.50^FS", T2bReplacement.applyAllReplacements("^FD{price}^FS", List.of(r)));
        String cleared = T2bReplacement.removeSizeCommands("^XA^PW400^LL200^FDx^FS^XZ");
        // The cleared text is the failure message, so a failing run shows what was left.
        assertFalse(cleared.contains("^PW") || cleared.contains("^LL"), cleared);
        // Each @INPUT('type','label') marker yields one Input, in order, named by its second
        // argument.
        List<Input> inputs = Input.query("^FD@INPUT('text','Name')^FS^FD@INPUT('number','Qty')^FS");
        assertEquals(List.of("Name", "Qty"), inputs.stream().map(in -> in.name).toList());
        // A dotted IPv4 address passes, while a host name such as "printer-1" does not.
        assertTrue(Utils.isIP("192.168.1.20"));
        assertFalse(Utils.isIP("printer-1"));
    }

    @Test
    void storeTextAndCheckedLists() {
        T2bReplacement r = new T2bReplacement();
        r.search = "{price}";
        // The public field is written under its own name; contains allows other fields in the
        // JSON.
        assertTrue(JsonMapper.getInstance().toString(r).contains("\"search\":\"{price}\""));
        ListModelCheck<String> list = new ListModelCheck<>();
        list.addElement("a");
        list.addElement("b");
        // Both elements are checked before "a" is removed, so "b" as the only selection shows the
        // removal also dropped the check on "a".
        list.checkAll(true);
        list.removeElement("a");
        assertEquals(List.of("b"), list.getObjectsSelected());
    }
}
