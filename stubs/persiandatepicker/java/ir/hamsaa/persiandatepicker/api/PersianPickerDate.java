// Stand-in for ir.hamsaa.persiandatepicker.api.PersianPickerDate (the hamsaa Persian date picker
// library, which no registry here serves): the Shamsi date the picker hands to its listener.
package ir.hamsaa.persiandatepicker.api;

public class PersianPickerDate {
    private final int persianYear;
    private final int persianMonth;
    private final int persianDay;

    public PersianPickerDate(int persianYear, int persianMonth, int persianDay) {
        this.persianYear = persianYear;
        this.persianMonth = persianMonth;
        this.persianDay = persianDay;
    }

    public int getPersianYear() {
        return persianYear;
    }

    /** 1 for Farvardin to 12 for Esfand. */
    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
