/*
 * Renders QuikReport rows with a quantity box, an order-count box, a name and a price. These are
 * built as small HTML fragments and parsed with Html.fromHtml. The markup depends on the values:
 * rows with a count of zero or less get a bold name and a plain price, and counts of 1000 or more
 * use a paragraph tag instead of a heading. In lists longer than five rows, the boxes are tinted
 * by position alone, marking the first three and the last three rows.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.QuikReport;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class QuickReportAdapter extends RecyclerView.Adapter<QuickReportAdapter.MyViewHolder> {
    Context context;
    String unit = "";
    String color = "";
    List<QuikReport> list;

    public boolean offline = false;


    public QuickReportAdapter(List<QuikReport> list, Context context) {
        this.list = list;
        this.context = context;
        unit = " " + new SettingDB(context).GetSetting("unit");
        color = new SettingDB(context).GetSetting("color");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_count, txt_count_repeat, txt_name, txt_price;
        ConstraintLayout lay_price;

        public MyViewHolder(View view) {
            super(view);
            txt_count = view.findViewById(R.id.txt_count);
            txt_count_repeat = view.findViewById(R.id.txt_count_repeat);
            txt_price = view.findViewById(R.id.txt_price);
            txt_name = view.findViewById(R.id.txt_name);
            lay_price = view.findViewById(R.id.lay_price);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.quick_report_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final QuikReport detail = list.get(position);

        // Name and price markup: emphasised price unless nothing was sold
        String nameOpen = "<small>", nameClose = "</small>", priceOpen = "<h1><strong>", priceMid = " </strong><small>", priceClose = "</small></h1>";
        // For example, count 0 gives a bold name and price text without a heading, while count 3
        // gives a small name and a heading-sized bold price with the unit in small text.
        if (detail.getCount() <= 0) {
            nameOpen = "<strong>";
            nameClose = "</strong>";
            priceOpen = "";
            priceMid = " ";
            priceClose = "";
        }

        // Large numbers get a smaller tag so they fit
        String countOpen = "<h1><strong>", countClose = "</h1></strong>";
        // The 1000 threshold is checked separately for count and count_repeat. For example, 1500
        // items in 12 orders shows the item count in the smaller style and the order count as a
        // heading.
        if (detail.getCount() >= 1000) {
            countOpen = "<p><strong>";
            countClose = "</strong></p>";
        }

        String repeatOpen = "<h1><strong>", repeatClose = "</h1></strong>";
        if (detail.getCount_repeat() >= 1000) {
            repeatOpen = "<p><strong>";
            repeatClose = "</strong></p>";
        }

        // Html.fromHtml with a mode flag exists from API 24 (N); older devices get the
        // single-argument form with the same strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txt_count.setText(Html.fromHtml(countOpen + detail.getCount() + countClose + "<small>" + context.getString(R.string.some_) + "</small>", Html.FROM_HTML_MODE_COMPACT));
            holder.txt_count_repeat.setText(Html.fromHtml(repeatOpen + detail.getCount_repeat() + repeatClose + "<small>" + context.getString(R.string.order) + "</small>", Html.FROM_HTML_MODE_COMPACT));
            holder.txt_name.setText(Html.fromHtml(nameOpen + detail.getName() + nameClose, Html.FROM_HTML_MODE_COMPACT));
            holder.txt_price.setText(Html.fromHtml(priceOpen + Numbers.PriceProgress(detail.getPrice(), ",", 3) + priceMid + unit + priceClose, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.txt_count.setText(Html.fromHtml(countOpen + detail.getCount() + countClose + "<small>" + context.getString(R.string.some_) + "</small>"));
            holder.txt_count_repeat.setText(Html.fromHtml(repeatOpen + detail.getCount_repeat() + repeatClose + "<small>" + context.getString(R.string.order) + "</small>"));
            holder.txt_name.setText(Html.fromHtml(nameOpen + detail.getName() + nameClose));
            holder.txt_price.setText(Html.fromHtml(priceOpen + Numbers.PriceProgress(detail.getPrice(), ",", 3) + priceMid + unit + priceClose));
        }
        // Highlight the top three and bottom three rows of longer lists
        if (getItemCount() > 5) {
            if (position < 3) {
                holder.txt_count.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue)));
                holder.txt_count_repeat.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue)));
                holder.lay_price.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue)));
            } else if (position >= getItemCount() - 3) {
                holder.txt_count.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange)));
                holder.txt_count_repeat.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange)));
                holder.lay_price.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange)));
            } else {
                holder.txt_count.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.date_picker_text)));
                holder.txt_count_repeat.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.date_picker_text)));
                holder.lay_price.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.date_picker_text)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
