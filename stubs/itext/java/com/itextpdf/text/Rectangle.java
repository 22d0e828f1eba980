// Stand-in for com.itextpdf.text.Rectangle (iText 5, AGPL, not used here): OpenPDF's
// com.lowagie.text.Rectangle under iText's name (the border and alignment constants, PageSize.A4).
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
