/*
 * Sends label text and images to printers as set up by one T2bTemplate. Raw text goes through
 * printRaw, which splits it on xDivider and wraps each part in the template's prefix and suffix.
 * Each part also gets the template's replacements, ZPL setup and input injection before it reaches
 * a PrintJobService. Images go through printGraphics, which resizes each one, may dither it, and
 * renders it as a ZPL hex graphic or as ESC/POS bit-image bytes depending on printerMode. Every
 * print builds a fresh PrintJobService through createJobService, seeded from jobService when a
 * caller has set it.
 */
package text2barcode.printer;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;
import com.dalvitro.sdk.escpos.image.BitImageWrapper;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.printer.internal.BytesContent;
import com.dalvitro.sdk.printer.internal.StringContent;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import juno.io.IOUtils;
import juno.util.Base64;
import juno.util.Strings;

import text2barcode.ui.printer.Input;
import text2barcode.model.T2bReplacement;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.Log;
import text2barcode.utils.graphics.ImageSequence;
import text2barcode.utils.graphics.SingleImage;

public class TemplatePrinter
{
    public final T2bTemplate template;
    /**
     * Optional base service for every job; TemplatePrinterCsv sets it per CSV record so that the
     * printer extracted from that record is used.
     */
    public PrintJobService jobService;

    public TemplatePrinter(T2bTemplate template)
    {
        this.template = template;
    }

    public PrintJobService createJobService() throws Exception
    {
        // A new service is built on every call, so a printer added here belongs to this job only.
        // The template's own printer is added only when printername is non-empty, on top of any
        // printers the base service brings.
        PrintJobService job = jobService != null ? new PrintJobService(jobService) : new PrintJobService();
        if (Strings.isNotEmpty(template.printername()))
        {
            job.printers.add(PrinterSocketUtils.create(template));
        }
        return job;
    }

    private void execute(String content, String codepage) throws Exception
    {
        PrintJobService service = createJobService();
        StringContent stringContent = service.prepareLabelContent(content, codepage);
        service.execute(stringContent);
    }

    private String prepareLabelData(String data)
    {
        // Replacements run first, so any size commands or input markers they produce are still
        // handled by the steps below.
        data = T2bReplacement.applyAllReplacements(data, template.replacements);

        // ZPL mode: replace the label's own size commands with the template's setup
        if (template.printerMode == 1)
        {
            data = T2bReplacement.removeSizeCommands(data);
            String setupCommands = generateLabelSetupCommands();
            data = insertSetupCommandsIntoData(data, setupCommands);
        }

        return Input.insertInputsIntoData(data, template.textInyection);
    }

    private String generateLabelSetupCommands()
    {
        // Template width and height are converted to dots at the template's DPI before the ZPL
        // setup block is built from them.
        int widthDots = Unit.MM.toDots(template.w, template.printerDpi);
        int heightDots = Unit.MM.toDots(template.h, template.printerDpi);
        return template.generateZplSetupCommand(widthDots, heightDots, false, false);
    }

    private static String insertSetupCommandsIntoData(String data, String setupCommands)
    {
        // Only the first ^XA receives the setup, e.g. "^XA^FO10,10^XZ" becomes
        // "^XA\n<setup>^FO10,10^XZ"; later ^XA blocks in the same data are left unchanged.
        if(data.contains("^XA"))
            return data.replaceFirst(Pattern.quote("^XA"), "^XA\n" + setupCommands.trim());
        //no ^XA in data: send the setup commands as a separate ^XA...^XZ block ahead of it
        return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
    }

    private void appendPrefixIfAvailable(StringBuilder contentBuilder)
    {
        if (Strings.isNotEmpty(template.prefix))
        {
            contentBuilder.append(template.prefix);
        }
    }

    private void appendSuffixIfAvailable(StringBuilder contentBuilder)
    {
        if (Strings.isNotEmpty(template.suffix))
        {
            contentBuilder.append(template.suffix);
        }
    }

    private void printRaw(String data, String codepage) throws Exception
    {
        // Debug mode logs the whole payload as Base64 so control characters survive in the log;
        // otherwise only its length is logged.
        if(Log.isDebug())
        {
            String base64Content = Base64.getEncoder().encodeToString(data.getBytes());
            Log.d("TemplatePrinter.printRaw: codepage:%s content:\n%s", codepage, base64Content);
        }
        else
        {
            Log.d("TemplatePrinter.printRaw: len:%s codepage:%s", data.length(), codepage);
        }
        // Prefix and suffix are added around the already prepared data, so they bypass
        // replacements, ZPL setup insertion and input injection.
        StringBuilder contentBuilder = new StringBuilder();
        appendPrefixIfAvailable(contentBuilder);
        contentBuilder.append(prepareLabelData(data));
        appendSuffixIfAvailable(contentBuilder);
        execute(contentBuilder.toString(), codepage);
    }

    public void printRaw(String data) throws Exception
    {
        Log.d("TemplatePrinter.printRaw: len:%s", data.length());
        // each part separated by "xDivider" is printed as its own job
        if(data.contains("xDivider"))
        {
            // split drops trailing empty parts, so "AxDividerBxDivider" gives two jobs, A and B,
            // and each one gets its own prefix, suffix and job service.
            String[] split = data.split("xDivider");
            for(String fragment : split)
            {
                printRaw(fragment, template.codepage);
            }
        }
        else
        {
            printRaw(data, template.codepage);
        }
    }

    public void printRaw(InputStream inputStream) throws Exception
    {
        // The stream is closed after printing, even when reading or printing fails.
        try(inputStream)
        {
            String data = IOUtils.readString(inputStream);
            printRaw(data);
        }
    }

    private void printImageWithZpl(BufferedImage image) throws Exception
    {
        Log.d("TemplatePrinter.printImageWithZpl");
        StringBuilder zplData = new StringBuilder();
        appendPrefixIfAvailable(zplData);
        // Width falls back to 72 mm when the template has none. With no height, the image's aspect
        // ratio is kept, e.g. a 400x200 image at 576 dots wide gives 200*576/400 = 288 dots.
        int maxWidth = template.w == 0 ? Unit.MM.toDots(72, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
        int maxHeight = template.h == 0 ? (image.getHeight() * maxWidth / image.getWidth()) : Unit.MM.toDots(template.h, template.printerDpi);
        writeZplImage(zplData, image, maxWidth, maxHeight);
        appendSuffixIfAvailable(zplData);
        execute(zplData.toString(), template.codepage);
    }

    private void printImageWithEscPos(BufferedImage image) throws Exception
    {
        Log.d("TemplatePrinter.printImageWithEscPoss");
        PrintJobService service = createJobService();
        // Prefix, image and suffix are gathered into one byte buffer and sent as a single
        // BytesContent job; prefix and suffix are still converted with the template codepage.
        try(ByteArrayOutputStream baos = IOUtils.arrayOutputStream())
        {
            if (Strings.isNotEmpty(template.prefix))
            {
                StringContent newPrefix = service.prepareLabelContent(template.prefix, template.codepage);
                baos.write(newPrefix.getBytes());
            }
            int maxWidth = template.w == 0 ? Unit.MM.toDots(72, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
            // Unlike the ZPL path, template.h is ignored here and the height always follows the
            // image's aspect ratio.
            int maxHeight = image.getHeight() * maxWidth / image.getWidth();
            writeEscPosImage(baos, image, maxWidth, maxHeight);
            if (Strings.isNotEmpty(template.suffix))
            {
                StringContent newSuffix = service.prepareLabelContent(template.suffix, template.codepage);
                baos.write(newSuffix.getBytes());
            }
            byte[] content = baos.toByteArray();
            service.execute(new BytesContent(content));
        }
    }

    public void printGraphics(ImageSequence imageSequence) throws Exception
    {
        // The sequence is closed when the loop ends or fails, and each image it yields becomes its
        // own print job.
        try(imageSequence)
        {
            while(imageSequence.hasMoreElements())
            {
                BufferedImage image = imageSequence.nextElement();
                // mode 2 is ESC/POS, everything else goes out as ZPL
                if (template.printerMode == 2)
                {
                    printImageWithEscPos(image);
                }
                else
                {
                    printImageWithZpl(image);
                }
            }
        }
    }

    public void printGraphics(InputStream inputStream) throws Exception
    {
        try
        {
            // ImageIO.read returns null when no installed reader recognises the data, so that case
            // is turned into an IOException instead of printing nothing.
            BufferedImage image = ImageIO.read(inputStream);
            if (image == null)
            {
                throw new IOException("Unsupported image format");
            }
            printGraphics(new SingleImage(image));
        }
        finally
        {
            inputStream.close();
        }
    }

    private void writeZplImage(StringBuilder out, BufferedImage image, int maxWidth, int maxHeight) throws Exception
    {
        Log.d("TemplatePrinter.writeZplImage w:" + maxWidth + " h:" + maxHeight);
        PixelImage newImage = new PixelImageSwing(image).createResized(maxWidth, maxHeight);
        // imageFilterType 1 applies Floyd–Steinberg dithering over the default grayscale; other
        // values print the resized image as is.
        if (template.imageFilterType == 1)
        {
            newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }
        // Centres the resized image inside the target box, e.g. a width of 576 and a resized width
        // of 500 give an x offset of 38, and an image that fills the box gives 0.
        int xOffset = (maxWidth - newImage.getWidth()) / 2;
        int yOffset = (maxHeight - newImage.getHeight()) / 2;
        ZplImage graphics = new ZplHexImage(xOffset, yOffset, newImage);
        StringBuilder label = new StringBuilder();
        label.append("^XA\n");
        label.append(template.generateZplSetupCommand(maxWidth, maxHeight, false, true));
        Log.d("TemplatePrinter.generate zpl");
        label.append(graphics.getZplCode());
        label.append("^XZ\n");
        // Inputs are inserted into the finished ^XA...^XZ block, after the graphic has been
        // encoded.
        String zpl = Input.insertInputsIntoData(label.toString(), template.textInyection);
        out.append(zpl);
    }

    private void writeEscPosImage(OutputStream out, BufferedImage image, int maxWidth, int maxHeight) throws IOException
    {
        Log.d("TemplatePrinter.writeEscPosImage w:" + maxWidth + " h:" + maxHeight);
        PixelImage newImage = new PixelImageSwing(image).createResized(maxWidth, maxHeight);
        if (template.imageFilterType == 1)
        {
            newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }
        Log.d("TemplatePrinter.generate esc/pos");
        EscPos esc = new EscPos(out);
        // init is emitted before the image bytes, after any prefix already in the buffer.
        esc.init();
        esc.write(newImage, new BitImageWrapper(127).setJustification(EscPosConst.Justification.Left_Default));
    }
}
