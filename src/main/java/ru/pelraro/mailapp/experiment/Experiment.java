/*
 * Runs one of two actions depending on whether an experiment applies: the success action when the
 * configuration gate is open and the filter accepts, otherwise the fallback. Callers get a
 * builder, set a name, a success action, an optional fallback and optional name filters, and then
 * call build or run. build checks the required fields and assembles a ConfigGate over a
 * ConfigSource. It also creates a TestHookFilter wrapping a PairFilter of the default filter and
 * the combined name filters.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;
import android.text.TextUtils;

public class Experiment {
    private final ExperimentGate gate;
    private final String name;
    private final ExperimentFilter filter;
    private final Runnable onFallback;
    private final Runnable onSuccess;

    public static ExperimentBuilder builder(Context context) {
        return new ExperimentBuilderImpl(context);
    }

    private Experiment(String name, Runnable onFallback, Runnable onSuccess, ExperimentGate gate, ExperimentFilter filter) {
        this.onFallback = onFallback;
        this.onSuccess = onSuccess;
        this.gate = gate;
        this.filter = filter;
        this.name = name;
    }

    public void run() {
        // The filter is consulted only when the gate is open, because && short-circuits.
        if (gate.isOpen() && filter.accept()) {
            onSuccess.run();
        } else {
            onFallback.run();
        }
    }

    public static abstract class ExperimentBuilder {

        abstract public ExperimentBuilder name(String name);
        abstract public ExperimentBuilder addFilter(String name);
        abstract public ExperimentBuilder onFallback(Runnable onFallback);
        abstract public ExperimentBuilder onSuccess(Runnable onSuccess);
        abstract public Experiment build();

        final public void run() {
            // Builds a new Experiment on each call, so the validation exceptions from build
            // surface here too.
            build().run();
        }
    }

    private static class ExperimentBuilderImpl extends ExperimentBuilder {

        private Context context;

        public ExperimentBuilderImpl(Context context) {
            this.context = context;
        }

        private String name;
        /**
         * Both start as accept-all; defaultFilter is never reassigned and always goes to
         * PairFilter.
         */
        private ExperimentFilter defaultFilter = new AcceptAllFilter();
        private ExperimentFilter filter = new AcceptAllFilter();
        private Runnable fallback;
        private Runnable success;

        @Override
        public ExperimentBuilder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ExperimentBuilder addFilter(String name) {
            ExperimentFilter nextFilter = new NameFilter(name);
            // The first name replaces the accept-all placeholder and each later one is joined by
            // OR; example: addFilter(a) then addFilter(b) gives CombinedFilter(NameFilter(a),
            // NameFilter(b)), which accepts when either name filter accepts.
            if (filter instanceof AcceptAllFilter) {
                filter = nextFilter;
            } else {
                filter = new CombinedFilter(filter, nextFilter);
            }
            return this;
        }

        @Override
        public ExperimentBuilder onFallback(Runnable onFallback) {
            this.fallback = onFallback;
            return this;
        }

        @Override
        public ExperimentBuilder onSuccess(Runnable onSuccess) {
            this.success = onSuccess;
            return this;
        }

        @Override
        public Experiment build() {
            // The name and success action are required; a missing fallback becomes a no-op stored
            // on the builder, so later builds reuse it.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalStateException("Please set experiment name");
            }
            if (success == null) {
                throw new IllegalStateException("Please set experimental action");
            }
            if (fallback == null) {
                fallback = new Runnable() {
                    @Override
                    public void run() {}
                };
            }
            // The gate and filters are created for each build; TestHookFilter reads its
            // preferences here, which fixes its policy for this Experiment.
            return new Experiment(name, fallback, success, new ConfigGate(new ConfigSource(context)),
                    new TestHookFilter(context, new PairFilter(defaultFilter, filter)));
        }
    }
}
