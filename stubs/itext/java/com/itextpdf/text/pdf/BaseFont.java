// Stand-in for com.itextpdf.text.pdf.BaseFont (iText 5, AGPL, not used here): the IDENTITY_H
// encoding name of OpenPDF's com.lowagie.text.pdf.BaseFont.
package com.itextpdf.text.pdf;

public class BaseFont {
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private BaseFont() {
    }
}
