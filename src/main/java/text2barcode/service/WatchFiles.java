/*
 * Polls the directories of file-scan templates every half second and turns each matching file into
 * printed labels. run sorts the shared template list, lists each existing directory and passes
 * every regular file to fileDetection, which asks processFile whether the file fits the template.
 * A fitting file is printed in the template's print mode. A zip with a fitting top-level entry is
 * instead extracted beside itself, so the extracted files are found on a later pass. After success
 * postFileAction trashes or renames the source; a failed processing step renames it with a "faild"
 * suffix instead.
 */
package text2barcode.service;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.printer.PdfLabelCutUtils;
import text2barcode.printer.TemplatePrinter;
import text2barcode.printer.TemplatePrinterCsv;
import text2barcode.service.internal.ThreadCore;
import text2barcode.service.internal.ThreadError;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;
import text2barcode.utils.ZipUtil;
import text2barcode.utils.graphics.PdfImage;

/**
 * Acts as its own Comparator, so the sort in run orders templates by T2bTemplate.compareTo.
 */
public class WatchFiles extends ThreadCore implements Comparator<T2bTemplate> {

    /**
     * Shared with whoever created this watcher; it is read and re-sorted on every pass, so
     * templates added there are picked up on the next pass.
     */
    private final List<T2bTemplate> templates;

    public WatchFiles(List<T2bTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public String getName() {
        return "WatchFiles";
    }

    @Override
    public int compare(T2bTemplate a, T2bTemplate b) {
        return a.compareTo(b);
    }

    @Override
    public void run() {
        // Runs until the sleep is interrupted; an exception from a pass is printed and the loop
        // goes on to the next pass.
        while (true) {
            try {
                // Sorting on each pass fixes which template sees a shared directory first, because
                // a file the first template processes and moves away is no longer listed for the
                // next.
                Collections.sort(templates, this);

                for (int i = 0; i < templates.size(); i++) {
                    T2bTemplate it = templates.get(i);
                    if (it.serviceType != T2bTemplate.ServiceType.fileScan) continue;
                    File dir = it.path();
                    if (dir == null || !dir.exists()) continue;

                    // A directory that is neither readable nor writable is reported and skipped; a
                    // null result from listFiles is reported the same way.
                    if (!dir.canRead() && !dir.canWrite()) {
                        Events.notifyError(new ThreadError("SecurityException", "Access denied by the system", true));
                        continue;
                    }

                    final File[] list = dir.listFiles();
                    if (list == null) {
                        Events.notifyError(new ThreadError("SecurityException", "Access denied by the system", true));
                        continue;
                    }

                    // Subdirectories are skipped; the listing is a snapshot, so files extracted
                    // from a zip during this loop are handled on the next pass.
                    for (File file : list) {
                        if (!file.isFile()) continue;
                        fileDetection(it, file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * The extension is lower-cased once here and passed down, so "LABEL.ZIP" takes the zip path.
     */
    public void fileDetection(T2bTemplate t, File f) {
        String fileExt = FileManager.ext(f).toLowerCase();

        try {
            if (processFile(t, f, fileExt)) {
                // Post-action errors are caught separately, so a file that did print is reported
                // but not renamed as failed.
                try {
                    postFileAction(t, f);
                } catch (Exception e) {
                    Events.notifyError(new ThreadError(e, true));
                }
            }
        } catch (Exception e) {
            Events.notifyError(ThreadError.of(e));
            // Any failure while processing renames the file with the "faild" suffix through
            // FileManager.rename; if that rename fails, a second error is reported.
            File faild = FileManager.rename(f.getParent(), f.getName(), "faild");
            if (!f.renameTo(faild)) {
                Events.notifyError(new ThreadError("Permission denied", "Failed to rename '" + faild + "' file", true));
            }
        }
    }
    
    /**
     * Compares the file extension case-insensitively with lookFileExt, which may list several
     * extensions separated by commas; for example "txt, PDF" accepts "pdf" because each split
     * entry is trimmed before comparison.
     */
    public static boolean isFileExtensionValid(T2bTemplate template, String fileExt) {
        String thisExt = template.lookFileExt.toLowerCase();
        fileExt = fileExt.trim().toLowerCase();
        
        // Shortcut for a single extension with no comma; the split loop below would give the same
        // answer.
        if (!thisExt.contains(",") && thisExt.trim().equals(fileExt)) {
            return true;
        }
        
        String[] exts = thisExt.split(Pattern.quote(","));
        for (String ext : exts) {
            if (ext.trim().equals(fileExt)) {
                return true; // found valid file for processing
            }
        }
        
        return false;
    }

    /**
     * With name filtering off every name passes; otherwise lookFileName must appear anywhere in
     * the name, ignoring case, so "label" matches "Order_LABEL_1.txt".
     */
    public static boolean doesFilenameMatchPattern(T2bTemplate template, String filename) {
        if (!template.isLookFileName) {
            return true;
        }
        
        String fname = filename.toLowerCase();
        String lookFileName = template.lookFileName.toLowerCase();
        return fname.contains(lookFileName);
    }
    
    public static boolean isFileEligibleForProcessing(T2bTemplate template, String file, String fileExt) {
        if (!isFileExtensionValid(template, fileExt)) {
            return false;
        }
        
        if (!doesFilenameMatchPattern(template, file)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks only the extension, not the name pattern; processZip uses it to decide which
     * extracted files to keep.
     */
    public static boolean validExt(T2bTemplate template, File file) {
        return isFileExtensionValid(template, FileManager.ext(file));
    }
    
    /**
     * A zip qualifies only when unzipping is enabled and at least one entry passes the same
     * extension and name checks as a plain file; the first such entry ends the search.
     */
    private boolean isZipFileValidForProcessing(T2bTemplate template, File zip) throws Exception {
        if (!template.isUnzip) {
            return false;
        }
        
        List<String> names = ZipUtil.unzipNames(zip);
        for (String name : names) {
            // Entries with a path separator sit in subfolders and are ignored, so only top-level
            // entries count.
            if (name.contains("\\") || name.contains("/")) {
                continue;
            }
            System.out.println(name);
            if (isFileEligibleForProcessing(template, name, FileManager.ext(name))) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns true only when something was printed or extracted, which is what lets fileDetection
     * run the post-action; a zip failing the check is left in place untouched.
     */
    public boolean processFile(T2bTemplate template, File file, String fileExt) throws Exception {
        if (fileExt.equals("zip")) {
            if (isZipFileValidForProcessing(template, file)) {
                processZip(template, file, fileExt);
                return true;
            }
        } else if (isFileEligibleForProcessing(template, file.getName(), fileExt)) {
            printFile(template, file, fileExt);
            return true;
        }
        
        return false;
    }
    
    public void processZip(T2bTemplate template, File file, String fileExt) throws Exception {
        Events.notifyLog(Lang.get("file.unzipping", file));

        // Extracts next to the zip, into the watched directory, so fitting entries become ordinary
        // files for a later pass.
        final List<File> files = ZipUtil.unzip(file, file.getParentFile());
        for (File f : files) {
            // With removeResiduesTheZip set, extracted files whose extension does not match are
            // trashed; the name pattern is not applied here.
            if (f.isFile() && template.removeResiduesTheZip && !validExt(template, f)) {
                FileManager.moveToTrash(f);
            }
        }
    }
    
    public void printFile(T2bTemplate template, File file, String fileExt) throws Exception {
        Events.notifyLog(Lang.get("file.processing.location", file, template.name));
        TemplatePrinter templatePrinter;

        switch (template.filePrintMode) {
            case RAW:
                templatePrinter = new TemplatePrinter(template);
                templatePrinter.printRaw(new FileInputStream(file));
                break;

            case PDF:
                // When cutPdf returns true the file counts as done without being printed as an
                // image in this call; otherwise the whole PDF is rendered through PdfImage and
                // printed as graphics.
                if (PdfLabelCutUtils.cutPdf(template, file)) {
                    Events.notifyLog(Lang.get("file.cutted", file.getName()));
                } else {
                    templatePrinter = new TemplatePrinter(template);
                    templatePrinter.printGraphics(new PdfImage(file));
                }
                break;

            case IMAGE:
                templatePrinter = new TemplatePrinter(template);
                templatePrinter.printGraphics(new FileInputStream(file));
                break;

            case CSV:
                // CSV files go to TemplatePrinterCsv, which takes the file itself rather than a
                // stream.
                TemplatePrinterCsv templatePrinterCsv = new TemplatePrinterCsv(template);
                templatePrinterCsv.printLabels(file);
                break;
        }
    }
    
    /**
     * Applied to the source file after processFile succeeded; for a zip this is the archive
     * itself. Any other postFileAction value leaves the file in place with its name, so it matches
     * again on the next pass.
     */
    public void postFileAction(T2bTemplate template, File file) throws Exception {
        if (template.postFileAction == 0x0) { // REMOVE
            Log.d("WatchFiles.postFileAction: rm " + file);
            if (!FileManager.moveToTrash(file)) {
                throw new Exception("Could not delete '" + file + "' file");
            }
            Events.notifyLog(Lang.get("file.deleted", file.getName()));
        } else if (template.postFileAction == 0x1) { // RENAME
            // The destination is built by FileManager.rename from the file's base name and
            // postChangeExt.
            File dest = FileManager.rename(file.getParent(), FileManager.basename(file), template.postChangeExt);
            // The original File is kept when renameTo fails, so the equality check below detects a
            // failed rename.
            File renamefile = file.renameTo(dest) ? dest : file;
            Log.d("WatchFiles.postFileAction: mv " + renamefile);
            if (file.equals(renamefile)) {
                throw new Exception("Failed to rename '" + file + "' file");
            }
            Events.notifyLog(Lang.get("file.renamed.to", file.getName(), renamefile.getName()));
        }
    }

}
