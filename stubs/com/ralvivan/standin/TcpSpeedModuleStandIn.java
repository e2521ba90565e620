package com.ralvivan.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the speed module on TCP (no module on this machine): SuperModuleStandIn's frames
 * and handlers over a loopback socket. As the box (SpeedTestManager2) it listens and the handheld
 * connects; as the board module (BananaSpeedTestManager) it connects to the handheld's server.
 * Either way, once connected it announces itself with its 0xA9 module info, as the module does
 * after power-up.
 */
public class TcpSpeedModuleStandIn {

    public volatile SuperModuleStandIn module;
    private final ServerSocket server;
    private Socket socket;

    private TcpSpeedModuleStandIn(ServerSocket server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port; the first client gets the module. */
    public static TcpSpeedModuleStandIn listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final TcpSpeedModuleStandIn standIn = new TcpSpeedModuleStandIn(server);
        Thread accept = new Thread(() -> {
            try {
                standIn.attach(server.accept());
            } catch (IOException e) {
                // closed before a client came
            }
        }, "TcpSpeedModuleStandIn-accept");
        accept.setDaemon(true);
        accept.start();
        return standIn;
    }

    /** The port it listens on (listen(0) takes a free one). */
    public int port() {
        return server.getLocalPort();
    }

    /** Connects to the handheld's server on 127.0.0.1:port. */
    public static TcpSpeedModuleStandIn connect(int port) throws IOException {
        TcpSpeedModuleStandIn standIn = new TcpSpeedModuleStandIn(null);
        standIn.attach(new Socket(InetAddress.getLoopbackAddress(), port));
        return standIn;
    }

    private void attach(Socket s) throws IOException {
        socket = s;
        SuperModuleStandIn m = new SuperModuleStandIn(s.getInputStream(), s.getOutputStream());
        m.poweredOn = true;
        m.start();
        m.send(SuperModuleStandIn.reply(0xA9, m.deviceInfoJson().getBytes(StandardCharsets.UTF_8)));
        module = m;
    }

    /** Waits up to timeoutMillis for the host to connect. */
    public SuperModuleStandIn awaitModule(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (module == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return module;
    }

    public void close() throws IOException {
        if (module != null) {
            module.stop();
        }
        if (socket != null) {
            socket.close();
        }
        if (server != null) {
            server.close();
        }
    }
}
