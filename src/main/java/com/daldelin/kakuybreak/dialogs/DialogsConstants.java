/*
 * Bundle keys the dialog fragments read from their arguments; callers must store values under
 * these same keys.
 */
package com.daldelin.kakuybreak.dialogs;

public class DialogsConstants {

    public static class ArgumentosDialogoInformativo{
        public static final String TITULO= "TITULO";
        public static final String MENSAJE= "MENSAJE";
    }

    public static class ArgumentosDialogoSolicitarDato{
        public static final String HINT = "HINT";
        public static final String MAX_LENGTH = "MAX_LENGTH";
        /**
         * The key text differs from the constant name, so callers must use the constant.
         */
        public static final String TYPE_INPUT = "INPUT_TYPE";
    }

}
