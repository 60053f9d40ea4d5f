package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server (SNTP over UDP port 123) for the current time.
 */
public class NtpClient {
    private long ntpTime;

    /**
     * True once the server answered within timeoutMs; the time is then in getNtpTime.
     */
    public boolean requestTime(String host, int timeoutMs) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), 123));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // Transmit timestamp: seconds since 1900 at offset 40, then the fraction.
            long seconds = 0;
            long fraction = 0;
            for (int i = 0; i < 4; i++) {
                seconds = (seconds << 8) | (buffer[40 + i] & 0xff);
                fraction = (fraction << 8) | (buffer[44 + i] & 0xff);
            }
            ntpTime = (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long getNtpTime() {
        return ntpTime;
    }
}
