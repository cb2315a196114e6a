// Stand-in for the emojicon library's EmojiconsPopup: a few emoji buttons and a backspace over the keyboard.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private static final int[] EMOJIS = {0x1F600, 0x1F602, 0x1F60D, 0x1F609, 0x1F44D, 0x2615, 0x1F389};

    private final View rootView;
    private boolean keyboardAbierto;
    private boolean pendiente;
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    private EmojiconGridView.OnEmojiconClickedListener clickedListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        GridLayout rejilla = new GridLayout(context);
        rejilla.setColumnCount(4);
        rejilla.setBackgroundColor(Color.WHITE);
        for (int cp : EMOJIS) {
            final String emoji = new String(Character.toChars(cp));
            Button boton = new Button(context);
            boton.setText(emoji);
            boton.setOnClickListener(v -> {
                if (clickedListener != null)
                    clickedListener.onEmojiconClicked(new Emojicon(emoji));
            });
            rejilla.addView(boton);
        }
        Button borrar = new Button(context);
        borrar.setText("\u232B");
        borrar.setOnClickListener(v -> {
            if (backspaceListener != null)
                backspaceListener.onEmojiconBackspaceClicked(v);
        });
        rejilla.addView(borrar);
        setContentView(rejilla);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Watches the root view's visible height to tell when the soft keyboard opens or closes; the popup takes its height. */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int total = rootView.getRootView().getHeight();
            int alto = total - visible.bottom;
            // A gap of a quarter of the screen is the keyboard; smaller ones are system bars.
            if (alto > total / 4) {
                setHeight(alto);
                if (!keyboardAbierto) {
                    keyboardAbierto = true;
                    if (keyboardListener != null)
                        keyboardListener.onKeyboardOpen(alto);
                }
                if (pendiente) {
                    pendiente = false;
                    showAtBottom();
                }
            } else if (keyboardAbierto) {
                keyboardAbierto = false;
                if (keyboardListener != null)
                    keyboardListener.onKeyboardClose();
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        clickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return keyboardAbierto;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup now if the keyboard is open, otherwise when it opens next. */
    public void showAtBottomPending() {
        if (keyboardAbierto)
            showAtBottom();
        else
            pendiente = true;
    }
}
