/*
 * Finds each <EscPos>…</EscPos> block in a larger text and parses it into an EscPosHtmlDocument,
 * keeping the blocks in the order they appear. Call parse first; then writeTo streams every
 * block's commands to one EscPos writer. replaceEscPos does both steps and puts each block's
 * generated bytes back into the text, as a string, in place of the block.
 */
package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.nodes.EscPosHtmlDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class EscPosHtmlParser {

    /**
     * DOTALL lets a block span lines. The reluctant .*? ends each match at the first closing tag,
     * so "<EscPos>a</EscPos> x <EscPos>b</EscPos>" gives two matches rather than one spanning
     * both.
     */
    public static final Pattern PATTERN_ESC_POS = Pattern.compile("<EscPos>(.*?)</EscPos>", Pattern.DOTALL);

    public final String content;
    public final List<EscPosHtmlDocument> elements;

    public EscPosHtmlParser(String content) {
        this.content = content;
        this.elements = new ArrayList<>();
    }

    public void addContentElement(EscPosHtmlDocument content) {
        elements.add(content);
    }

    public static EscPosHtmlParser parse(String content) throws ParserConfigurationException, SAXException, IOException {
        EscPosHtmlParser eph = new EscPosHtmlParser(content);
        Matcher escPosMatcher = PATTERN_ESC_POS.matcher(content);
        while (escPosMatcher.find()) {
            // group(0) is the whole match, tags included, so the XML given to the document parser
            // has <EscPos> as its single root element.
            String parent = escPosMatcher.group(0);
            eph.addContentElement(EscPosHtmlDocument.parse(parent));
        }
        return eph;
    }

    public void writeTo(EscPos esc) throws IOException {
        // Documents are written in the order parse found them, all to the same writer.
        for (EscPosHtmlDocument element : elements) {
            element.writeTo(esc);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        EscPos escPos = new EscPos(out);
        writeTo(escPos);
    }

    public static String toStringFromBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xFF turns a signed byte into 0–255, so byte -1 becomes char 255. Each byte
            // yields one char with the same code, and no charset is applied.
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars);
    }

    public static String replaceEscPos(String content, String charset) throws Exception {
        try {
            EscPosHtmlParser parser = EscPosHtmlParser.parse(content);
            for (EscPosHtmlDocument document : parser.elements) {
                byte[] escPosBytes = document.getEscPosBytes();

                String replacement;
                // A null or empty charset falls back to the byte-per-char mapping above. Otherwise
                // the bytes are decoded with the named charset.
                if (charset != null && !charset.isEmpty()) {
                    replacement = new String(escPosBytes, charset);
                } else {
                    replacement = EscPosHtmlParser.toStringFromBytes(escPosBytes);
                }

                // String.replace swaps every occurrence of the block's exact text. If an identical
                // block appears twice, the first pass replaces both, and the later pass for the
                // duplicate finds nothing to change.
                content = content.replace(document.content, replacement);
            }
            return content;

        } catch (Exception e) {
            // Any parse, XML or write failure is rethrown as a plain Exception. It carries only
            // the original message text.
            throw new Exception("Error decoding x-esc-pos commands: " + e.getMessage());
        }
    }
}
