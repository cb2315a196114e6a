package com.daldelin.kakuybreak.activities;

import android.os.Looper;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.services.agenda.AgendaService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Pantalla_1_LogInTest extends ConStandIns {

    @Test
    public void arrancaLaAgendaYAbreLaListaTrasLaEspera() {
        Pantalla_1_LogIn inicio = Robolectric.buildActivity(Pantalla_1_LogIn.class).setup().get();
        assertEquals(AgendaService.class.getName(), shadowOf(inicio).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(inicio).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Pantalla_6_ListaConversaciones.class.getName(),
                shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }
}
