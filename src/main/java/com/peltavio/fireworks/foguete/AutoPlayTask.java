package com.peltavio.fireworks.foguete;

/**
 * A pending start of playback that the activity would run once its playlist is bound. None is
 * made at present: bindPlaylistToList starts playback itself.
 */
final class AutoPlayTask {
}
