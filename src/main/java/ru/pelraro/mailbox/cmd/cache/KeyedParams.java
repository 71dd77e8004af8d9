/*
 * Pairs a key of any type with the bitmap cache it applies to, as a command parameter with value
 * equality on both parts. ReadBitmapCommand uses it with a String key.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.support.annotation.NonNull;

import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;

public class KeyedParams<KeyType> {
  private final KeyType key;
  private final BitmapCache cache;

  public KeyedParams(@NonNull KeyType key, @NonNull BitmapCache cache) {
    this.key = key;
    this.cache = cache;
  }

  public KeyType getKey() {
    return key;
  }

  public BitmapCache getCache() {
    return cache;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    KeyedParams that = (KeyedParams) o;

    // Both key and cache must be non-null, as the constructor annotations require, or equals and
    // hashCode throw.
    return key.equals(that.key) && cache.equals(that.cache);

  }

  @Override
  public int hashCode() {
    int result = key.hashCode();
    result = 31 * result + cache.hashCode();
    return result;
  }
}
