package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

/**
 * Category tiles of the visit screen: a horizontal strip, or a grid with big categories. Each
 * tile shows the category's name and image on its own colour; the chosen one is marked. A tap
 * marks the tile and hands the category to the listener.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    /**
     * Told about every tapped category.
     */
    public interface HorizontalCategory {
        void onItemClick(Category item);
    }

    List<Category> list;
    Context context;
    SettingDB setting;
    String color = "";
    HorizontalCategory listener;

    public CategoriesAdapter(List<Category> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        color = setting.GetSetting("color");
    }

    public void setClickItemListener(HorizontalCategory listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.category_item, parent, false);
        // In the big-category grid a tile fills its column; in the strip it keeps its own width.
        if (((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager)
            v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Category detail = list.get(position);

        holder.txtname.setText(detail.getName());

        // Paths of 3 characters or fewer count as no image, as in VisitActivity.
        if (detail.getImg() != null && detail.getImg().length() > 3) {
            Glide.with(context).load(setting.GetSetting("api") + detail.getImg())
                    .error(R.mipmap.noimage)
                    .into(holder.img);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }

        // An unparsable category colour falls back to the theme colour.
        int back;
        try {
            back = Color.parseColor(detail.getColor());
        } catch (Exception e) {
            back = Color.parseColor(color);
        }
        holder.card.setCardBackgroundColor(ColorStateList.valueOf(back));

        // Both branches are set because holders are reused.
        if (detail.isSelected()) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.txtname.setTypeface(null, Typeface.BOLD);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
            holder.txtname.setTypeface(null, Typeface.NORMAL);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < list.size(); i++)
                    list.get(i).setSelected(false);
                detail.setSelected(true);
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        ImageView img;
        TextView txtname;
        View selected;

        public MyViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_category);
            img = itemView.findViewById(R.id.img_category_item);
            txtname = itemView.findViewById(R.id.txt_category_name);
            selected = itemView.findViewById(R.id.category_selected);
        }
    }
}
