// Part of a small stand-in for the spanned grid layout library, which no registry here serves:
// how many columns (width) and rows (height) of the grid one item takes.
package com.arasthel.spannedgridlayoutmanager;

public class SpanSize {
    private final int width;
    private final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
