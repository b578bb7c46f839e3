/*
 * Creates ordinary unencrypted server sockets, passing the port, backlog and bind address straight
 * to the matching ServerSocket constructors.
 */
package text2barcode.service.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Plain (not TLS) server sockets, used when no certificate identity is set.
 */
public class DefaultServerSocketFactory extends ServerSocketFactory {

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new ServerSocket(port, backlog);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
        // A null ifAddress binds to all local interfaces.
        return new ServerSocket(port, backlog, ifAddress);
    }
}
