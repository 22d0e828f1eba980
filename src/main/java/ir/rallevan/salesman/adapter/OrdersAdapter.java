/*
 * Lists Visit records as order rows. Each row shows the id, the start date, the cus_name and
 * vis_name values, the net total with the unit setting, and the desc text as its state. Tapping a
 * row opens one of two screens, chosen by the public offline flag that the caller sets. The flag
 * is read at tap time, not at bind time, so changing it also affects rows already shown. Unit and
 * colour are read from settings once, in the constructor.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.ConfirmOrderActivity;
import ir.rallevan.salesman.OrderSingleActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> {
    Context context;
    String unit = "";
    String color = "";
    List<Visit> list;

    public boolean offline = false;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView order_id, date, cus_name, vis_name, total, state;

        public MyViewHolder(View view) {
            super(view);
            order_id = view.findViewById(R.id.txt_order_id);
            date = view.findViewById(R.id.txt_date);
            cus_name = view.findViewById(R.id.txt_cus_name);
            vis_name = view.findViewById(R.id.txt_vis_name);
            total = view.findViewById(R.id.txt_total);
            state = view.findViewById(R.id.txt_state);
        }
    }

    public OrdersAdapter(List<Visit> list, Context context) {
        this.list = list;
        this.context = context;
        // The unit gets a leading space so it can be appended straight after the formatted total.
        unit = " " + new SettingDB(context).GetSetting("unit");
        color = new SettingDB(context).GetSetting("color");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.order_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Visit detail = list.get(position);

        // The order number and total are drawn in the configured colour, which must be parseable
        // by Color.parseColor or binding throws.
        holder.order_id.setTextColor(Color.parseColor(color));
        holder.total.setTextColor(Color.parseColor(color));

        holder.order_id.setText(context.getString(R.string.order_number) + ": " + detail.getId());
        holder.date.setText(detail.getStartDate());
        holder.cus_name.setText(detail.getCus_name());
        holder.vis_name.setText(detail.getVis_name());
        // The shown total is getTotal minus getOff. For example, a total of 50000 with 5000 off
        // shows 45000 followed by the unit.
        holder.total.setText(Numbers.PriceProgress(detail.getTotal() - detail.getOff(), ",", 3) + unit);
        holder.state.setText(detail.getDesc());

        // detail is final, so the listener keeps the Visit of this bind; rebinding a recycled
        // holder replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity. Both
            // screens get the order id under the "id" extra, and the sending screen also gets
            // just_sending set to true.
            @Override
            public void onClick(View v) {
                // Offline orders are opened for sending, others for viewing
                if (offline)
                    context.startActivity(new Intent(context, ConfirmOrderActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", detail.getId())
                        .putExtra("just_sending", true));
                else
                    context.startActivity(new Intent(context, OrderSingleActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("id",detail.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
