// Stand-in for Google Analytics (play-services-analytics): builds the parameters of an event hit.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        /** Takes the utm_* parameters of the URL (or of the query text it is) as campaign fields. */
        public EventBuilder setCampaignParamsFromUrl(String url) {
            if (url != null && !url.isEmpty()) {
                Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
                // Only source, medium and campaign are read here; Google Analytics also reads
                // utm_term, utm_content and gclid.
                String[][] names = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}};
                for (String[] name : names) {
                    String value = uri.getQueryParameter(name[0]);
                    if (value != null) {
                        params.put(name[1], value);
                    }
                }
            }
            return this;
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("&ev", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
