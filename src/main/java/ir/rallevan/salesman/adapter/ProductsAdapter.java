/*
 * Binds the product list to a RecyclerView in one of three layouts chosen by the visit_view
 * setting. Each row shows a text block (name, code, consumer price, then either a price or a
 * discount breakdown), a Glide-loaded image, an in-cart marker, and taps that open the zoom or
 * add-to-cart screens. Before a row is bound, getProduct replaces the product's price with the
 * level chosen by default_price, and base_price keeps each id's first seen price so it can be
 * restored. Call setScale before rows are bound, and resetDefPrice after the default price setting
 * changes; both only load settings into fields that later binds read.
 */
package ir.rallevan.salesman.adapter;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.AddToCartActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.ZoomImageActivity;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

    CircularProgressDrawable placeHolder;
    /**
     * Scale applied to both image axes. It stays 0 until setScale runs, and a scale of 0 shrinks
     * images to nothing.
     */
    int scale;
    Context context;
    List<Product> list;
    SettingDB setting;
    String color = "";
    /** Each product's base price, so a later change back to level 0 shows it again. */
    Map<Integer, Double> base_price = new HashMap<>();

    public ProductsAdapter(List<Product> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        color = setting.GetSetting("color");
        try {
            // A missing or non-numeric default_price falls back to 0, so no level is applied and
            // the base price is shown.
            def_price = Integer.parseInt(setting.GetSetting("default_price"));
        } catch (Exception e) {
            def_price = 0;
        }
    }

    /**
     * Rereads default_price with the same fallback as the constructor. Rows pick up the new level
     * only when they are bound again, e.g. after notifyDataSetChanged.
     */
    public void resetDefPrice() {
        try {
            def_price = Integer.parseInt(setting.GetSetting("default_price"));
        } catch (Exception e) {
            def_price = 0;
        }
    }

    public void setScale() {
        try {
            // Any value of img_dir that cannot be parsed gives a scale of 1, the normal size.
            scale = Integer.parseInt(setting.GetSetting("img_dir"));
        } catch (Exception e) {
            scale = 1;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txtname;
        ImageButton btnAddToCart;
        ImageView is_in;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            btnAddToCart = view.findViewById(R.id.btnAddToCard);
            txtname = view.findViewById(R.id.txt_info);
            is_in = view.findViewById(R.id.is_in_cart);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The layout is fixed when a holder is created, so holders that already exist keep their
        // old layout after visit_view changes. Unknown values fall back to the list layout.
        switch (setting.GetSetting("visit_view")){
            case "GRID":
                itemView = LayoutInflater.from(context).inflate(R.layout.p_grid, parent, false);
                    break;
            case "SLIDE":
                itemView = LayoutInflater.from(context).inflate(R.layout.p_slide, parent, false);
                break;
            case "LIST":
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.p_list, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    /**
     * Price level index: 1 to 4 select price2 to price5, and any other value keeps the base price.
     */
    int def_price;


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Product detail = getProduct(position);
        // Every bind overwrites last_scroll, so the setting holds the most recently bound
        // position, not necessarily the top visible row.
        setting.SetSetting("last_scroll", "" + position);


        holder.txtname.setText(detail.getName());

        String code_break = "\n";
        if (!detail.getCode().isEmpty()) {
            holder.txtname.append(code_break + context.getString(R.string.code) + ": " + detail.getCode());
            code_break = "\n";
        } else
            code_break = "\n\n";

        if (detail.getConsumer() > 0) {
            holder.txtname.append(code_break + context.getString(R.string.consumer_fi) + ": " + Numbers.PriceProgress(detail.getConsumer(), ",", 3) + " " + setting.GetSetting("unit"));
        }


        // The gap before the plain price line is a single newline only when both a code and a
        // consumer price were shown; otherwise it is a blank line. For example, a product with a
        // code but no consumer price gets an empty line before its price.
        if (detail.getConsumer() > 0 && !detail.getCode().isEmpty())
            code_break = "\n";
        else
            code_break = "\n\n";

        if (new SalesmanDB(context).isInCart(detail.getId()))
            holder.is_in.setVisibility(View.VISIBLE);
        else
            holder.is_in.setVisibility(View.GONE);

        // With a discount, three lines follow, each with the unit: the price, the discount, and
        // price minus discount. For example, price 10000 and off 1500 show 10000, 1500 and 8500.
        if (detail.getOff() > 0) {
            holder.txtname.append("\n" + "\u0642\u06cc\u0645\u062a: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
            holder.txtname.append(" " + setting.GetSetting("unit"));

            holder.txtname.append("\n" + "\u062a\u062e\u0641\u06cc\u0641: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getOff(), ",", 3));
            holder.txtname.append(" " + setting.GetSetting("unit"));

            holder.txtname.append("\n" + "\u0641\u06cc \u0646\u0647\u0627\u06cc\u06cc: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice() - detail.getOff(), ",", 3));
            holder.txtname.append(" " + setting.GetSetting("unit"));
        } else {
            holder.txtname.append(code_break + "\u0641\u06cc: ");
            holder.txtname.append(Numbers.PriceProgress(detail.getPrice(), ",", 3));
            holder.txtname.append(" " + setting.GetSetting("unit"));
        }
        placeHolder = new CircularProgressDrawable(context);
        placeHolder.setColorSchemeColors(context.getResources().getColor(R.color.white));
        placeHolder.setTintList(context.getResources().getColorStateList(R.color.white));
        placeHolder.setTint(context.getResources().getColor(R.color.white));
        placeHolder.setCenterRadius(30f);
        placeHolder.setStrokeWidth(5f);
        placeHolder.start();
        // The image URL is the api setting joined with the product's img path; failed loads show
        // the noimage resource.
        Glide.with(context).load(setting.GetSetting("api") + detail.getImg()).placeholder(placeHolder).error(R.mipmap.noimage).into(holder.img);
        holder.img.setScaleX(scale);
        holder.img.setScaleY(scale);
        if (setting.GetSetting("visit_view").equals("GRID")) {
            holder.btnAddToCart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image path of two characters or fewer counts as no image, so tapping it does
                // nothing.
                if (detail.getImg().length() > 2)
                    context.startActivity(new Intent(context, ZoomImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("image", setting.GetSetting("api") + detail.getImg()));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row does the same as the add button.
                holder.btnAddToCart.callOnClick();
            }
        });
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AddToCartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", detail.getId()));
            }
        });
    }

    // Replaces the product's price with the configured default price level, if it is set
    private Product getProduct(int position) {
        Product product = list.get(position);
        double price = 0.0;
        switch (def_price) {
            case 1:
                price = product.getPrice2();
                break;
            case 2:
                price = product.getPrice3();
                break;
            case 3:
                price = product.getPrice4();
                break;
            case 4:
                price = product.getPrice5();
                break;
        }

        // A level price of 0 or less keeps the base price, taken when the row was first bound.
        base_price.putIfAbsent(product.getId(), product.getPrice());
        product.setPrice(price > 0 ? price : base_price.get(product.getId()));

        return product;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }
}
