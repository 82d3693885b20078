/*
 * Binds each WithdrawRequest in a list to a match_card_row view, filling seven text fields per
 * row. The RecyclerView is captured in onAttachedToRecyclerView. Each row's click listener uses it
 * to map the tapped view back to a list position, so taps depend on the adapter having been
 * attached first. The pay address on every row comes from the session's user info, not from the
 * request.
 */
package com.oblario.ethgift;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblario.model.WithdrawRequest;

import java.util.ArrayList;

/**
 * Lists withdraw requests. Tapping a row whose status lacks "complete" in any letter case opens a
 * dialog showing the status and transDate.
 */
public class MatchCardAdapter extends RecyclerView.Adapter<MatchCardAdapter.MatchCardHolder> {

    /**
     * Held by reference. Changes to this list appear only after the owner notifies the adapter.
     */
    private ArrayList<WithdrawRequest> items;
    private Activity activity;
    /**
     * Set only in onAttachedToRecyclerView and read by the row click listener.
     */
    private RecyclerView recyclerView;

    public MatchCardAdapter(ArrayList<WithdrawRequest> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public MatchCardHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return createMatchCardHolder(viewGroup, n);
    }

    @Override
    public void onBindViewHolder(MatchCardHolder matchCardHolder, int n) {
        bindMatchCard(matchCardHolder, n);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        super.onAttachedToRecyclerView(r);
        this.recyclerView = r;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static public class MatchCardHolder extends RecyclerView.ViewHolder {
        TextView transId, payAddress, reqDate, withdrawStatus, amount, transDate, fee;

        MatchCardHolder(View v) {
            super(v);
            transId = v.findViewById(R.id.txtTransID);
            payAddress = v.findViewById(R.id.txtPayAddress);
            reqDate = v.findViewById(R.id.txtReqDate);
            withdrawStatus = v.findViewById(R.id.txtWithDrawStatus);
            amount = v.findViewById(R.id.txtAmount);
            transDate = v.findViewById(R.id.txtTransDate);
            fee = v.findViewById(R.id.txtFee);
        }
    }

    public MatchCardHolder createMatchCardHolder(ViewGroup viewGroup, int n) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_card_row, viewGroup, false);
        MatchCardHolder holder = new MatchCardHolder(root);
        // One listener is attached per created holder, not per bind. It therefore looks the
        // position up when tapped instead of using n, which would be stale after recycling.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns -1 (NO_POSITION) for a view no longer tied to an adapter position; such a
                // tap is ignored.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) return;
                WithdrawRequest withdrawRequest = items.get(position);
                // Example: "Completed" lowercases to contain "complete" and shows no dialog.
                // "Pending" shows a dialog with "Pending" and the transDate on two lines.
                if (withdrawRequest.reqStatus.toLowerCase().indexOf("complete") < 0) {
                    String desc = String.format("%s\n%s", withdrawRequest.reqStatus, withdrawRequest.transDate);
                    Logger.createDialog(activity, desc);
                }
            }
        });
        return holder;
    }

    public void bindMatchCard(MatchCardHolder holder, int n) {
        // This match is case-sensitive. Holders are recycled, so a row that does not match clears
        // any transId text left from an earlier bind.
        if (items.get(n).reqStatus.indexOf("OK") >= 0 || items.get(n).reqStatus.indexOf("Complete") >= 0) {
            // Example: a status of "OK" or "Completed" shows withdrawId, but "completed" in lower
            // case leaves the field empty.
            holder.transId.setText(items.get(n).withdrawId);
        } else {
            holder.transId.setText("");
        }
        // Every row shows the same current user's pay address from the session data.
        holder.payAddress.setText(MainApplication.getSessionData().userInfo.payAddress);
        holder.reqDate.setText(items.get(n).reqDate);
        holder.withdrawStatus.setText(items.get(n).reqStatus);
        holder.amount.setText(items.get(n).reqAmount);
        holder.transDate.setText(items.get(n).transDate);
        // fee is an int, so it is turned into text first. Passing the int straight to setText
        // would be read as a string resource id.
        holder.fee.setText(Integer.toString(items.get(n).fee));
    }
}
