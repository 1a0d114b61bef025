/*
 * Lists the platform PresetReverb presets in a fixed order, so an array index picks a reverb
 * preset.
 */
package jp.valmevia.lrclyricsplayer.types;

import android.media.audiofx.PresetReverb;

public class Preset {

  public static final short[] reverb = {
          PresetReverb.PRESET_NONE,
          PresetReverb.PRESET_SMALLROOM,
          PresetReverb.PRESET_MEDIUMROOM,
          PresetReverb.PRESET_LARGEROOM,
          PresetReverb.PRESET_MEDIUMHALL,
          PresetReverb.PRESET_LARGEHALL,
          PresetReverb.PRESET_PLATE,
  };
}
