/*
 * Works like MyRecyclerViewAdapter over the same list_item layout, but for messages: it binds
 * desc, data, id, llegit, remitent and resposta and has no image or demanaresposta handling. Rows
 * with a sender get the highlighted background and a status icon chosen from resposta and llegit.
 * Taps go to the registered ItemClickListener with the row position, and getItem maps a position
 * back to its id.
 */
package com.sylavik.emontserrat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapterMessages extends RecyclerView.Adapter<MyRecyclerViewAdapterMessages.ViewHolder> {

    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapterMessages(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so updates to it appear after a notify call.
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);

        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String com_PK = mData.get(position).get("id");
        holder.com_PK.setText(com_PK);

        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);

        // Cleared first because rows are recycled; a row with no sender, or with a sender but
        // neither a reply nor llegit 1, ends up with no icon.
        holder.pastilla.setBackgroundResource(0);
        holder.sobre.setImageDrawable(null);
        // only rows with a remitent get the highlighted style and status icon
        if (!remitent.isEmpty()) {

            // Rows with a non-empty remitent must hold resposta and llegit values. Example:
            // resposta empty with llegit 1 gives the double check, while resposta ok with llegit 0
            // still gives the reply icon, because a reply outranks the read flag.
            holder.pastilla.setBackgroundResource(R.drawable.customshape2);
            // reply icon when answered, double check when read

            if (!resposta.isEmpty())
            {
                holder.sobre.setImageResource(R.drawable.ico_resposta);
            }
            else if (llegit.equals("1")) {
                holder.sobre.setImageResource(R.drawable.ico_doblecheck);
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView data;
        TextView desc;
        TextView com_PK;
        TextView llegit;
        ImageView sobre;
        LinearLayout pastilla;
        TextView remitent;
        TextView resposta;



        ViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.data);
            desc = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
            sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);
            remitent = itemView.findViewById(R.id.remitent);
            resposta = itemView.findViewById(R.id.resposta);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be RecyclerView.NO_POSITION while the adapter updates;
            // without a listener the tap is ignored.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Gives the id of the row at a position inside the list.
        return mData.get(id).get("id");
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
