/*
 * A HashMap with Object keys, plus constructors that fill it from a copy, alternating key/value
 * arguments, parallel arrays, one pair, or chosen keys of another Hash.
 */
package jp.valmevia.lrclyricsplayer.types;

import java.util.HashMap;

public class Hash<V> extends HashMap<Object, V> {
  
  public Hash(Hash<V> src) {
    super(src);
  }
  
  public Hash(Object... args) {
    // An odd count would leave a key without a value, so it is rejected; for example, three
    // arguments give 3 & 1 == 1.
    if ((args.length & 0x1) == 1)
      throw new IllegalArgumentException();
    
    for(int i = 0; i < args.length; i+=2) {
      put(args[i], (V)args[i + 1]);
    }
  }
  
  public Hash(Object[] keys, V[] vals) {
    // Only as many pairs as the shorter array holds are stored; extra keys or values are dropped.
    int len = (keys.length > vals.length) ? vals.length : keys.length;
    for(int i = 0; i < len; ++i) {
      put(keys[i], vals[i]);
    }
  }
  
  public Hash(Object key, V val) {
    put(key, val);
  }
  
  public Hash(Hash<V> src, Object[] keys) {
    // A key absent from src is stored with a null value.
    for(Object k: keys) {
      put(k, src.get(k));
    }
  }
}
