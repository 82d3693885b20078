/*
 * Adapts a list of `UserInfo` into ranking rows built from the `competion_row` layout. Each row
 * shows the 1-based position with the user name, and the total balance. The adapter keeps the
 * caller's list rather than a copy, so changes to that list show only after a notify call.
 * `onCreateViewHolder` and `onBindViewHolder` pass straight through to `createHolder` and
 * `bindHolder`.
 */
package com.oblario.ethgift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblario.model.UserInfo;

import java.util.ArrayList;

public class RankAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    private Context context;
    private ArrayList<UserInfo> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from `createHolder`, so the cast always finds a `RankHolder`.
        RankHolder rankHolder = (RankHolder) holder;
        bindHolder(rankHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public RankAdapter(ArrayList<UserInfo> objects, Context context) {
        this.items = objects;
        this.context = context;
    }

    public RankHolder createHolder(ViewGroup parent, int viewType) {
        // Passes `false` for attachToRoot because RecyclerView adds the row itself; `parent` only
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.competion_row, parent, false);
        return new RankHolder(view);
    }

    public void bindHolder(RankHolder holder, final int position) {
        // The position is shifted by one, e.g. position 0 with name "x" shows "1.x"; `%d` is
        // formatted in the default locale.
        holder.nameView.setText(String.format("%d.%s",position + 1,items.get(position).userName));
        // The second column shows the total balance.
        holder.amountView.setText(Integer.toString(items.get(position).totalBalance));
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Static, so holders keep no reference to the adapter; the two views are looked up once per
     * inflated row.
     */
    public static class RankHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;
        RankHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txtCompUserName);
            amountView = itemView.findViewById(R.id.txtCompTotalAmount);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
