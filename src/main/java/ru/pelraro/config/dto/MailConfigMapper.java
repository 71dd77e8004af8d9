/*
 * Builds a BandwidthConstants value from the config source's maximum bandwidth, minimum bandwidth
 * and sample count, passing each straight to the builder.
 */
package ru.pelraro.config.dto;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.mailapp.StickerCatalog;

public class MailConfigMapper {
    public BandwidthConstants map(final StickerCatalog.ConfigSource source) {
        BandwidthConstants.Builder builder = new BandwidthConstants.Builder();
        builder.setMaxBandwidth(source.getMaxBandwidth());
        builder.setMinBandwidth(source.getMinBandwidth());
        builder.setSampleCount(source.getBandwidthSampleCount());
        return builder.build();
    }
}
