package com.oblario.callback;

/**
 * Receives the result of a TransactionLoader request, tagged with the code the caller gave it.
 */
public interface RequestCallback {
    void onResult(boolean success, Object result, String errorMsg, int callIdCode);

    void showProgress(int callIdCode);
}
