/*
 * Holds five int constants of type byte 0x0b with entries 0x0001 to 0x0005, so entry numbers may
 * repeat those in R$id without values colliding.
 */
package com.normetix;

public final class R$integer {
    public static final int abs__max_action_buttons = 0x7f0b0001;
    public static final int dialpad_layout_weight_additional_buttons = 0x7f0b0003;
    public static final int dialpad_layout_weight_autocomplete_list = 0x7f0b0005;
    public static final int dialpad_layout_weight_dialpad = 0x7f0b0002;
    public static final int dialpad_layout_weight_digits = 0x7f0b0004;

    public R$integer() {
    }
}
