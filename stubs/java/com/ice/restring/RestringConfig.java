// Stand-in for com.ice.restring.RestringConfig (Restring 1.0): the real library is not served
// here. Only the builder calls the app makes.
package com.ice.restring;

public class RestringConfig {

    private final boolean mPersist;

    private RestringConfig(boolean persist) {
        mPersist = persist;
    }

    boolean isPersist() {
        return mPersist;
    }

    public static class Builder {

        private boolean mPersist;

        /**
         * With true, strings given to Restring.setString are also stored and come back after a
         * restart.
         */
        public Builder persist(boolean persist) {
            mPersist = persist;
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig(mPersist);
        }
    }
}
