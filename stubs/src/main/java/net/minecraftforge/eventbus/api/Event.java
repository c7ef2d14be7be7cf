// Stand-in for the host class net.minecraftforge.eventbus.api.Event: only what the mod uses (see README, stubs/).
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        /**
         * Has no ALLOW, unlike Forge's Result, which also offers ALLOW.
         */
        DENY, DEFAULT
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        }
        this.canceled = canceled;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
