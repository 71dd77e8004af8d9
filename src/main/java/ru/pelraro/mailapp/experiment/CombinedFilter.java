/*
 * Joins two experiment filters with logical OR; the second is evaluated only when the first
 * rejects.
 */
package ru.pelraro.mailapp.experiment;

class CombinedFilter implements ExperimentFilter {

    private final ExperimentFilter first;
    private final ExperimentFilter second;

    public CombinedFilter(ExperimentFilter first, ExperimentFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept() {
        return first.accept() || second.accept();
    }
}
