/*
 * Stand-in for ConstraintLayout.LayoutParams' package-private isInPlaceholder flag, which
 * androidx.constraintlayout's own Placeholder sets on its content (a GONE child so marked is still
 * laid out, at the placeholder's place).
 */
package androidx.constraintlayout.widget;

public final class LayoutParamsAccess {
    private LayoutParamsAccess() {}

    public static void setInPlaceholder(ConstraintLayout.LayoutParams params, boolean inPlaceholder) {
        params.isInPlaceholder = inPlaceholder;
    }
}
