/*
 * Checks the network clock and the conversation timestamp. The first test fetches the time through
 * AsyncTaskNTP_recepcion. It then points the port property at a local socket that never answers,
 * so requestTime must report failure. The second test sets today's date and a time on the shared
 * DatosConversacion and checks the timestamp it computes.
 */
package com.daldelin.kakuybreak.TimeStampNTP;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.utils.TimeUtils;

import org.junit.Test;

import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HoraTest extends ConStandIns {

    @Test
    public void laHoraDeRedLlegaDelServidorDeHoraYSinRespuestaNoHayHora() throws Exception {
        long antes = System.currentTimeMillis();
        long hora = new AsyncTaskNTP_recepcion().execute().get(10, TimeUnit.SECONDS);
        // The network time must be within two seconds of the local clock read just before the
        // call.
        assertTrue(Math.abs(hora - antes) < 2000);

        String puerto = System.getProperty("kakuybreak.ntp.port");
        // The socket is bound but never read, so the 300 ms request gets no reply. The finally
        // block puts the earlier port back so later tests reach the time server again.
        try (DatagramSocket mudo = new DatagramSocket()) {
            System.setProperty("kakuybreak.ntp.port", String.valueOf(mudo.getLocalPort()));
            assertFalse(new SntpClient().requestTime("127.0.0.1", 300));
        } finally {
            System.setProperty("kakuybreak.ntp.port", puerto);
        }
    }

    @Test
    public void laFechaDelSistemaSeLeeComoHoyALaHoraDada() {
        DatosConversacion datos = DatosConversacion.getInstance();
        datos.setFecha(TimeUtils.getSystemDateFormatted());
        datos.setHora("13:45");
        datos.calcularTimeStamp();
        Calendar hoy = Calendar.getInstance();
        hoy.set(Calendar.HOUR_OF_DAY, 13);
        hoy.set(Calendar.MINUTE, 45);
        hoy.set(Calendar.SECOND, 0);
        // Only hour, minute and second are set on hoy, which still carries the current
        // milliseconds, so both sides are compared in whole seconds.
        assertEquals(hoy.getTimeInMillis() / 1000, Long.parseLong(datos.getTimestamp()) / 1000);
    }
}
