/*
 * Gathers a cache entry's saved position, state, downloaded flag and path, copied from an existing
 * CacheItem or set field by field, then passes itself to CacheItem in build().
 */
package com.mivorio.dev86290.app229509;

public final class CacheItemBuilder
{
   // cached contents
   int savedPosition;
   CacheState state;
   boolean downloaded;
   String path = "";

   // default constructor
   public CacheItemBuilder() {
   }

   // copy constructor
   public CacheItemBuilder(CacheItem item) {
      savedPosition = item.savedPosition;
      state = item.state;
      downloaded = item.downloaded;
      path = item.path;
   }

   // build and return instance
   public final CacheItem build() {
      return new CacheItem(this);
   }
}
