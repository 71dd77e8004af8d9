/*
 * Immutable bundle of the sampling limits; a Builder collects the three values through chained
 * setters, and build copies them into a new instance, so later setter calls do not change
 * instances already built.
 */
package ru.pelraro;

/**
 * Limits of the connection quality sampling, taken from the configuration.
 */
public class BandwidthConstants {

    private final int maxBandwidth;
    private final int minBandwidth;
    private final int sampleCount;

    /**
     * Any value not set on the Builder stays 0.
     */
    private BandwidthConstants(Builder builder) {
        maxBandwidth = builder.maxBandwidth;
        minBandwidth = builder.minBandwidth;
        sampleCount = builder.sampleCount;
    }

    public static class Builder {
        private int maxBandwidth;
        private int minBandwidth;
        private int sampleCount;

        public Builder setMaxBandwidth(int maxBandwidth) {
            this.maxBandwidth = maxBandwidth;
            return this;
        }

        public Builder setMinBandwidth(int minBandwidth) {
            this.minBandwidth = minBandwidth;
            return this;
        }

        public Builder setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
            return this;
        }

        public BandwidthConstants build() {
            return new BandwidthConstants(this);
        }
    }
}
