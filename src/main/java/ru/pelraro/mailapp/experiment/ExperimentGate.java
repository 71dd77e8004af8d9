package ru.pelraro.mailapp.experiment;

/**
 * Whether experiments run at all.
 */
interface ExperimentGate {
    /**
     * True when experiments may run; ConfigGate reads its answer anew on each call.
     */
    boolean isOpen();
}
