// Stand-in for Google Mobile Ads' DFP ad request (com.google.android.gms.ads.doubleclick.PublisherAdRequest), which no
// reachable registry serves: it keeps the custom targeting it is given.
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublisherAdRequest {

    private final Map<String, List<String>> customTargeting;

    private PublisherAdRequest(Map<String, List<String>> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, values);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(customTargeting);
        }
    }
}
