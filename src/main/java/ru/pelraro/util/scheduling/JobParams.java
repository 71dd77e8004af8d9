package ru.pelraro.util.scheduling;

/**
 * How a job is scheduled: retried on failure (with a fixed or an exponential back-off), cut off after a
 * timeout, or unique (not scheduled again while an equal job is waiting or running).
 */
public class JobParams {

    /**
     * A null strategy, the builder's default, means the fixed delay.
     */
    public enum RetryStrategy {
        EXPONENTIAL
    }

    /**
     * Applies per attempt, counted from that attempt's start.
     */
    static final long TIMEOUT_MILLIS = 60_000L;
    static final long RETRY_DELAY_MILLIS = 5_000L;
    /**
     * Retries after the first run, so a job runs at most six times.
     */
    static final int MAX_RETRIES = 5;

    private final Job job;
    private final boolean retryable;
    private final RetryStrategy retryStrategy;
    private final boolean timeout;
    private final boolean unique;

    private JobParams(Builder builder) {
        job = builder.job;
        retryable = builder.retryable;
        retryStrategy = builder.retryStrategy;
        timeout = builder.timeout;
        unique = builder.unique;
    }

    public Job getJob() {
        return job;
    }

    boolean isRetryable() {
        return retryable;
    }

    boolean hasTimeout() {
        return timeout;
    }

    boolean isUnique() {
        return unique;
    }

    /**
     * Delay before retry number {@code attempt} (1 for the first retry).
     */
    long getRetryDelay(int attempt) {
        // attempt must be 1 or more. Exponential, attempts 1 to 5: 5, 10, 20, 40, 80 seconds;
        // otherwise 5 seconds each time.
        return retryStrategy == RetryStrategy.EXPONENTIAL ? RETRY_DELAY_MILLIS << (attempt - 1) : RETRY_DELAY_MILLIS;
    }

    public static class Builder {
        private final Job job;
        private boolean retryable;
        private RetryStrategy retryStrategy;
        private boolean timeout;
        private boolean unique;

        public Builder(Job job) {
            this.job = job;
        }

        public Builder setRetryable() {
            retryable = true;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy strategy) {
            retryStrategy = strategy;
            return this;
        }

        public Builder setTimeout() {
            timeout = true;
            return this;
        }

        public Builder setUnique() {
            unique = true;
            return this;
        }

        public JobParams build() {
            return new JobParams(this);
        }
    }
}
