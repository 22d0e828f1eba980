// Stand-in for com.itextpdf.text.BaseColor (iText 5, AGPL, not used here): an RGB(A) colour; it is
// a java.awt.Color because OpenPDF takes those.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }

    public BaseColor(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }
}
