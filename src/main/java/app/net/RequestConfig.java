/*
 * Immutable send settings made through Builder, whose setters each return the same builder for
 * chaining. build copies the four current values into a new RequestConfig, so later builder
 * changes do not reach configs already built.
 */
package app.net;

/** How a request is sent: content type, connect timeout, encryption and gzip of the body. */
public class RequestConfig {
    public final String contentType;
    /**
     * Left at 0 when the builder never sets it; likewise an unset contentType stays null and both
     * flags stay false.
     */
    public final int connectTimeout;
    public final boolean encrypt;
    public final boolean gzip;

    /**
     * Package-private, so code outside app.net can only get instances through Builder.build.
     */
    RequestConfig(Builder builder) {
        contentType = builder.contentType;
        connectTimeout = builder.connectTimeout;
        encrypt = builder.encrypt;
        gzip = builder.gzip;
    }

    public static class Builder {
        private String contentType;
        private int connectTimeout;
        private boolean encrypt;
        private boolean gzip;

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder gzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
