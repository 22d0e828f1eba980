package ir.rallevan.salesman.mtools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

/**
 * Small screen helpers shared by the activities.
 */
public class Globals {

    /**
     * Shows msg as a Toast. type: 0 error, 1 success, 2 info, 3 warning. duration is
     * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void ShowMessage(Activity activity, String msg, int type, int duration) {
        // Some callers are on a background thread (database writes), where a Toast cannot be made.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, duration).show());
    }

    /**
     * Colours the status bar and the given views with color ("#RRGGBB"). A view with a background
     * drawable gets it tinted (buttons, cards, fields), one without gets a plain background
     * colour. Any view may be null.
     */
    public static void PrepareActivity(Activity activity, String color, View view1, View view2, View view3) {
        int c = Color.parseColor(color);
        activity.getWindow().setStatusBarColor(c);
        for (View view : new View[]{view1, view2, view3}) {
            if (view == null)
                continue;
            if (view.getBackground() != null)
                view.setBackgroundTintList(ColorStateList.valueOf(c));
            else
                view.setBackgroundColor(c);
        }
    }

    /**
     * Offers text to the apps that take shared text. subject and title are used when not empty.
     */
    public static void ShareText(Activity activity, String text, String subject, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!subject.isEmpty())
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, title.isEmpty() ? null : title));
    }

    /**
     * Opens file with an app for mimeType. A file:// Uri is used, so the VM policy that forbids
     * exposing one is relaxed first. Throws ActivityNotFoundException when no app takes it.
     */
    public static void openFile(File file, String mimeType, Activity activity) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
