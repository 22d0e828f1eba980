/*
 * Lists visits as rows of HTML-rendered text, each painted with a background color taken from the
 * visit's own code field. Tapping a row opens OrderSingleActivity with the visit's id as the "id"
 * extra, but only for ids above zero.
 */
package ir.rallevan.salesman.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.OrderSingleActivity;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class VisitsAdapter extends RecyclerView.Adapter<VisitsAdapter.MyViewHolder> {
    Context context;
    List<Visit> list;
    String unit="";
    String color="";
    public boolean offline=false;

    public VisitsAdapter(List<Visit> list, Context context) {
        this.list = list;
        this.context = context;
        unit=" "+new SettingDB(context).GetSetting("unit");
        color=new SettingDB(context).GetSetting("color");

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).
                inflate(R.layout.just_text_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {
        final Visit detail ;
        detail = list.get(position);
        
        // The flagged Html.fromHtml overload exists only from API 24 (N), so older releases use
        // the one-argument form.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
            holder.txt.setText(Html.fromHtml(detail.getCm(),Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        }else {
            holder.txt.setText(Html.fromHtml(detail.getCm()));
        }
        // getCode is treated as a color string: "#FF0000" gives a red row, while "abc" or a null
        // code makes Color.parseColor throw, and the catch then falls back to the transparent
        // color resource.
        try {
            holder.txt.setBackgroundColor(Color.parseColor(detail.getCode()));
        }catch (Exception e){
            holder.txt.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }



        // The listener sits on the text view rather than itemView, so only taps that land on the
        // text open the order.
        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose id is 0 or negative do nothing when tapped.
                if(detail.getId()>0) {
                    context.startActivity(new Intent(context, OrderSingleActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                            putExtra("id", detail.getId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        CardView cardView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt=itemView.findViewById(R.id.txt);
            cardView=itemView.findViewById(R.id.cardView);
        }
    }
}
