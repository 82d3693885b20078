// Stand-in for the Chartboost SDK: error kinds reported to the delegate.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError { INTERNAL, NO_AD_FOUND, NETWORK_FAILURE }

    public enum CBClickError { URI_INVALID, INTERNAL }

    private CBError() {
    }
}
