/*
 * Integer status codes shared by OAuthInfo and the account bundles: 0 for success, negative values
 * for failures.
 */
package ru.pelraro.mailapp.service.oauth;

/**
 * Результаты вызова методов сервиса
 *
 */

public enum OperationStatus {
    RESULT_OK(0),
    NO_ACCOUNTS(-2),
    ACCESS_DENIED(-1),
    REMOTE_ERROR(-3),
    MAIL_APP_ABSENT(-4),
    UNSUPPORTED_MAIL_APP(-5);

    private int mCode;

    OperationStatus(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Unknown values map to REMOTE_ERROR; for example, from(7) gives REMOTE_ERROR.
     */
    static OperationStatus from(int value) {
        for (OperationStatus operationStatus : values()) {
            if (operationStatus.mCode == value) {
                return operationStatus;
            }
        }
        return REMOTE_ERROR;
    }
}
