/*
 * Builds a map from two key-value pairs by wrapping each in an AbstractMap.SimpleEntry and passing
 * them, in argument order, to EntryMapBuilder.fromEntries, whose result is returned unchanged.
 */
package io.dcloud.uniplugin.audio;

import java.util.AbstractMap;
import java.util.Map;

public abstract class TwoEntryMapCreator {
    public static Map createMap(
            final Object key1,
            final Object value1,
            final Object key2,
            final Object value2
    ){
        return EntryMapBuilder.fromEntries(
                new Map.Entry[]{
                    new AbstractMap.SimpleEntry(key1, value1),
                    new AbstractMap.SimpleEntry(key2, value2)
                }
        );
    }

}
