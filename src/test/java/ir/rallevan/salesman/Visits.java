package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.mtools.Numbers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the visit and order tests: reaching the visit screen and reading its lists. */
final class Visits {

    private Visits() {
    }

    /** Waits, letting the clock run (timers, delayed posts), until the activity starts a screen. */
    static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Route 1's customer page of the customer at that place in the list, as the list opens it. */
    static CustomerSingle customerPage(int position) {
        CustomersActivity customers = open(CustomersActivity.class, new Intent().putExtra("id", 1));
        waitFor(() -> count(customers, R.id.recycler) > position);
        row(customers, R.id.recycler, position).performClick();
        return open(CustomerSingle.class, started(customers));
    }

    /** "Register order" on the customer page: the customer's products are stored, then the visit. */
    static VisitActivity startVisit(CustomerSingle page) {
        page.findViewById(R.id.btn_register_order).performClick();
        return open(VisitActivity.class, started(page));
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void answer(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Opens the question a screen asked, presses one of its buttons and hands the answer back. */
    static ConfirmationActivity reply(Activity asker, Intent ask, int button) {
        ConfirmationActivity c = open(ConfirmationActivity.class, ask);
        c.findViewById(button).performClick();
        answer(c, asker, ask);
        return c;
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView r = activity.findViewById(id);
        r.measure(0, 0);
        r.layout(0, 0, 2000, 20000);
        return r;
    }

    static int count(Activity activity, int id) {
        RecyclerView.Adapter<?> a = laidOut(activity, id).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    static android.view.View row(Activity activity, int id, int position) {
        return laidOut(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view's text, with Persian digits as ASCII ones. */
    static String text(android.view.View view, int id) {
        return Numbers.ChangeToEnglish(((TextView) view.findViewById(id)).getText().toString());
    }

    /** The product codes the list shows, in its order. */
    static List<String> codes(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < count(activity, R.id.recycler); i++) {
            Matcher m = Pattern.compile("P\\d+").matcher(text(row(activity, R.id.recycler, i), R.id.txt_info));
            l.add(m.find() ? m.group() : "");
        }
        return l;
    }
}
