package com.dalvitro.sdk.escpos;

/**
 * ESC/POS command values.
 */
public class EscPosConst {

    public static final int ESC = 0x1B;
    public static final int GS = 0x1D;
    public static final int LF = 0x0A;

    /**
     * The value is the n of ESC a n.
     */
    public static enum Justification {
        Left_Default(0),
        Center(1),
        Right(2);

        public final int value;

        private Justification(int value) {
            this.value = value;
        }

        /**
         * "center" and "right" by name, anything else is left.
         */
        public static Justification of(String name) {
            if ("center".equalsIgnoreCase(name)) {
                return Center;
            }
            return "right".equalsIgnoreCase(name) ? Right : Left_Default;
        }
    }
}
