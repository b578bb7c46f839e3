/*
 * Runs an accept loop on its own low-priority thread, passing each client socket to an OnAccept
 * callback until interrupt is called.
 */
package text2barcode.service.internal;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketListener extends Thread {

    public final ServerSocket serverSocket;
    public final OnAccept onAccept;

    private volatile boolean quit = false;

    public ServerSocketListener(ServerSocket serverSocket, OnAccept onAccept) {
        this.serverSocket = serverSocket;
        this.onAccept = onAccept;
        setPriority(MIN_PRIORITY);
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Closing the socket makes a blocked accept throw, which lets the loop see quit and end; the
     * thread's own interrupt flag is not set.
     */
    @Override
    public void interrupt() {
        quit = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    @Override
    public void run() {
        while (!quit) {

            try {
                // Accept failures are swallowed, and the loop retries unless quit has been set.
                Socket clientSocket = serverSocket.accept();
                onAccept.onAccept(clientSocket);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public interface OnAccept {
        void onAccept(Socket client);
    }
}
