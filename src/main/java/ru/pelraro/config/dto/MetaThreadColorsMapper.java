/*
 * Builds a lookup from numeric meta-thread id to its background and text colors, taken from a
 * source map whose keys are decimal strings.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.support.v4.util.LongSparseArray;

import java.util.Map;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadColorsMapper {

    public LongSparseArray<Configuration.MetaThreadColors> map(final StickerCatalog.ConfigSource.MetaThreadSource source) {
        LongSparseArray<Configuration.MetaThreadColors> result = new LongSparseArray<>();
        for (Map.Entry<String, StickerCatalog.ConfigSource.MetaThreadSource.MetaThreadColorsSource> entry : source.getColors().entrySet()) {
            StickerCatalog.ConfigSource.MetaThreadSource.MetaThreadColorsSource colorsSource = entry.getValue();
            // Keys must be decimal long strings and colors must be strings Color.parseColor
            // accepts, such as "#FF0000"; if either parse fails, map throws and no result is
            // returned.
            result.put(Long.parseLong(entry.getKey())
                    , new Configuration.MetaThreadColors(Color.parseColor(colorsSource.getBackgroundColor())
                            , Color.parseColor(colorsSource.getTextColor())));
        }
        return result;
    }
}
