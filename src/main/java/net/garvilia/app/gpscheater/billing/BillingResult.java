// The outcome of a billing operation: the store's response code (or a helper code below 0) and a message.
package net.garvilia.app.gpscheater.billing;

public final class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ": " + BillingHelper.getResponseDesc(response) + ")";
    }
}
