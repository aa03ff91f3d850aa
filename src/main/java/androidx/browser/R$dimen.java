/*
 * Maps two dimension resource names to fixed integer IDs, which the static initializer assigns
 * once.
 */
package androidx.browser;

public abstract class R$dimen {
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;

    static {
        browser_actions_context_menu_max_width = 2131099731;
        browser_actions_context_menu_min_padding =
                2131099732;
    }
}
