package com.peltavio.fireworks.foguete;

/**
 * What an ad network's show call reports to; no network here shows an ad.
 */
public interface AdDisplayCallback {
}
