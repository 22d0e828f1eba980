/*
 * Shows routes as rows of HTML-rendered text, each with a route icon on its right tinted in the
 * configured color, and opens a customer screen for the route that is tapped. The constructor
 * reads the "color" setting once, and every row's icon tint reuses it. The public isSelecting flag
 * is read at click time and chooses between SelectCustomerActivity and CustomersActivity. Both
 * screens receive the route's id as the "id" extra.
 */
package ir.rallevan.salesman.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.CustomersActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.SelectCustomerActivity;
import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class SelectRoutAdapter extends RecyclerView.Adapter<SelectRoutAdapter.MyViewHolder> {
    Context context;
    List<Rout> list;
    /**
     * Holds the "color" setting as read once in the constructor. On API 23 and above it goes
     * through Color.parseColor on every bind, so it must be a string that method accepts, such as
     * "#RRGGBB".
     */
    String color="";
    /**
     * Read when a row is clicked, not when it is bound, so changing it affects the next tap
     * without any rebinding.
     */
    public boolean isSelecting=false;

    public SelectRoutAdapter(List<Rout> list, Context context) {
        this.list = list;
        this.context = context;
        color=new SettingDB(context).GetSetting("color");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).
                inflate(R.layout.simple_text_amatis,parent,false);
        return new SelectRoutAdapter.MyViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {
        final Rout detail ;
        detail = list.get(position);

        // The two-argument Html.fromHtml with flags exists only from API 24 (N), so older releases
        // fall back to the single-argument form.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
            holder.txtname.setText(Html.fromHtml(detail.getName(),Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        }else {
            holder.txtname.setText(Html.fromHtml(detail.getName()));
        }
        // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, uses the bounds
        // already set on the drawable, so the 60x60 pixel box must be set first or the icon gets
        // no size.
        Drawable d= context.getResources().getDrawable(R.drawable.ic_twotone_route_24);
        d.setBounds(0,0,60,60);
        holder.txtname.setCompoundDrawables(null,null,d,null);
        // setCompoundDrawableTintList exists only from API 23 (M), so on older devices the icon
        // keeps its own colors.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            holder.txtname.setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
        }

        // The listener captures this position's detail, and each rebind installs a new listener
        // for the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(isSelecting){
                    intent=new Intent(context, SelectCustomerActivity.class);
                }else {
                    intent=new Intent(context, CustomersActivity.class);
                }
                // NEW_TASK lets startActivity succeed when context is not an Activity, for example
                // an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("id",detail.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtname;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtname=itemView.findViewById(R.id.txt_info);

        }
    }
}
