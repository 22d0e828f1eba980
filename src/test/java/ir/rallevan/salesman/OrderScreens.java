package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import salesserver.SalesServer;

/** The ways to the order screens, as a salesman reaches them from the app's start. */
final class OrderScreens {

    private OrderScreens() {
    }

    /** Login, home, reports: returns the reports screen. */
    static ReportsActivity reports(SalesServer server) {
        MainActivity main = open(MainActivity.class, login(server, "salesman", "1234"));
        main.findViewById(R.id.btn_reports).performClick();
        return open(ReportsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The screen that a button of the reports screen opens. */
    static <T extends Activity> T fromReports(SalesServer server, int button, Class<T> type) {
        ReportsActivity reports = reports(server);
        reports.findViewById(button).performClick();
        return open(type, shadowOf(reports).getNextStartedActivity());
    }

    /** The order page of order id, opened by tapping its row in the last orders. */
    static OrderSingleActivity orderPage(SalesServer server, int id) {
        return orderPage(fromReports(server, R.id.btn_last_orders, LastOrders.class), id);
    }

    static OrderSingleActivity orderPage(LastOrders last, int id) {
        RecyclerView rv = last.findViewById(R.id.recycler);
        waitFor(() -> rv.getAdapter() != null);
        for (int i = 0; i < last.list.size(); i++)
            if (last.list.get(i).getId() == id)
                row(rv, i).performClick();
        OrderSingleActivity page = open(OrderSingleActivity.class, shadowOf(last).getNextStartedActivity());
        waitFor(() -> page.header.getId() == id);
        return page;
    }

    /** The view of row pos of a list, laid out. */
    static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Answers the screen that activity started for a result, as that screen would. */
    static void answer(Activity activity, Intent started, int code, Intent data) {
        shadowOf(activity).receiveResult(started, code, data);
    }
}
