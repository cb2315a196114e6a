/*
 * A chat input bar that takes emoji text and drives a typing timer. Each constructor inflates the
 * layout, creates one TimerWriting and wires three events. The send button hands the text to the
 * OnSendMessageListener and clears the field. A non-empty edit starts the timer and calls
 * inicioTimer, or rewinds the timer while it runs. The timer's end calls finTimer.
 * showMensajeEscribiendo and hideMensajeEscribiendo drive a separate typing-message line.
 */
package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * Custom chat text box. It allows to use emoji characters
 * in the input text.
 */
public class ElementoCajaTextoConversacionEmoji extends RelativeLayout{

    private EmojiconEditText texto;
    private ImageView emoji;
    private ImageButton boton;
    private TextView txt_escribiendo;
    private LinearLayout blq_escribiendo;

    private OnSendMessageListener listener;
    private WorkerCallback inicioTimer;
    private WorkerCallback finTimer;

    /**
     * Its Handler is bound to the thread that builds this view, so ticks and the end callback
     * arrive on that thread.
     */
    private TimerWriting timer;

    public ElementoCajaTextoConversacionEmoji(Context context) {

        super(context);

        inflateTheView();

    }


    public ElementoCajaTextoConversacionEmoji(Context context, AttributeSet set) {

        super(context, set);

        inflateTheView();

    }


    public ElementoCajaTextoConversacionEmoji(Context context, AttributeSet set, int style) {

        super(context, set, style);

        inflateTheView();

    }


    public ElementoCajaTextoConversacionEmoji(Context context, AttributeSet set, int style, int style2) {

        super(context, set, style, style2);

        inflateTheView();

    }


    private void inflateTheView() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.elemento_caja_texto_conversacion_emoji, this, true);
        txt_escribiendo = (TextView) view.findViewById(R.id.txt_escribiendo);
        blq_escribiendo = (LinearLayout) view.findViewById(R.id.blq_escribiendo_lapiz);
        texto = (EmojiconEditText) view.findViewById(R.id.emojicon_edit_text);
        boton = (ImageButton) view.findViewById(R.id.boton);
        emoji = (ImageView) view.findViewById(R.id.emoji_btn);

        timer = new TimerWriting();

        asignarEventos();

    }


    private void asignarEventos() {

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onSendMessage(texto.getText().toString());
                    // Clearing the field fires onTextChanged with an empty sequence, which the
                    // watcher ignores, so sending neither starts nor rewinds the timer.
                    texto.setText("");
                }

            }
        });

        timer.setOnWrittingTimerEnddedListener(new OnWrittingTimerEnddedListener() {
            @Override
            public void onWritingTimerEnd(TimerWriting timer) {

                // The end of the countdown keeps the wake lock that startTimer took; stopTimer
                // releases it. setFinTimerCallback must have been called before the first
                // countdown ends.
                timer.stopTimer();
                finTimer.doWork();

            }
        });

        texto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Only non-empty text counts as typing; deleting the last character leaves a
                // running timer to run out on its own.
                if (charSequence.length() != 0) {
                    if (!timer.isRunning()) {
                        timer.startTimer();
                        // inicioTimer is called without a null check, so setInicioTimerCallback
                        // must come before the first non-empty input.
                        inicioTimer.doWork();
                    } else {
                        // Each further keystroke rewinds the countdown, so the end callback fires
                        // only after the user pauses.
                        timer.resetTimer();
                    }
                }

            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Let us set an OnSendMessageListener to the input text.
     * @param listener
     */
    public void setOnSendMessageListener(OnSendMessageListener listener) {

        this.listener = listener;

    }


    public void setInicioTimerCallback(WorkerCallback inicioTimer) {

        this.inicioTimer = inicioTimer;

    }


    public void setFinTimerCallback(WorkerCallback finTimer) {

        this.finTimer = finTimer;

    }


    public EmojiconEditText getEmojiEditText() {

        return texto;

    }

    public ImageView getEmojiButton() {

        return emoji;

    }

    /**
     * Show the string given as param on a TextView.
     * For example: 'User 1 is writing...'
     * @param mensaje string to show on TextView.
     */
    public void showMensajeEscribiendo(String mensaje) {

        // Both views are made visible first. An empty message then hides the block again as
        // INVISIBLE, so it keeps its space, and the old text stays in place.
        blq_escribiendo.setVisibility(VISIBLE);
        txt_escribiendo.setVisibility(VISIBLE);
        if (mensaje.length() > 0) {
            // The last two characters are dropped, so a list such as 'X, Y, ' becomes 'X, Y'. Any
            // non-empty message must therefore be at least two characters long for this substring.
            String msn = mensaje.substring(0,mensaje.length()-2);
            // A comma in what remains, or a start equal to the R.string.varios text, appends
            // R.string.estan; otherwise R.string.esta is appended. For 'X, Y, ' the result is 'X,
            // Y' plus estan; for 'X, ' it is 'X' plus esta.
            if (msn.contains(",") || msn.startsWith(AppController.getAppContext().getString(R.string.varios)))
                msn += AppController.getAppContext().getString(R.string.estan);
            else
                msn += AppController.getAppContext().getString(R.string.esta);
            txt_escribiendo.setText(msn);
        } else {
            blq_escribiendo.setVisibility(INVISIBLE);
        }

    }

    /**
     * Only the inner TextView is set GONE. showMensajeEscribiendo makes it visible again.
     */
    public void hideMensajeEscribiendo() {

        txt_escribiendo.setVisibility(GONE);

    }


    public void setSize(int size) {

        // size is taken in raw pixels, not scaled units.
        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

    }

}
