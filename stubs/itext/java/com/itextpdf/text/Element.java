// Stand-in for com.itextpdf.text.Element (iText 5, AGPL, not used here): the element constants,
// taken from OpenPDF's com.lowagie.text.Element.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
