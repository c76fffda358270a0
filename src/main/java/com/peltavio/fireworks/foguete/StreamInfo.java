/*
 * Mutable record of one stream's title, artist, album, genre and track list, tied to the parser
 * that creates it. Text fields and the list start empty rather than null.
 */
package com.peltavio.fireworks.foguete;

import java.util.ArrayList;
import java.util.List;

final class StreamInfo
{
  final StreamInfoParser owner;
  String album;
  String artist;
  String genre;
  List tracks;
  String title;
  
  private StreamInfo(StreamInfoParser parser)
  {
    this.owner = parser;
    this.title = "";
    this.artist = "";
    this.album = "";
    this.genre = "";
    this.tracks = new ArrayList();
  }

  // Lets the owning parser create instances.
  StreamInfo(StreamInfoParser parser, byte unused)
  {
    this(parser);
  }
}
