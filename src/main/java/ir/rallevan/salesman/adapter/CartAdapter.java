/*
 * Binds Cart rows into cart_item views. The constructor reads the theme colour and price unit from
 * settings once, while each bind opens a new SalesmanDB to list the product's bonus rules and
 * reads the "api" setting for the image. Every bind also writes its position to the "last_scroll"
 * setting, so that setting holds the row bound most recently, which is not always the first one
 * visible. Both taps start an activity with FLAG_ACTIVITY_NEW_TASK and pass only the product id.
 */
package ir.rallevan.salesman.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.AddToAshantionActivity;
import ir.rallevan.salesman.AddToCartActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

/**
 * Rows of the cart: name, code, image, price, discount, quantity and line total. A tap opens
 * AddToCartActivity on the row's product to edit (or remove) it. A product with bonus rules shows
 * them, and its bonus button opens AddToAshantionActivity on that product.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    /**
     * The caller's own list is kept, not a copy, so the caller's changes show after a notify.
     */
    List<Cart> list;
    Context context;
    SettingDB setting;
    String color = "";
    String unit = "";

    public CartAdapter(List<Cart> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        color = setting.GetSetting("color");
        // The leading space separates the unit from the formatted number it follows.
        unit = " " + setting.GetSetting("unit");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.cart_item, parent, false);
        return new MyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Cart detail = list.get(position);

        // CartActivity scrolls back near this position when it is rebuilt.
        setting.SetSetting("last_scroll", position + "");

        holder.txtname.setText(detail.getName());
        // The code line is left out when the code is null or empty.
        if (detail.getCode() != null && detail.getCode().length() > 0)
            holder.txtname.append("\nکدکالا: " + detail.getCode());

        // With a discount, price, discount and final unit price; otherwise the price alone.
        if (detail.getOff() > 0) {
            holder.txtname.append("\nقیمت: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3) + unit);
            holder.txtname.append("\nتخفیف: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getOff(), ",", 3) + unit);
            holder.txtname.append("\nفی نهایی: ");
            // Final unit price = price − off. For example, price 12000 with off 2000 prints 10000,
            // formatted by PriceProgress.
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice() - detail.getOff(), ",", 3) + unit);
        } else {
            holder.txtname.append("\nفی: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3) + unit);
        }
        holder.txtname.append("\nتعداد: ");
        holder.txtname.append(Numbers.GetBy2(detail.getSome()));

        // Line total = quantity × (price − off), as in CartActivity's total.
        holder.txttotal.setText("کــل: ");
        // For example, quantity 3 at price 12000 and off 2000 gives 3 × 10000 = 30000.
        holder.txttotal.append(Numbers.PriceProgress(detail.getSome() * (detail.getPrice() - detail.getOff()), ",", 3) + unit);
        holder.txttotal.setTextColor(Color.parseColor(color));

        // A new database helper is made on every bind; it serves both the rule list and the
        // product name lookups below.
        SalesmanDB db = new SalesmanDB(context);
        // Rules are looked up by the cart row's product id; for an empty list no rule text is
        // added.
        List<Ashantion> rules = db.GetAshantionList(detail.getId());
        for (Ashantion a : rules) {
            holder.txtname.append("\nاشانتیون با خرید " + Numbers.GetBy2(a.getBuy()) + ": "
                    + Numbers.GetBy2(a.getBonus01()) + " " + db.GetProductById(a.getProduct01()).getName());
            // The second bonus is shown only when both its product id and its quantity are
            // positive.
            if (a.getProduct02() > 0 && a.getBonus02() > 0)
                holder.txtname.append(" و " + Numbers.GetBy2(a.getBonus02()) + " " + db.GetProductById(a.getProduct02()).getName());
        }
        // The button is hidden when there are no rules, but a listener is still attached, because
        // holders are reused.
        holder.btnashantion.setVisibility(rules.isEmpty() ? View.GONE : View.VISIBLE);
        holder.btnashantion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, AddToAshantionActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", detail.getId()));
            }
        });

        // The URL is the raw "api" setting followed directly by the row's img path; no separator
        // is added here.
        Glide.with(context)
                .load(setting.GetSetting("api") + detail.getImg())
                .error(R.mipmap.noimage)
                .into(holder.img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddToCartActivity reads the row back from the cart by this product id.
                context.startActivity(new Intent(context, AddToCartActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", detail.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at each call, so rows added or removed by the caller count
        // after a notify.
        return list.size();
    }

    /**
     * Looks up the row's four views once, so each bind only fills them in.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView txtname, txttotal;
        View btnashantion;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            txtname = itemView.findViewById(R.id.txt_info);
            txttotal = itemView.findViewById(R.id.txt_row_total);
            btnashantion = itemView.findViewById(R.id.btn_ashantion);
        }
    }
}
