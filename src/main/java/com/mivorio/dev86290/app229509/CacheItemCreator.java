/*
 * Rebuilds CacheItem objects from a Parcel through CacheItem's Parcel constructor, and allocates
 * CacheItem arrays of the requested size for unparcelling.
 */
package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
   // create from parcel
   @Override
   public final Object createFromParcel(Parcel source) {
      return new CacheItem(source);
   }

   // create an array
   @Override
   public final Object[] newArray(int size) {
      return new CacheItem[size];
   }
}
