/*
 * Lists driver orders, one OrderDriver per row, and opens MapActivity for the tapped order. Each
 * row shows the order number in the accent color, the date, the customer name, vis_name, and the
 * address joined with the mobile. The state view of the shared order_layout is hidden on every
 * bind.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.MapActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class DriverOrdersAdapter extends RecyclerView.Adapter<DriverOrdersAdapter.MyViewHolder> {

    String unit = "";
    /**
     * Read once at construction; Color.parseColor on each bind throws if it is empty or malformed.
     */
    String color = "";
    public boolean offline = false;
    List<OrderDriver> list;
    Context context;

    public DriverOrdersAdapter(List<OrderDriver> list, Context context) {
        this.list = list;
        this.context = context;
        unit = " " + new SettingDB(context).GetSetting("unit");
        color = new SettingDB(context).GetSetting("color");

    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.order_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final OrderDriver detail = list.get(position);


        // The accent color only tints the order number text.
        holder.order_id.setTextColor(Color.parseColor(color));
        holder.order_id.setText(context.getString(R.string.order_number)+": " + detail.getO_id());
        holder.date.setText(detail.getDate());
        holder.cus_name.setText(detail.getCus_name());
        holder.vis_name.setText(detail.getVis_name());
        // The total view of order_layout is reused to show the address and mobile joined by " - ".
        holder.total.setText(detail.getAddress() + " - " + detail.getMobile());
        // Hidden on every bind, so a recycled holder never shows a state here.
        holder.state.setVisibility(View.GONE);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "id" extra is the order's index in Constants.temp_order_driver (the full
                // list MapActivity reads), not its row position, which differs after a search.
                // FLAG_ACTIVITY_NEW_TASK lets this start even from a non-Activity context.
                context.startActivity(new Intent(context,
                        MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", Constants.temp_order_driver.indexOf(detail)));

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the six text views of order_layout, looked up once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView order_id, date, cus_name, vis_name, total, state;

        public MyViewHolder(View itemView) {
            super(itemView);
            order_id = itemView.findViewById(R.id.txt_order_id);
            date = itemView.findViewById(R.id.txt_date);
            cus_name = itemView.findViewById(R.id.txt_cus_name);
            vis_name = itemView.findViewById(R.id.txt_vis_name);
            total = itemView.findViewById(R.id.txt_total);
            state = itemView.findViewById(R.id.txt_state);
        }
    }
}
