package ru.pelraro.registration;

/**
 * Where a step of the sign-up flow reports its analytics.
 */
public interface RegFlowAnalytics {
}
