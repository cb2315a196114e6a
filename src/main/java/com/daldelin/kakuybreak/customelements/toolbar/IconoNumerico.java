package com.daldelin.kakuybreak.customelements.toolbar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.daldelin.kakuybreak.utils.ImageUtils;

/**
 * Draws a circular count badge into the top-right corner of an icon.
 */
public class IconoNumerico {

	/**
	 * Badge side is the icon side divided by 2.2, so a 110 by 110 icon gets a 50 by 50 badge.
	 */
	private static float FACTOR = (float) 2.2; //Factor de reduccion del tamaño del numerico respecto al icono base

	public static Bitmap createAppBarNumberIcon(Bitmap origin, int number) {
        // Creamos una copia mutable con el mismo tamaño sobre la que dibujar
        Bitmap.Config bitmapConfig = origin.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas only draws into mutable bitmaps, so the badge goes on a mutable copy and the
        // original stays unchanged. The copy needs a non-null config, hence the default above.
        Bitmap bitmap = origin.copy(bitmapConfig, true);

        int ancho = bitmap.getWidth(); //Extraemos el ancho de la imagen original (la taza), que sera el usuado para las posiciones
        int alto = bitmap.getHeight(); //Extraemos el alto de la imagen original (la taza), que sera el usuado para las posiciones

        Log.i("ANCHO", String.valueOf(ancho));
        Log.i("ALTO", String.valueOf(alto));

        int anchoNumerico = (int) (ancho/FACTOR); //El factor se define para relacionar el tamaño de la imagen con el del numerico con el que lo queramos (AJUSTAR EL FACTOR)
        int altoNumerico = (int) (alto/FACTOR); //El factor se define para relacionar el tamaño de la imagen con el numerico con el que lo queramos (AJUSTAR EL FACTOR)


        // Elaboramos el dibujo del numero
        Bitmap iconoNumerico = createNumberDraw(number);

        // Redimensionamos la imagen generada adaptandola al Factor
        Bitmap iconoNumRedim = ImageUtils.redimensionarImagen(iconoNumerico, anchoNumerico, altoNumerico);

        // This aligns the badge with the right edge: a 110 wide icon and a 50 wide badge give x =
        // 60.
        int x = bitmap.getWidth() - anchoNumerico; //Al asi determinado le restamos el ancho de la imagen numerica para que se quede pegado al borde
        int y = 0; //El icono numerico se coloca en el borde superior

        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(iconoNumRedim, x, y, null);

		return bitmap;
	}


    /**
     * Rutina en la que se construye el dibujo bitmap del indicador numerico que posteriormente sera colocado sobre el icono.
     * Se adapta la cantidad numerica.
     * @param numero Valor numerico que se quiere mostrar sobre el icono. Por encima de 99 se muestra "+99".
     * @return Imagen con el numero creado. Esta imagen será la que posteriormente se disponga en la esquina superior derecha del icono.
     */
    public static Bitmap createNumberDraw(int numero) {
        // Zero or a negative number leaves the string empty, so only the circles are drawn.
        String num = "";
        float reductor = 1.f; //Variable auxiliar para ajustar el tamaño del numero cuando expanda el caracter de "+"
        //Adapta el mensaje para si hay más de 99 entradas nuevas
        if (numero > 99) {
            num += "+99";
            // "+99" has three characters, so the text size drops from 100 to 80 to fit inside the
            // circle.
            reductor = (float)0.80; //Reducción del tamaño de la fuente < Tamaño forzado a 100
        } else if (numero > 0 ) {
            num += String.valueOf(numero);
        }

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        int ancho = 200;
        int alto = 200;
        Bitmap resultado = Bitmap.createBitmap(ancho, alto, conf);

        // Fondo transparente
        Canvas canvas = new Canvas(resultado);

        // Fondo verde
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(40, 117, 86));
        // Radius 100 on a 200 by 200 bitmap fills it edge to edge. The radius 80 circle on top
        // leaves a 20 px green ring.
        canvas.drawCircle(100f, 100f, 100f, paint);

        // Circulo naranja
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(206,113,9));
        canvas.drawCircle(100f, 100f, 80f, paint);

        // Numero
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(Color.rgb(255, 255, 255));
        float size = 100f * reductor;
        paint.setTextSize((int) size);

        // Rutina para el ajuste del texto de manera que quede centrado (por las apariencias diferentes que pueda adquirir el número)
        // Para el ajuste pedimos sus dimensiones en pixeles
        Rect mBounds = new Rect();
        paint.getTextBounds(num, 0, num.length(), mBounds);
        // Y procedemos a calcular la posición mediante sumas o restas de (mitad de) su tamaño
        int xPos = (canvas.getWidth() - mBounds.width()) / 2;
        // drawText takes the baseline as y, so half the text height is added rather than
        // subtracted. Bounds of 56 by 72 give xPos 72 and yPos 136.
        int yPos = (canvas.getHeight() + mBounds.height()) / 2;

        canvas.drawText(num, xPos, yPos, paint);

        return resultado;
	}
}
