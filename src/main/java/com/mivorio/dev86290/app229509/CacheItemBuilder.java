package com.mivorio.dev86290.app229509;

public final class CacheItemBuilder
{
   // cached contents
   int duration;
   CacheState type;
   boolean cached;
   String name = "";

   // default constructor
   public CacheItemBuilder() {
   }

   // copy constructor
   public CacheItemBuilder(CacheItem item) {
      duration = item.duration;
      type = item.type;
      cached = item.cached;
      name = item.name;
   }

   // build and return instance
   public final CacheItem build() {
      return new CacheItem(this);
   }
}
