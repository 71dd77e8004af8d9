/*
 * Parses a license date written as day.month.year into a Date, returning null instead of failing.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DTOLicenseDateMapper")
public class LicenseDateMapper {
    private static final Log log = Log.getLog(LicenseDateMapper.class);

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public Date parse(final String date) {
        try {
            // Null or empty input returns null without parsing; text that fails the dd.MM.yyyy
            // format is logged as a warning and also yields null.
            if (!TextUtils.isEmpty(date)) {
                return dateFormat.parse(date);
            }
        } catch (ParseException e) {
            log.w("Cannot parse license date", e);
        }
        return null;
    }

}
