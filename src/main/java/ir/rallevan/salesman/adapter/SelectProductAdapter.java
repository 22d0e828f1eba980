/*
 * Shows products as plain text rows for picking one to add to an order being edited. Tapping a row
 * builds an EditOrderDetail with a starting quantity and stores it in the static
 * Constants.tempEditRow, with Constants.rowAdded set to true. It then finishes the hosting
 * Activity, so the context passed in must be an Activity or the cast throws.
 */
package ir.rallevan.salesman.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Numbers;

import java.util.List;

public class SelectProductAdapter extends RecyclerView.Adapter<SelectProductAdapter.MyViewHolder> {
    Context context;
    List<Product> list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtname, txtvisit, txtorder;
        ConstraintLayout back_color;

        public MyViewHolder(View view) {
            super(view);
            txtname = view.findViewById(R.id.txt_info);
            txtvisit = view.findViewById(R.id.txt_sub_info);
            txtorder = view.findViewById(R.id.txt_sub_info_01);
            back_color = view.findViewById(R.id.lay_back_color);
        }
    }

    public SelectProductAdapter(List<Product> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.simple_text_amatis, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Product detail = list.get(position);

        holder.txtname.setText(detail.getName());

        // The code line appears only when a code is present. After it comes either the price, the
        // discount and the net price, or a single price line; no unit is added here.
        if (detail.getCode().length() > 0)
            holder.txtname.append("\n" + context.getString(R.string.code) + ": " + detail.getCode());

        if (detail.getOff() > 0) {
            holder.txtname.append("\n" + "\u0642\u06cc\u0645\u062a: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
            holder.txtname.append("\n" + "\u062a\u062e\u0641\u06cc\u0641: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getOff(), ",", 3));
            holder.txtname.append("\n" + "\u0641\u06cc \u0646\u0647\u0627\u06cc\u06cc: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice() - detail.getOff(), ",", 3));
        } else {
            holder.txtname.append("\n" + "\u0641\u06cc: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row is built fresh on each tap from the Product captured at bind time.
                EditOrderDetail row = new EditOrderDetail();
                // Start from the minimum order amount, bounded by stock and maximum
                float some = detail.getMin();
                // A step value (up) above 1 replaces min outright, even when it is smaller. Stock
                // then caps the quantity, and max caps it only when max is positive. For example,
                // min 1, up 6, stack 4 and max 10 give 6, then 4. With max 0 there is no max cap.
                if (detail.getUp() > 1)
                    some = detail.getUp();
                if (some > detail.getStack())
                    some = detail.getStack();
                if (some > detail.getMax() && detail.getMax() > 0)
                    some = detail.getMax();

                row.setP_id(detail.getId());
                row.setSome(some);
                // Price and off are copied as the list holds them, and the description starts
                // empty.
                row.setPrice(detail.getPrice());
                row.setOff(detail.getOff());
                row.setCode(detail.getCode());
                row.setDesc("");
                row.setName(detail.getName());
                row.setImg(detail.getImg());
                Constants.tempEditRow = row;
                Constants.rowAdded = true;
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
