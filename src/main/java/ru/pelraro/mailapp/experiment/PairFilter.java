package ru.pelraro.mailapp.experiment;

/**
 * Accepts when both filters do; the second is not asked if the first denies.
 */
class PairFilter implements ExperimentFilter {

    private final ExperimentFilter first;
    private final ExperimentFilter second;

    public PairFilter(ExperimentFilter first, ExperimentFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept() {
        // Because && short-circuits, the second filter runs only when the first accepts. Nest
        // pairs to combine more than two filters.
        return first.accept() && second.accept();
    }
}
