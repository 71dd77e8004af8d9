package ru.pelraro.mailapp.experiment;

/**
 * Decides whether this device or user takes part in an experiment.
 */
interface ExperimentFilter {
    /**
     * True when this device or user takes part.
     */
    boolean accept();
}
