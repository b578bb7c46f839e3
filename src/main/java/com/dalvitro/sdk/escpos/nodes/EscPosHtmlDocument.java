/*
 * Turns one <EscPos> XML fragment into an ordered list of EscPosNode command objects and renders
 * them through an EscPos writer. parse builds a DOM, walks every element in document order and
 * maps each recognised tag name to a node type. Each node is fed the element's trimmed text and
 * its attribute map. writeTo replays the nodes in that same order, and getEscPosBytes captures
 * that output in memory.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EscPosHtmlDocument {

    /**
     * The exact source text, tags included. EscPosHtmlParser.replaceEscPos searches for this
     * string in the surrounding text to replace it.
     */
    public final String content;
    /**
     * Filled by parse in document order, which is also the order the commands are written.
     */
    public final List<EscPosNode> elements;

    public EscPosHtmlDocument(String content) {
        this.content = content;
        this.elements = new ArrayList<>();
    }

    public void addNodeElement(EscPosNode node) {
        elements.add(node);
    }

    public static EscPosHtmlDocument parse(String escPosContent) throws ParserConfigurationException, SAXException, IOException {
        EscPosHtmlDocument epc = new EscPosHtmlDocument(escPosContent);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // No DTDs, so no external entities can be resolved
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();

        InputSource inputSource = new InputSource(new StringReader(escPosContent));
        // Because DOCTYPE declarations are disallowed, input that contains one makes this call
        // throw SAXException instead of being read.
        Document document = builder.parse(inputSource);

        // "*" matches every element in document order: the root, its children and any nested
        // elements. The <EscPos> root itself matches no case below and so adds nothing.
        NodeList nodeList = document.getElementsByTagName("*");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            // getTextContent joins the text of all descendants, so an element with child elements
            // gets their text as well. trim strips the whitespace and line breaks of indented
            // markup, so "<Text>\n  Hi\n</Text>" yields "Hi".
            String content = node.getTextContent().trim();
            Map<String, String> attributes = getAttributes(node);

            // Tag names are matched case-sensitively. Any name not listed, such as "text" or
            // "Barcode", is skipped without error.
            switch (nodeName) {
                case "BarCode":
                    epc.addNodeElement(new BarCodeNode()
                            .setContent(content)
                            .setAttributes(attributes));
                    break;
                case "Bytes":
                    // Bytes and Init take no attributes, and Cut, Feed and Image take no text.
                    // Whatever the XML holds there is not passed on.
                    epc.addNodeElement(new BytesNode().setContent(content));
                    break;
                case "Cut":
                    epc.addNodeElement(new CutNode().setAttributes(attributes));
                    break;
                case "Feed":
                    epc.addNodeElement(new FeedNode().setAttributes(attributes));
                    break;
                case "Image":
                    epc.addNodeElement(new ImageNode().setAttributes(attributes));
                    break;
                case "Init":
                    epc.addNodeElement(new InitNode());
                    break;
                case "PDF417":
                    epc.addNodeElement(new PDF417Node()
                            .setContent(content)
                            .setAttributes(attributes));
                    break;
                case "QrCode":
                    epc.addNodeElement(new QrCodeNode()
                            .setContent(content)
                            .setAttributes(attributes));
                    break;
                case "Text":
                    epc.addNodeElement(new TextNode()
                            .setAttributes(attributes)
                            .setContent(content));
                    break;
            }
        }
        return epc;
    }

    private static Map<String, String> getAttributes(Node node) {
        // Every node from getElementsByTagName is an element, so this map is not null. An element
        // with no attributes yields an empty HashMap.
        NamedNodeMap attributes = node.getAttributes();
        Map<String, String> attributeMap = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            attributeMap.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return attributeMap;
    }

    public void writeTo(EscPos esc) throws IOException {
        for (EscPosNode element : elements) {
            element.writeTo(esc);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        EscPos escPos = new EscPos(out);
        writeTo(escPos);
    }

    /**
     * Renders all nodes into an in-memory buffer through a fresh EscPos and returns the buffered
     * bytes. Nothing is written to a device here.
     */
    public byte[] getEscPosBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            writeTo(baos);
            return baos.toByteArray();
        } finally {
            baos.close();
        }
    }

}
