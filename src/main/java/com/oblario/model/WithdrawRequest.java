/*
 * A payout request that Firebase maps field by field. Annotated fields use the given keys; the
 * rest map under their own names.
 */
package com.oblario.model;

import com.google.firebase.database.PropertyName;

/**
 * A payout request under withDraws/{pushId}; the listed keys are the ones the history loaders read.
 */
public class WithdrawRequest {
    public String userName = "";
    @PropertyName("ReqAmount") public String reqAmount = "";
    @PropertyName("ReqDate") public String reqDate = "";
    @PropertyName("ReqIP") public String reqIp = "";
    @PropertyName("ReqStatus") public String reqStatus = "";
    @PropertyName("WithDrawID") public String withdrawId = "";
    @PropertyName("TotalAdsClick") public int totalAdsClick;
    @PropertyName("TransDate") public String transDate = "";
    /**
     * The fee is stored under the key "Free".
     */
    @PropertyName("Free") public int fee;
    /**
     * Unlike the annotated strings, these start as null rather than "".
     */
    public String txHash, network, note, refundId, txId, amountPaid, memo, error, comment,
            reqMethod, provider, payoutMethod;

    /**
     * Firebase needs a public no-argument constructor to build the object when it reads a
     * snapshot.
     */
    public WithdrawRequest() {
    }

    public WithdrawRequest(String userName) {
        this.userName = userName;
    }
}
