/*
 * A RateControl that also sets and reads an int rate limit.
 */
package app.core;

public interface AdvancedRateControl extends RateControl {

    public abstract int setRateLimit(int t);

    public abstract int getRateLimit();
}
