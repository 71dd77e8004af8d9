/*
 * Flattens grouped drawable resources into one list of DrawableResEntry items, one per drawable,
 * each tagged with its group's certificate.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.DrawableResEntry;

public class DrawableResMapper {
    public Collection<DrawableResEntry> map(final List<StickerCatalog.ConfigSource.ResourceSource.DrawableResSource> source) {
        ArrayList<DrawableResEntry> result = new ArrayList<>();
        for (StickerCatalog.ConfigSource.ResourceSource.DrawableResSource drawableResSource : source) {
            // The certificate is read once per group and shared by all of that group's drawables;
            // a group with no drawables adds nothing.
            String certificate = drawableResSource.getCertificate();
            for (StickerCatalog.ConfigSource.ResourceSource.DrawableResSource.DrawableSource drawableSource : drawableResSource.getDrawables()) {
                result.add(new DrawableResEntry(drawableSource.getName(), drawableSource.getUrl(), certificate));
            }
        }
        return result;
    }
}
