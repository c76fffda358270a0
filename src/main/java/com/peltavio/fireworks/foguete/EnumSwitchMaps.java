/*
 * Lookup tables that map each enum constant's ordinal to a case number starting at 1, with one
 * table each for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. A switch can index a
 * table with value.ordinal() and branch on the resulting int. Each store swallows
 * NoSuchFieldError, which leaves that slot at 0 if the constant is missing at run time. Constants
 * not listed here also read as 0.
 */
package com.peltavio.fireworks.foguete;

final class EnumSwitchMaps
{
  /**
   * Each table is sized from values().length, so every ordinal has a slot. For example, SEQUENTIAL
   * maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$peltavio$fireworks$foguete$PlaylistMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$peltavio$fireworks$foguete$PlaylistStatus;
  static final int[] $SwitchMap$com$peltavio$fireworks$foguete$PlayerState;
  static final int[] $SwitchMap$com$peltavio$fireworks$foguete$RepeatMode;
  
  static
  {
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // Each later table is created just before it is filled, inside the same initializer, so a
    // failing values() call stops the remaining tables from being built.
    $SwitchMap$com$peltavio$fireworks$foguete$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$peltavio$fireworks$foguete$PlayerState = new int[PlayerState.values().length];
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    // RepeatMode numbering follows the order of the stores: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
    $SwitchMap$com$peltavio$fireworks$foguete$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$peltavio$fireworks$foguete$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
