// Stand-in for ir.hamsaa.persiandatepicker.api.PersianPickerListener (the hamsaa Persian date
// picker library, which no registry here serves).
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
