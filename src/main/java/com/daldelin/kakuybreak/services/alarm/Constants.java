package com.daldelin.kakuybreak.services.alarm;

/**
 * Clase que contiene una serie de constantes que van a ser utilizadas
 * en diferentes partes del proyecto para el tiempo previo de aviso
 * a la conversacion (en este caso de 5 minutos).
 */

public class Constants
{
	/**
	 * Lead time in milliseconds: 300000 ms = 300 s = 5 minutes.
	 */
	public static final int TIEMPO_PREVIO = 300000;
}
