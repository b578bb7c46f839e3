/*
 * Raw TCP printer connection. open connects a socket within the timeout; writes go to its output
 * stream and read comes from its input stream. close drops the socket, so isConnected turns false.
 * read and write need a successful open first.
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer at "host" or "host:port", port 9100 when none is given.
 */
public class NetPrinter extends PrinterSocket {

    public static final int DEFAULT_PORT = 9100;

    public final String host;
    public final int port;
    private Socket socket;

    public NetPrinter(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public NetPrinter(String address) {
        // A null address becomes an empty host.
        String value = address == null ? "" : address.trim();
        // The last colon splits host and port, so "printer:9100" gives host "printer" and port
        // 9100. A colon at index 0 is not a separator, and a non-numeric port throws
        // NumberFormatException.
        int colon = value.lastIndexOf(':');
        if (colon > 0) {
            this.host = value.substring(0, colon);
            this.port = Integer.parseInt(value.substring(colon + 1).trim());
        } else {
            this.host = value;
            this.port = DEFAULT_PORT;
        }
    }

    @Override
    public void open(long timeout) throws IOException {
        Socket s = new Socket();
        // The timeout is in milliseconds; the field is set only after connect succeeds.
        s.connect(new InetSocketAddress(host, port), (int) timeout);
        socket = s;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void close() {
        // An exception on close is ignored. The field is cleared, so a second close does nothing.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
        }
    }

    @Override
    public String getId() {
        return host + ":" + port;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return socket.getInputStream().read(buffer, offset, length);
    }

    @Override
    public void writeByte(int b) throws IOException {
        socket.getOutputStream().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        socket.getOutputStream().write(b, off, len);
        // Each block is flushed at once; writeByte does not flush.
        socket.getOutputStream().flush();
    }
}
