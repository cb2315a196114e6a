/*
 * Checks the start screen under Robolectric. With one conversation already in the background task
 * list, opening the screen starts AgendaService and opens no activity at first. Once a TIMER_END
 * broadcast arrives and a second of main-looper time passes, the screen opens the conversation
 * list and finishes itself. The task list is cleared at the end.
 */
package com.daldelin.kakuybreak.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.multitasking.TaskData;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.services.agenda.AgendaService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Pantalla_1_LogInTest extends ConStandIns {

    @Test
    public void arrancaLaAgendaYAbreLaListaTrasLaEspera() {
        // a conversation goes on in the background
        TaskListNewer.getInstance().add("k1", new TaskData(1, false, new Intent(), "Cafe"));
        // setup() runs create, start and resume, so the service start checked below comes from the
        // screen's own lifecycle.
        Pantalla_1_LogIn inicio = Robolectric.buildActivity(Pantalla_1_LogIn.class).setup().get();
        assertEquals(AgendaService.class.getName(), shadowOf(inicio).getNextStartedService().getComponent().getClassName());
        // peek leaves the queue untouched, so the later getNextStartedActivity still sees the
        // first activity started.
        assertNull(shadowOf(inicio).peekNextStartedActivity());
        // and another one ends during the wait, as Pantalla_7_Conversacion.onTimerEnd announces it
        LocalBroadcastManager.getInstance(inicio).sendBroadcast(new Intent(Pantalla_7_Conversacion.TIMER_END));
        // idleFor moves the main looper's clock one second ahead and runs the delayed posts that
        // fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Pantalla_6_ListaConversaciones.class.getName(),
                shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inicio.isFinishing());
        // The list reached through getInstance outlives this test, so the entry added above is
        // removed here.
        TaskListNewer.getInstance().getList().clear();
    }
}
