/*
 * Options the host passes to register, built with a fluent Builder. build returns the builder's
 * own instance rather than a copy, so setter calls after build change the Option already returned.
 */
package com.cylanex.sdk.open.data;

/** SDK 初始化参数 */
public class Option {
    /**
     * register requires all five strings to be non-empty, and debug defaults to false.
     */
    private String promoteId, promoteAccount, gameId, gameName, accessKey;
    private boolean debug;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPromoteId() {
        return promoteId;
    }

    public String getPromoteAccount() {
        return promoteAccount;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        /**
         * Each Builder owns one instance, which every setter fills in place.
         */
        private final Option option = new Option();

        public Builder setPromoteId(String promoteId) {
            option.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            option.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setGameId(String gameId) {
            option.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            option.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            option.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            option.debug = debug;
            return this;
        }

        public Option build() {
            return option;
        }
    }
}
