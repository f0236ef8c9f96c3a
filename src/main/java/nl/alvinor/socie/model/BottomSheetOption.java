/*
 * Holds one option row as plain mutable state: callers fill it through setters and the sheet reads
 * it back through getters. Nothing is checked, so an unset icon or label reads as null, and unset
 * colours and backgrounds read as 0. The Context overloads resolve a string resource once, when
 * the setter runs, so the stored text stays fixed after that.
 */
package nl.alvinor.socie.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * One row of a GenericBottomSheet: an icon glyph on a background, a label and a click action.
 * Colours and backgrounds left unset (0) use the sheet's defaults. Callers may subclass it
 * anonymously, so it declares no getString, getResources or getContext.
 */
public class BottomSheetOption {
    private String icon;
    private Typeface iconFont;
    private int iconTextColor;
    private int iconBackgroundResource;
    private String label;
    private int labelTextColor;
    private View.OnClickListener onClickListener;

    /**
     * Leaves every field unset; no constructor takes values, so each option is built up through
     * the setters.
     */
    public BottomSheetOption() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Resolves the resource at once through the given context and stores only the text; a later
     * call to either setIcon overload replaces it.
     */
    public void setIcon(Context context, @StringRes int icon) {
        this.icon = context.getString(icon);
    }

    public Typeface getIconFont() {
        return iconFont;
    }

    public void setIconFont(Typeface iconFont) {
        this.iconFont = iconFont;
    }

    public int getIconTextColor() {
        return iconTextColor;
    }

    public void setIconTextColor(int iconTextColor) {
        this.iconTextColor = iconTextColor;
    }

    public int getIconBackgroundResource() {
        return iconBackgroundResource;
    }

    public void setIconBackgroundResource(int iconBackgroundResource) {
        this.iconBackgroundResource = iconBackgroundResource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Works like the Context overload of setIcon: the resource is looked up now, and only the
     * resulting text is kept.
     */
    public void setLabel(Context context, @StringRes int label) {
        this.label = context.getString(label);
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    /**
     * Returns null when no listener was ever set.
     */
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
