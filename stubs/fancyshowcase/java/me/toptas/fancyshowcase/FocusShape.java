// Stand-in for me.toptas.fancyshowcase.FocusShape (the FancyShowCaseView library, which no
// registry here serves): the shape of the hole around the focused view.
package me.toptas.fancyshowcase;

public enum FocusShape {
    ROUNDED_RECTANGLE
}
