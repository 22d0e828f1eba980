/*
 * Shows the lines of one order in a RecyclerView, with one card per Cart entry. Each card holds a
 * 1-based row number, the name, a line reading net price × quantity = total, and a description
 * when there is one. The constructor reads the colour setting once. Each bind then colours the
 * card with that setting, or with green when the net price is zero or less. The adapter reads the
 * caller's list directly, so changes to it appear only after the caller notifies the adapter.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder> {
    Context context;
    String unit = "";
    String color = "";
    List<Cart> list;

    public boolean offline = false;


    public OrderDetailAdapter(List<Cart> list, Context context) {
        this.list = list;
        this.context = context;
        unit = " " + new SettingDB(context).GetSetting("unit");
        // The colour setting must be a string that Color.parseColor accepts, such as #RRGGBB, or
        // every bind throws.
        color = new SettingDB(context).GetSetting("color");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, row, price;
        TextView desc;
        CardView row_back;
        ConstraintLayout desc_line;
        ConstraintLayout line_separator;

        public MyViewHolder(View view) {
            super(view);
            row_back = view.findViewById(R.id.card_row);
            row = view.findViewById(R.id.txt_row);
            name = view.findViewById(R.id.txt_name);
            price = view.findViewById(R.id.txt_price);
            desc = view.findViewById(R.id.txt_desc);
            desc_line = view.findViewById(R.id.desc_line);
            line_separator = view.findViewById(R.id.line_separator);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.order_detail_layout_flat, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Cart detail = list.get(position);

        // Free rows (no net price) are highlighted in green
        if ((detail.getPrice() - detail.getOff()) <= 0) {
            holder.row_back.setCardBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.row_back.setCardBackgroundColor(Color.parseColor(color));
        }

        // The number is position + 1 under the row label, so the first card shows 1.
        holder.row.setText(context.getString(R.string.row) + "\n" + (position + 1));
        holder.line_separator.setBackgroundColor(Color.parseColor(color));
        holder.name.setText(detail.getName());

        // Net price is price minus off, formatted by PriceProgress and multiplied by the quantity.
        // For example, price 12000, off 2000 and some 3 give a net of 10000 and a total of 30000.
        holder.price.setText(Numbers.PriceProgress(detail.getPrice() - detail.getOff(), ",", 3) + " × " + Numbers.GetBy2(detail.getSome()) + " = " + Numbers.PriceProgress((detail.getPrice() - detail.getOff()) * detail.getSome(), ",", 3));

        // Spaces are stripped before the length check, so a description made only of spaces hides
        // the text and its divider just like an empty one. Both branches set visibility because
        // recycled holders keep the previous row's state.
        if (detail.getDesc().replace(" ", "").length() > 0) {
            holder.desc.setText(context.getString(R.string.desc) + " " + detail.getDesc());
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc_line.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
            holder.desc_line.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
