// Stand-in for com.ice.restring.RestringConfig (Restring 1.0): the real library is not served
// here. Only the builder calls the app makes.
package com.ice.restring;

public class RestringConfig {

    private RestringConfig() {
    }

    public static class Builder {

        /**
         * The stand-in keeps strings in memory only, which is what the app asks for (false).
         */
        public Builder persist(boolean persist) {
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig();
        }
    }
}
