/*
 * Shows avatar choices, one row per Rout whose name is an avatar key such as "001", and lets the
 * user pick one by saving that key under the "avatar" setting. The constructor reads the color and
 * sex settings once and puts "000" in "avatar" when the stored value is shorter than three
 * characters. Each bind compares the row's key with the current "avatar" setting to set the
 * checkbox, then picks a female or male image for the key. A tap saves the key and redraws every
 * row, so only the new choice stays checked.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class ChooseAvatarAdapter extends RecyclerView.Adapter<ChooseAvatarAdapter.MyViewHolder> {

    /**
     * Rows to show; each Rout's name is the avatar key, used both to pick the image and as the
     * value saved in the setting.
     */
    List<Rout> list;
    Context context;
    /**
     * Accent color read once and passed to Color.parseColor on every bind, so it must be a
     * parseable color string or binding throws.
     */
    String color = "";
    /**
     * Only "female" selects the f-prefixed images; any other value, including empty, selects the
     * m-prefixed set.
     */
    String sex = "";
    SettingDB setting;

    public ChooseAvatarAdapter(List<Rout> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        color = setting.GetSetting("color");
        sex = setting.GetSetting("sex");
        // A stored value shorter than three characters, for example empty, becomes "000", which no
        // row key below produces an image for, so no row starts checked unless a row is named
        // "000".
        if (setting.GetSetting("avatar").length()<3)
            setting.SetSetting("avatar", "000");
    }

    @NonNull
    @Override
    public ChooseAvatarAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.sel_avatar, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAvatarAdapter.MyViewHolder holder, final int position) {
        final Rout detail = list.get(position);

        // Color.parseColor throws IllegalArgumentException when the color is empty or malformed.
        holder.selected.setButtonTintList(ColorStateList.valueOf(Color.parseColor(color)));
        // Cleared first because a recycled holder keeps the checked state of the row it showed
        // before. The setting is read again on each bind, so a click saved a moment ago shows
        // after notifyDataSetChanged.
        holder.selected.setChecked(false);
        if (setting.GetSetting("avatar").equals(detail.getName()))
            holder.selected.setChecked(true);
        // Keys "001" to "009" and "0010" to "0012" each map to a numbered image; any other key
        // falls back to the generic female profile image.
        if (sex.equals("female")) {
            switch (detail.getName()) {
                case "001":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f001));
                    break;
                case "002":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f002));
                    break;
                case "003":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f003));
                    break;
                case "004":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f004));
                    break;
                case "005":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f005));
                    break;
                case "006":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f006));
                    break;
                case "007":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f007));
                    break;
                case "008":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f008));
                    break;
                case "009":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f009));
                    break;
                case "0010":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f0010));
                    break;
                case "0011":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f0011));
                    break;
                case "0012":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.f0012));
                    break;
                default:
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.femaleprofile));
                    break;
            }
        } else {
            // Same key mapping for the male set, with maleprofile as the fallback for unknown
            // keys.
            switch (detail.getName()) {
                case "001":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m001));
                    break;
                case "002":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m002));
                    break;
                case "003":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m003));
                    break;
                case "004":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m004));
                    break;
                case "005":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m005));
                    break;
                case "006":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m006));
                    break;
                case "007":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m007));
                    break;
                case "008":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m008));
                    break;
                case "009":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m009));
                    break;
                case "0010":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m0010));
                    break;
                case "0011":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m0011));
                    break;
                case "0012":
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.m00122));
                    break;
                default:
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.mipmap.maleprofile));
                    break;
            }
        }

        // Saving and then calling notifyDataSetChanged rebinds all rows, so the row checked before
        // clears and this one becomes checked. The listener is set again on every bind, so it
        // always holds the row's current detail.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting.SetSetting("avatar",detail.getName());
                notifyDataSetChanged();
            }
        });

        // Sends a checkbox tap through the row's click so both paths save the same key. The rebind
        // that follows then sets the checkbox from the setting, not from the tap's own toggle.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemView.callOnClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the image and checkbox views found once for each inflated sel_avatar view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        CheckBox selected;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            selected = itemView.findViewById(R.id.selected);
        }
    }
}
