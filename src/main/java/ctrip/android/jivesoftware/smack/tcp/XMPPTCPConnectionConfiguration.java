/*
 * Holds the settings of a TCP chat connection, which are made only through the nested builder.
 * builder() hands out a fresh Builder and the caller sets values through the inherited setters.
 * build() then passes the builder to the private constructor, which hands it to the base class
 * constructor.
 */
package ctrip.android.jivesoftware.smack.tcp;

import ctrip.android.jivesoftware.smack.ConnectionConfiguration;

/**
 * The configuration of a TCP connection to the chat server.
 */
public final class XMPPTCPConnectionConfiguration extends ConnectionConfiguration {

    /** The resource this client logs in with; the chat SDK sets it from its platform and version. */
    public static String CLIENT_RESOURCE = "";

    private XMPPTCPConnectionConfiguration(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ConnectionConfiguration.Builder<Builder, XMPPTCPConnectionConfiguration> {
        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        @Override
        public XMPPTCPConnectionConfiguration build() {
            return new XMPPTCPConnectionConfiguration(this);
        }

        /**
         * Returns this builder typed as the subclass, which the generic base builder is declared
         * on.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
