/*
 * Owns one listening server socket at a time and passes every accepted connection to an executor,
 * where onRequest handles it; subclasses override onRequest. Sockets come from a factory created
 * once per manager: TLS when a CertificateIdentity is given, plain otherwise. Starting again stops
 * the current listener first, and stop closes its socket.
 */
package text2barcode.service.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

/**
 * Server Socket Manager. This class allows you to start and stop a
 * ServerSocket with a ServerSocketListener.
 */
public class ServerSocketManager implements ServerSocketListener.OnAccept {

    /**
     * One pool of four threads, shared by every manager built without its own executor, so at most
     * four connections are handled at once across all of them.
     */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newFixedThreadPool(4);

    /**
     * Prefix for the listener thread's name.
     */
    public String name = "SocketServerManager";

    public final CertificateIdentity identity;
    public final ExecutorService executorService;

    private ServerSocketFactory serverSocketFactory;
    private ServerSocketListener serverSocketListener;

    public ServerSocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity = identity;
        this.executorService = executorService;
    }

    public ServerSocketManager(CertificateIdentity identity) {
        this(identity, EXECUTOR_SERVICE_POOL);
    }

    public ServerSocketManager() {
        this(null);
    }

    /**
     * Called by getServerSocketFactory only while no factory is cached yet.
     */
    public ServerSocketFactory newServerSocketFactory() throws IOException {
        if (identity != null) {
            return identity.newSSLSocketFactory();
        }
        return new DefaultServerSocketFactory();
    }

    /**
     * Created on the first call and reused by every later start.
     */
    public ServerSocketFactory getServerSocketFactory() throws IOException {

        if (serverSocketFactory == null) {
            serverSocketFactory = newServerSocketFactory();
        }

        return serverSocketFactory;
    }

    public ServerSocketListener getServerSocketListener() {
        return serverSocketListener;
    }

    public void start(ServerSocket serverSocket) {
        // Stopping first keeps at most one listener per manager, and the old socket is closed
        // before the new thread runs.
        stop();
        serverSocketListener = new ServerSocketListener(serverSocket, this);
        serverSocketListener.setName(name + "_" + serverSocket.toString());
        serverSocketListener.start();
    }

    public void start(int port) throws IOException {
        try {
            // 50 is the accept backlog, the number of pending connections the OS queues before
            // accept takes them.
            start(getServerSocketFactory().createServerSocket(port, 50));
        } catch (IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, InetAddress iface) throws IOException {
        try {
            start(getServerSocketFactory().createServerSocket(port, 50, iface));
        } catch (IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, String iface) throws IOException {
        start(port, InetAddress.getByName(iface));
    }

    public void stop() {
        if (serverSocketListener != null) {
            // interrupt closes the server socket, so the port is released at once, while
            // connections already accepted keep running in the executor.
            serverSocketListener.interrupt();
            serverSocketListener = null;
        }
    }

    public boolean isAlive() {
        if (serverSocketListener != null) {
            return serverSocketListener.isAlive();
        } else {
            return false;
        }
    }

    public void onRequest(Socket client) {
        // Implemented by subclasses
    }

    /**
     * Runs on the listener thread, so it only queues the work; handling the request in place would
     * stall the accepting of further clients.
     */
    @Override
    public void onAccept(Socket client) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                onRequest(client);
            }
        });
    }
}
