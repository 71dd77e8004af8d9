/*
 * Fills a Configuration.MassOperationsToolbarColors with the background, button and inactive-text
 * colors from the source, setting only those that are present.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.text.TextUtils;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class ToolbarColorsMapper {
    public Configuration.MassOperationsToolbarColors map(final StickerCatalog.ConfigSource.ToolbarSource.ToolbarColorsSource source) {
        Configuration.MassOperationsToolbarColors colors = new Configuration.MassOperationsToolbarColors();
        Integer color = parseColor(source.getBackgroundColor());
        // A null or empty color string leaves that field as the new object holds it by default; a
        // non-empty string that Color.parseColor rejects makes it throw.
        if (color != null) {
            colors.setBackgroundColor(color);
        }
        color = parseColor(source.getButtonColor());
        if (color != null) {
            colors.setButtonColor(color);
        }
        color = parseColor(source.getInactiveTextColor());
        if (color != null) {
            colors.setInactiveTextColor(color);
        }
        return colors;
    }

    private Integer parseColor(final String colorString) {
        return TextUtils.isEmpty(colorString) ? null : Color.parseColor(colorString);
    }
}
