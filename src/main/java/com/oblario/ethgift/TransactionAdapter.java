/*
 * Shows WithdrawRequest records in RecyclerView rows inflated from the same match_card_row layout
 * as MatchCardAdapter. It hides the transaction id and tour date views. It reuses the fee field to
 * show the request's userName under a "UserID: " label. Rows get no click handling here. The pay
 * address on each row comes from the session's user info.
 */
package com.oblario.ethgift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblario.model.WithdrawRequest;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {

    private ArrayList<WithdrawRequest> items;
    private Context context;
    private RecyclerView recyclerView;

    public TransactionAdapter(ArrayList<WithdrawRequest> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return createTransactionHolder(viewGroup, n);
    }

    @Override
    public void onBindViewHolder(TransactionHolder transactionHolder, int n) {
        bindTransaction(transactionHolder, n);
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

    static public class TransactionHolder extends RecyclerView.ViewHolder {
        /**
         * tourDate and feeLabel are looked up in match_card_row too. bindTransaction calls methods
         * on both, so that layout must contain those ids.
         */
        TextView transId, payAddress, reqDate, withdrawStatus, amount, transDate, fee, tourDate, feeLabel;

        TransactionHolder(View v) {
            super(v);
            transId = v.findViewById(R.id.txtTransID);
            tourDate = v.findViewById(R.id.txtTourDate);
            payAddress = v.findViewById(R.id.txtPayAddress);
            reqDate = v.findViewById(R.id.txtReqDate);
            withdrawStatus = v.findViewById(R.id.txtWithDrawStatus);
            amount = v.findViewById(R.id.txtAmount);
            transDate = v.findViewById(R.id.txtTransDate);
            fee = v.findViewById(R.id.txtFee);
            feeLabel = v.findViewById(R.id.txtFeeLabel);
        }
    }

    public TransactionHolder createTransactionHolder(ViewGroup viewGroup, int n) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_card_row, viewGroup, false);
        TransactionHolder holder = new TransactionHolder(root);
        return holder;
    }

    public void bindTransaction(TransactionHolder holder, int n) {
        // Unlike MatchCardAdapter, nothing clears transId for other statuses. The view is hidden
        // just below in every case.
        if (items.get(n).reqStatus.indexOf("OK") >= 0 || items.get(n).reqStatus.indexOf("Complete") >= 0) {
            holder.transId.setText(items.get(n).withdrawId);
        }
        // Both views are set GONE on every bind and never made visible again, so they take no
        // space in any row.
        holder.transId.setVisibility(View.GONE);
        holder.tourDate.setVisibility(View.GONE);
        // Every row shows the same current user's pay address from the session data.
        holder.payAddress.setText(MainApplication.getSessionData().userInfo.payAddress);
        holder.reqDate.setText(items.get(n).reqDate);
        holder.withdrawStatus.setText(items.get(n).reqStatus);
        holder.transDate.setText(items.get(n).transDate);
        holder.amount.setText(items.get(n).reqAmount);
        // The fee row is reused: its label becomes "UserID: " and its value the request's
        // userName, so no fee amount is shown.
        holder.feeLabel.setText("UserID: ");
        holder.fee.setText(items.get(n).userName);
    }
}
