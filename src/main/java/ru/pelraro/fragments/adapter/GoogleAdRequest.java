/*
 * Collects custom targeting for a Google ad request. The builder merges key-to-values maps and
 * single key-value pairs into one ordered map, and toAdRequest turns each entry into custom
 * targeting on a fresh PublisherAdRequest. The order of setData and setTargeting calls matters,
 * since a later call replaces a key an earlier call set.
 */
package ru.pelraro.fragments.adapter;

import android.support.v4.util.Pair;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Google ad request with the mailbox's data and the account's targeting as custom targeting.
 */
public class GoogleAdRequest {
    private final Map<String, List<String>> targeting;

    private GoogleAdRequest(Map<String, List<String>> targeting) {
        this.targeting = targeting;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PublisherAdRequest toAdRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (Map.Entry<String, List<String>> entry : targeting.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static class Builder {
        private final Map<String, List<String>> targeting = new LinkedHashMap<>();

        public Builder setData(Map<String, List<String>> data) {
            targeting.putAll(data);
            return this;
        }

        /**
         * Each pair becomes a one-element list, and a key seen twice keeps only the later value:
         * ("a","1") then ("a","2") leaves a mapped to ["2"].
         */
        public Builder setTargeting(List<Pair<String, String>> pairs) {
            for (Pair<String, String> pair : pairs) {
                targeting.put(pair.first, new ArrayList<>(Collections.singletonList(pair.second)));
            }
            return this;
        }

        public GoogleAdRequest build() {
            return new GoogleAdRequest(targeting);
        }
    }
}
