// Cliente SNTP (RFC 4330) que consulta la hora de un servidor NTP por UDP.
package com.daldelin.kakuybreak.TimeStampNTP;

import android.os.SystemClock;

import com.daldelin.kakuybreak.error.LogError;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Pide la hora a un servidor NTP. Tras una respuesta valida, getNtpTime es la hora del servidor en
 * el momento de la respuesta y getNtpTimeReference el elapsedRealtime de ese momento.
 */
public class SntpClient {

    private static final String TAG = "SntpClient";
    // Segundos entre 1900 (epoca NTP) y 1970 (epoca Java).
    private static final long DESFASE_1900 = 2208988800L;

    private long ntpTime;
    private long ntpTimeReference;

    /**
     * Envia una peticion en modo cliente (3) al puerto kakuybreak.ntp.port (123 por defecto).
     *
     * @return true si llego una respuesta del servidor (modo 4) antes de timeoutMs
     */
    public boolean requestTime(String host, int timeoutMs) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, modo 3
            long t1 = System.currentTimeMillis();
            long ticks1 = SystemClock.elapsedRealtime();
            escribirTimestamp(buffer, 40, t1);
            socket.send(new DatagramPacket(buffer, 48, InetAddress.getByName(host), Integer.getInteger("kakuybreak.ntp.port", 123)));
            socket.receive(new DatagramPacket(buffer, 48));
            long ticks4 = SystemClock.elapsedRealtime();
            if ((buffer[0] & 7) != 4) return false;
            // T4 se mide con el reloj monotono para que un cambio de hora no altere el calculo.
            long t4 = t1 + (ticks4 - ticks1);
            long offset = ((leerTimestamp(buffer, 32) - leerTimestamp(buffer, 24)) + (leerTimestamp(buffer, 40) - t4)) / 2;
            ntpTime = t4 + offset;
            ntpTimeReference = ticks4;
            return true;
        } catch (Exception ex) {
            LogError.logging(TAG, "Sin respuesta NTP de " + host + ": " + ex);
            return false;
        }
    }

    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    // Marca NTP de 64 bits (segundos y fraccion desde 1900) a milisegundos desde 1970.
    private static long leerTimestamp(byte[] b, int pos) {
        long seg = leerUInt32(b, pos), frac = leerUInt32(b, pos + 4);
        return (seg - DESFASE_1900) * 1000 + (frac * 1000 >>> 32);
    }

    private static long leerUInt32(byte[] b, int pos) {
        return ((b[pos] & 0xFFL) << 24) | ((b[pos + 1] & 0xFFL) << 16) | ((b[pos + 2] & 0xFFL) << 8) | (b[pos + 3] & 0xFFL);
    }

    private static void escribirTimestamp(byte[] b, int pos, long millis) {
        long seg = millis / 1000 + DESFASE_1900, frac = (millis % 1000 << 32) / 1000;
        for (int i = 0; i < 4; i++) {
            b[pos + i] = (byte) (seg >>> (24 - 8 * i));
            b[pos + 4 + i] = (byte) (frac >>> (24 - 8 * i));
        }
    }
}
