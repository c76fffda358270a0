package com.peltavio.fireworks.foguete;

/**
 * A track info load that the activity cancels when it stops.
 */
interface TrackInfoTask extends MetadataRequest {
}
