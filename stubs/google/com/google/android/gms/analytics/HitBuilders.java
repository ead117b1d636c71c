// Stand-in for Google Analytics' HitBuilders (play-services-analytics); no registry here serves it.
// A screen view is a Map of Measurement Protocol fields: "&t", "&cd<n>", campaign "&cs/&cm/&cn/&ck/&cc".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public ScreenViewBuilder() {
            map.put("&t", "screenview");
        }

        /** Reads the utm_* parameters of a URL or referrer string. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            String[] keys = {"utm_source", "&cs", "utm_medium", "&cm", "utm_campaign", "&cn", "utm_term", "&ck", "utm_content", "&cc"};
            String query = url.substring(url.indexOf('?') + 1);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                for (int i = 0; eq > 0 && i < keys.length; i += 2) {
                    if (pair.substring(0, eq).equals(keys[i]))
                        map.put(keys[i + 1], pair.substring(eq + 1));
                }
            }
            return this;
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            map.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }
}
