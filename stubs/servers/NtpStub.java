// Stand-in for the NTP time server (es.pool.ntp.org): answers SNTP (RFC 4330) on loopback UDP with this machine's clock.
package servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Answers each mode-3 (client) request with a mode-4 (server) reply, stratum 1. */
public class NtpStub {

    private static DatagramSocket socket;

    /** Starts once on 127.0.0.1 at a free port, points kakuybreak.ntp.host/port at it and returns the port. */
    public static synchronized int start() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            Thread hilo = new Thread(NtpStub::atender, "NtpStub");
            hilo.setDaemon(true);
            hilo.start();
        }
        System.setProperty("kakuybreak.ntp.host", "127.0.0.1");
        System.setProperty("kakuybreak.ntp.port", String.valueOf(socket.getLocalPort()));
        return socket.getLocalPort();
    }

    private static void atender() {
        byte[] b = new byte[48];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(b, 48);
                socket.receive(p);
                long recibido = System.currentTimeMillis();
                if (p.getLength() < 48 || (b[0] & 7) != 3) continue;
                System.arraycopy(b, 40, b, 24, 8); // originate = transmit of the request
                b[0] = (byte) (b[0] & 0x38 | 4); // LI 0, version of the request, mode 4
                b[1] = 1; // stratum 1
                b[3] = -10; // precision about 1 ms
                for (int i = 4; i < 12; i++) b[i] = 0; // root delay and dispersion
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, b, 12, 4);
                marca(b, 16, recibido);
                marca(b, 32, recibido);
                marca(b, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(b, 48, p.getSocketAddress()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Milliseconds since 1970 as an NTP timestamp (seconds and 2^-32 fraction since 1900).
    private static void marca(byte[] b, int pos, long millis) {
        long seg = millis / 1000 + 2208988800L, frac = (millis % 1000 << 32) / 1000;
        for (int i = 0; i < 4; i++) {
            b[pos + i] = (byte) (seg >>> (24 - 8 * i));
            b[pos + 4 + i] = (byte) (frac >>> (24 - 8 * i));
        }
    }
}
