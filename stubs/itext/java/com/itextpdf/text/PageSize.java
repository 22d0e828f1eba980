// Stand-in for com.itextpdf.text.PageSize (iText 5, AGPL, not used here): the A4 page of OpenPDF's
// com.lowagie.text.PageSize.
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}
