package io.dcloud.uniplugin.audio;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EntryMapBuilder {
  /**
   * Puts the entries into a map that keeps their order; a later entry with the same key wins.
   */
  public static Map build(Map.Entry[] entries) {
    Map map = new LinkedHashMap();
    for (Map.Entry entry : entries) {
      map.put(entry.getKey(), entry.getValue());
    }
    return map;
  }

  public static Map fromEntries(Map.Entry[] entries) {
    return build(entries);
  }
}
