/*
 * Lists the rows of an order being edited. Each shows the product name, an optional code, the unit
 * price with any discount, the quantity and the line total, plus a Glide-loaded image and an edit
 * button. Tapping the image opens ZoomImageActivity with the full image URL built from the "api"
 * setting. Tapping edit clears Constants.rowEdited and opens EditOrderRowActivity with the row's
 * fields as extras. Every bind also saves its position under "last_scroll".
 */
package ir.rallevan.salesman.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.EditOrderRowActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.ZoomImageActivity;
import ir.rallevan.salesman.models.EditOrderDetail;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class EditOrderAdapter extends RecyclerView.Adapter<EditOrderAdapter.MyViewHolder> {

    String color = "";
    List<EditOrderDetail> list;
    Context context;
    SettingDB setting;
    /**
     * Created once here; no shown method in this adapter calls it.
     */
    SalesmanDB salesmanDB;

    public EditOrderAdapter(List<EditOrderDetail> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        salesmanDB = new SalesmanDB(context);
        color = setting.GetSetting("color");
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.edit_order, parent, false);
        return new MyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {


        final EditOrderDetail detail = list.get(position);

        // Written on every bind, so it holds the position bound most recently. While scrolling,
        // that can be a row just coming into view rather than the one the user is looking at.
        setting.SetSetting("last_scroll", position + "");

        holder.txtname.setText(detail.getName());
        // The code line is added only when the code is non-empty.
        if (detail.getCode().length() > 0)
            holder.txtname.append("\nکدکالا: " + detail.getCode());
        // Price lines appear only for a positive quantity. With a positive off, three lines show
        // the price, the off and the price minus off; for example, price 1000 and off 200 show
        // 800. Otherwise a single price line is shown.
        if (detail.getSome() > 0) {
            if (detail.getOff() > 0) {
                holder.txtname.append("\nقیمت: ");
                holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
                holder.txtname.append(" " + setting.GetSetting("unit"));
                holder.txtname.append("\nتخفیف: ");
                holder.txtname.append(Numbers.PriceProgress(detail.getOff(), ",", 3));
                holder.txtname.append(" " + setting.GetSetting("unit"));
                holder.txtname.append("\nفی نهایی: ");
                holder.txtname.append(Numbers.PriceProgress(detail.getPrice() - detail.getOff(), ",", 3));
                holder.txtname.append(" " + setting.GetSetting("unit"));
            } else {
                holder.txtname.append("\nفی: ");
                holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
                holder.txtname.append(" " + setting.GetSetting("unit"));
            }
            holder.txtname.append("\nتعداد: ");
            holder.txtname.append(Numbers.GetBy2(detail.getSome()));
        }
        // The total is quantity times (price minus off); for example, 3 × (1000 − 200) gives 2400,
        // formatted by Numbers.PriceProgress and followed by the unit setting.
        holder.txttotal.setText(("کــل: "));
        holder.txttotal.append(Numbers.PriceProgress(detail.getSome() * (detail.getPrice() - detail.getOff()), ",", 3));
        holder.txttotal.append(" " + setting.GetSetting("unit"));
        // A quantity of zero or less replaces the computed total with the row_deleted text.
        if (detail.getSome() <= 0)
            holder.txttotal.setText(context.getString(R.string.row_deleted));

        // The URL is the "api" setting followed by the row's image path; a failed load shows
        // noimage instead.
        Glide.with(context)
                .load(setting.GetSetting("api") + detail.getImg())
                .error(R.mipmap.noimage)
                .into(holder.img);

        // Color.parseColor throws if the color setting is empty or malformed.
        holder.btnEdit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only image paths longer than two characters open the zoom view, so a tap on an
                // empty or very short path does nothing.
                if (detail.getImg().length() > 2)
                    context.startActivity(new Intent(context, ZoomImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("image", setting.GetSetting("api") + detail.getImg()));

            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before EditOrderRowActivity starts, so a true value seen afterwards was
                // set after this tap.
                Constants.rowEdited = false;
                context.startActivity(new Intent(context,
                        EditOrderRowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", detail.getId())
                        .putExtra("pid", detail.getP_id())
                        .putExtra("price", detail.getPrice())
                        .putExtra("some", detail.getSome())
                        .putExtra("desc", detail.getDesc())
                        .putExtra("off", detail.getOff()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the image, the edit button and the two text views of edit_order for each inflated
     * view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        ImageButton btnEdit;
        TextView txtname, txttotal;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            btnEdit = itemView.findViewById(R.id.btnEditCard);
            txtname = itemView.findViewById(R.id.txt_info);
            txttotal = itemView.findViewById(R.id.txt_total);
        }
    }
}
