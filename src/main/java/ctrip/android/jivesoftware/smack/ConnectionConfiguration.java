/*
 * Holds the fixed settings a connection is built from. A subclass's Builder collects them through
 * chained setters, and build() passes the builder to the protected constructor, which copies each
 * field once. The self-typed generics let every setter return the subclass builder, so base and
 * subclass setters chain in any order. Nothing here checks a value. An unset value keeps its
 * default: port 5222, security ifpossible, timeout 30000, debugger off, and null for host, domain,
 * credentials and resource.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jxmpp.jid.DomainBareJid;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.jxmpp.stringprep.XmppStringprepException;

/**
 * Where and as whom a connection logs in: host and port, the service domain, user name, password
 * and resource.
 */
public abstract class ConnectionConfiguration {

    /** Whether the stream is to be secured with TLS. */
    public enum SecurityMode {
        required, ifpossible, disabled
    }

    private final String host;
    private final int port;
    private final DomainBareJid xmppServiceDomain;
    private final CharSequence username;
    private final String password;
    private final String resource;
    private final SecurityMode securityMode;
    private final boolean debuggerEnabled;
    private final int connectTimeout;

    /**
     * Copies each builder field, so later changes to the builder do not reach this object; the
     * username reference is stored as given.
     */
    protected ConnectionConfiguration(Builder<?, ?> builder) {
        host = builder.host;
        port = builder.port;
        xmppServiceDomain = builder.xmppServiceDomain;
        username = builder.username;
        password = builder.password;
        resource = builder.resource;
        securityMode = builder.securityMode;
        debuggerEnabled = builder.debuggerEnabled;
        connectTimeout = builder.connectTimeout;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public DomainBareJid getXMPPServiceDomain() {
        return xmppServiceDomain;
    }

    public CharSequence getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getResource() {
        return resource;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    /**
     * XMPPTCPConnection uses this value in milliseconds, both for the socket connect and for each
     * login answer it waits for; no bounds are checked.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * B is the concrete builder type that every setter returns through getThis(); C is the
     * configuration type that build() makes.
     */
    public abstract static class Builder<B extends Builder<B, C>, C extends ConnectionConfiguration> {
        private String host;
        private int port = 5222;
        private DomainBareJid xmppServiceDomain;
        private CharSequence username;
        private String password;
        private String resource;
        private SecurityMode securityMode = SecurityMode.ifpossible;
        private boolean debuggerEnabled;
        private int connectTimeout = 30000;

        /**
         * Both values are stored together; a null password is sent as an empty one at login.
         */
        public B setUsernameAndPassword(CharSequence username, String password) {
            this.username = username;
            this.password = password;
            return getThis();
        }

        /**
         * JidCreate parses the domain here, so a malformed name fails at once with
         * XmppStringprepException and the earlier domain stays in place.
         */
        public B setXmppDomain(String domain) throws XmppStringprepException {
            this.xmppServiceDomain = JidCreate.domainBareFrom(domain);
            return getThis();
        }

        public B setHost(String host) {
            this.host = host;
            return getThis();
        }

        public B setPort(int port) {
            this.port = port;
            return getThis();
        }

        public B setResource(String resource) {
            this.resource = resource;
            return getThis();
        }

        public B setSecurityMode(SecurityMode securityMode) {
            this.securityMode = securityMode;
            return getThis();
        }

        public B setDebuggerEnabled(boolean debuggerEnabled) {
            this.debuggerEnabled = debuggerEnabled;
            return getThis();
        }

        public B setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return getThis();
        }

        public abstract C build();

        /**
         * Each subclass returns this, typed as B, so the setters above need no cast.
         */
        protected abstract B getThis();
    }
}
