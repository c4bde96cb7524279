/*
 * Offers a static builder() entry point and a fluent builder whose setters for name, blur, mode
 * and tag each return the builder for chaining. As written, the builder's constructor and every
 * one of its methods throw RuntimeException, so calling builder() throws before any setter can
 * run.
 */
package com.vivo.smartmultiwindow;

public abstract class MultiWindowSdk {

    public static MultiWindowSdkBuilder builder() {
        return new MultiWindowSdkBuilder();
    }

    public static class MultiWindowSdkBuilder {

        public MultiWindowSdkBuilder() {
            throw new RuntimeException("This is a RuntimeException");
        }

        public MultiWindowSdkBuilder setName(String appName) {
            throw new RuntimeException("This is a RuntimeException");
        }

        public MultiWindowSdkBuilder enableBlur() {
            throw new RuntimeException("This is a RuntimeException");
        }

        public MultiWindowSdkBuilder setMode(int mode) {
            throw new RuntimeException("This is a RuntimeException");
        }

        public MultiWindowSdkBuilder setTag(String tag) {
            throw new RuntimeException("This is a RuntimeException");
        }

        public MultiWindowSdk build() {
            throw new RuntimeException("This is a RuntimeException");
        }
    }
}
