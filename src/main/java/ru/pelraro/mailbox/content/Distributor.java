/*
 * Holds a distributor from the configuration; the constructor sets its name, build info and
 * variable list once. BuildInfo is made through its Builder and keeps that Builder itself, not
 * copies of its fields. So setters called on the same Builder after build() show through in every
 * BuildInfo it made.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * A distributor the configuration knows: its name, the build it ships and the variables it sets.
 */
public class Distributor {

    private final String name;
    private final BuildInfo buildInfo;
    /**
     * Stored by reference, so the caller's list is shared, not copied.
     */
    private final List<Variable> variables;

    public Distributor(String name, BuildInfo buildInfo, List<Variable> variables) {
        this.name = name;
        this.buildInfo = buildInfo;
        this.variables = variables;
    }

    /**
     * Returns that same list, so a caller's changes reach this Distributor and anyone else holding
     * the list.
     */
    public List<Variable> getVariablies() {
        return variables;
    }

    /**
     * A variable of a distributor, with its index among all distributors' variables.
     */
    public static class Variable {
        private final String name;
        private final String value;
        /**
         * Taken as given; nothing here ties it to the variable's position in the list.
         */
        private final int index;

        public Variable(String name, String value, int index) {
            this.name = name;
            this.value = value;
            this.index = index;
        }
    }

    /**
     * The android.os.Build values by which a distributor's device build is recognised.
     */
    public static class BuildInfo {
        private final Builder values;

        /**
         * Private, so build() is the only way to get one.
         */
        private BuildInfo(Builder values) {
            this.values = values;
        }

        /**
         * Each call starts a new, empty Builder, independent of any earlier one.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * String fields that are never set stay null.
             */
            private String board;
            private String bootloader;
            private String brand;
            private String device;
            private String fingerprint;
            private String hardware;
            private String manufacturer;
            private String model;
            private String product;
            private String tags;
            /**
             * Stays 0 when setTime is never called.
             */
            private long time;

            public Builder setBoard(String board) {
                this.board = board;
                return this;
            }

            public Builder setBootloader(String bootloader) {
                this.bootloader = bootloader;
                return this;
            }

            public Builder setBrand(String brand) {
                this.brand = brand;
                return this;
            }

            public Builder setDevice(String device) {
                this.device = device;
                return this;
            }

            public Builder setFingerprint(String fingerprint) {
                this.fingerprint = fingerprint;
                return this;
            }

            public Builder setHardware(String hardware) {
                this.hardware = hardware;
                return this;
            }

            public Builder setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
                return this;
            }

            public Builder setModel(String model) {
                this.model = model;
                return this;
            }

            public Builder setProduct(String product) {
                this.product = product;
                return this;
            }

            public Builder setTags(String tags) {
                this.tags = tags;
                return this;
            }

            public Builder setTime(long time) {
                this.time = time;
                return this;
            }

            public BuildInfo build() {
                // Each call gives a new BuildInfo, yet all of them share this one Builder.
                return new BuildInfo(this);
            }
        }
    }
}
