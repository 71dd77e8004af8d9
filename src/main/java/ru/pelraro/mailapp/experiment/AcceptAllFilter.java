/*
 * Never excludes anyone, so the outcome rests on the other checks.
 */
package ru.pelraro.mailapp.experiment;

/**
 * Accepts everyone.
 */
class AcceptAllFilter implements ExperimentFilter {
    @Override
    public boolean accept() {
        return true;
    }
}
