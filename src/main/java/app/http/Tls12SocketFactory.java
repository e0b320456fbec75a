/*
 * Wraps a default TLS socket factory and keeps it as the delegate. Every createSocket overload
 * asks the delegate for a socket and passes it through enableTls12 before returning it. Cipher
 * suite queries are answered unchanged by the delegate.
 */
package app.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that adds TLSv1.1 and TLSv1.2 to the enabled protocols of every socket it creates.
 */
public final class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * Platform factory that makes every socket; this class only changes each socket's enabled
     * protocols afterwards.
     */
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null for all three arguments makes the context use the installed default key
        // managers, trust managers and secure random source.
        sslContext.init(null, null, null);
        this.delegate = sslContext.getSocketFactory();
    }

    @Override public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Returns the same socket it was given in every case; null and non-SSL sockets pass through
     * untouched. Existing protocols stay enabled, and any missing TLSv1.1 or TLSv1.2 entries are
     * appended at the end.
     */
    public static Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            // Add TLSv1.1 and TLSv1.2 if they are not enabled yet.
            String[] enabledProtocols = ((SSLSocket) socket).getEnabledProtocols();
            ArrayList<String> desiredProtocolList = new ArrayList<String>(Arrays.asList(enabledProtocols));

            boolean addedTls11 = false;
            if (!desiredProtocolList.contains("TLSv1.1")) {
                desiredProtocolList.add("TLSv1.1");
                addedTls11 = true;
            }
            boolean addedTls12 = false;
            if (!desiredProtocolList.contains("TLSv1.2")) {
                desiredProtocolList.add("TLSv1.2");
                addedTls12 = true;
            }

            // The protocol list is not reset when both versions were already enabled.
            if (addedTls11 || addedTls12) {
                try {
                    ((SSLSocket) socket).setEnabledProtocols(desiredProtocolList.toArray(new String[0]));
                } catch (Exception e) {
                    // When both were added and rejected, retry without the last one added.
                    if (addedTls12 && addedTls11) {
                        // The last entry is TLSv1.2 at this point, so the retry asks for the
                        // original list plus TLSv1.1; a second rejection is swallowed and the
                        // socket is still returned.
                        desiredProtocolList.remove(desiredProtocolList.size() - 1);
                        try {
                            ((SSLSocket) socket).setEnabledProtocols(desiredProtocolList.toArray(new String[0]));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return socket;
    }

    @Override public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override public final Socket createSocket(String host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override public final Socket createSocket() throws IOException {
        return enableTls12(this.delegate.createSocket());
    }
}
