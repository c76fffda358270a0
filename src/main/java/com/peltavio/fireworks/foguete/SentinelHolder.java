/*
 * Holds one shared SentinelKey, built through the key's package-private constructor.
 */
package com.peltavio.fireworks.foguete;

final class SentinelHolder {
    public static final SentinelKey KEY = new SentinelKey((byte) 0);

    SentinelHolder() {
    }
}
