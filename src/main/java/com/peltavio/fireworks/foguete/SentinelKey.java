/*
 * Marker type with no state. Code outside the package cannot create an instance.
 */
package com.peltavio.fireworks.foguete;

public final class SentinelKey {
    private SentinelKey() {
    }

    SentinelKey(byte unused) {
        this();
    }
}
