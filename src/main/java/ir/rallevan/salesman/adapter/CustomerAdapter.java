/*
 * Lists customers with name, code, phones and address, plus optional last-visit and last-order
 * lines, and handles a row tap in one of two modes chosen by the public isSelecting flag. In
 * browse mode the tapped customer is stored in Constants.temp_customer and CustomerSingle is
 * opened. In selecting mode a blocked customer is refused with a message. Any other customer is
 * written into the visit stored through SalesmanDB, Constants.FINISSHING is raised and the hosting
 * Activity is finished, so this mode needs an Activity context.
 */
package ir.rallevan.salesman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.rallevan.salesman.CustomerSingle;
import ir.rallevan.salesman.R;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {

    List<Customer> list;
    Context context;
    /**
     * Read when a row is tapped, not when it is bound, so changing it affects rows that are
     * already on screen.
     */
    public boolean isSelecting = false;
    SettingDB setting;
    String color = "";

    public CustomerAdapter(List<Customer> list, Context context) {
        this.list = list;
        this.context = context;
        setting = new SettingDB(context);
        color = setting.GetSetting("color");
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.simple_text_amatis, parent, false);

        return new MyViewHolder(v);
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Customer detail = list.get(position);


        // Both branches set the end drawable, so a recycled holder does not keep the block icon of
        // a blocked customer.
        if (detail.isBlack_list()) {
            holder.txtname.setCompoundDrawablesWithIntrinsicBounds( null, null,
                    ContextCompat.getDrawable(context,R.drawable.baseline_block_24), null);
        } else {
            holder.txtname.setCompoundDrawablesWithIntrinsicBounds( null, null,
                    null, null);
        }

        // The landline is added after " - " whenever it is non-empty. For example, mobile M with
        // phone P shows "M - P", and an empty phone shows just "M". The selection path below uses
        // a length above 3 instead.
        String phone = "";
        if (!detail.getPhone().isEmpty())
            phone = " - " + detail.getPhone();
        holder.txtname.setText(context.getString(R.string.cus_name)+": " + detail.getName() + "        " +
                context.getString(R.string.code)+": " + detail.getCode() + "\n" +
                context.getString(R.string.tell)+": " + detail.getMobile() + phone + "\n" +
                context.getString(R.string.address)+": " + detail.getAddress());

        // Spaces are removed before the empty check, so a value made only of spaces hides the
        // line. getLast_visit must not return null.
        if (!(detail.getLast_visit().replace(" ", "").isEmpty())) {
            String label = context.getString(R.string.last_visit)+ ": ";
            // Plain string equality with MyDate.getCurrentShamsidate(), so the stored date must
            // use the same format for "today" and the check icon to appear.
            if (detail.getLast_visit().equals(MyDate.getCurrentShamsidate())) {
                label += (context.getString(R.string.today));
                holder.txtvisit.setCompoundDrawablesWithIntrinsicBounds( null, null,
                        ContextCompat.getDrawable(context,R.drawable.ic_baseline_done_24), null);
                // setCompoundDrawableTintList and Context.getColorStateList need API 23 (M), so
                // older devices show the icon without the green tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    holder.txtvisit.setCompoundDrawableTintList(context.getColorStateList(R.color.green));

            } else {
                label += (detail.getLast_visit());
                // Removes the icon a recycled holder may still carry from a row that was visited
                // today.
                holder.txtvisit.setCompoundDrawablesWithIntrinsicBounds( null, null,
                        null, null);

            }
            holder.txtvisit.setText(label);
            holder.txtvisit.setVisibility(View.VISIBLE);
        } else {
            holder.txtvisit.setVisibility(View.GONE);

        }
        // Same rules as the last-visit line, applied to the last order date.
        if (detail.getLast_order().replace(" ", "").length() > 0) {
            String label = context.getString(R.string.last_order)+ ": ";
            if (detail.getLast_order().equals(MyDate.getCurrentShamsidate())) {
                label += (context.getString(R.string.today));
                holder.txtorder.setCompoundDrawablesWithIntrinsicBounds( null, null,
                        ContextCompat.getDrawable(context,R.drawable.ic_baseline_done_24), null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    holder.txtorder.setCompoundDrawableTintList(context.getColorStateList(R.color.green));

            } else {
                label += (detail.getLast_order());
                holder.txtorder.setCompoundDrawablesWithIntrinsicBounds( null, null,
                        null, null);
            }
            holder.txtorder.setText(label);
            holder.txtorder.setVisibility(View.VISIBLE);
        } else {
            holder.txtorder.setVisibility(View.GONE);

        }

        // A positive account value tints the row background. Zero or a negative value makes it
        // transparent, and this is reset on every bind for recycled holders.
        if (detail.getAccount() > 0)
            holder.back_color.setBackgroundColor(context.getResources().getColor(R.color.bed_color));
        else
            holder.back_color.setBackgroundColor(context.getResources().getColor(R.color.transparent));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mode is checked at click time, so the same bound row can either select or
                // browse.
                if (isSelecting) {
                    if (detail.isBlack_list()) {
                        // The cast means this path needs an Activity as the context; a plain
                        // application context would throw ClassCastException.
                        Globals.ShowMessage((Activity) context, context.getString(R.string.mes_customer_is_blocked), 3, Toast.LENGTH_LONG);
                    } else {
                        // Reads the current visit, fills in the customer fields and writes the
                        // visit back. The tell field gets the mobile, and the phone after " - "
                        // when it has more than 3 characters, as the customer page shows them.
                        Visit v = new SalesmanDB(context).GetVisit();
                        v.setCus_id(detail.getId());
                        v.setCus_img(detail.getImg());
                        v.setCus_name(detail.getName());
                        v.setAddress(detail.getAddress());
                        v.setTell(detail.getMobile() + (detail.getPhone().length() > 3 ? " - " + detail.getPhone() : ""));
                        new SalesmanDB(context).updateVisit(v);
                        Constants.FINISSHING = true;
                        Globals.ShowMessage((Activity) context, detail.getName() + " " + context.getString(R.string.selected), 2, Toast.LENGTH_LONG);
                        // Keeps the chosen customer in the shared field after this screen
                        // finishes.
                        Constants.temp_customer = detail;
                        ((Activity) context).finish();
                    }
                } else {
                    // Hands the customer to CustomerSingle through a static field instead of
                    // intent extras, so it has to be set before startActivity.
                    Constants.temp_customer = detail;
                    context.startActivity(new Intent(context, CustomerSingle.class));
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the three text lines and the background layout; txt_sub_info and txt_sub_info_01 carry
     * the visit and order lines.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtname, txtvisit,txtorder;
        ConstraintLayout back_color;


        public MyViewHolder(View itemView) {
            super(itemView);
            txtname = itemView.findViewById(R.id.txt_info);
            txtvisit = itemView.findViewById(R.id.txt_sub_info);
            txtorder=itemView.findViewById(R.id.txt_sub_info_01);
            back_color = itemView.findViewById(R.id.lay_back_color);

        }
    }

}
