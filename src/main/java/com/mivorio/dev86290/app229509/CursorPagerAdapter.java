package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

/**
 * Pager over a cursor that must have an "_id" column; with a null cursor the count is 0.
 */
public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
   // cached context
   protected Context context;

   // cached cursor for managing the content of each fragment
   protected Cursor cursor;
   protected boolean cursorValid;
   protected int idColumnIndex;

   // hash map tracking of the currently-instantiated items and their IDs
   protected HashMap instantiatedItems = new HashMap();
   protected SparseIntArray positionMap;

   // constructor
   public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
      super(fm);
      boolean cursorPresent = cursor != null;
      this.cursor = cursor;
      this.cursorValid = cursorPresent;
      this.context = context;
      // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks an "_id" column.
      idColumnIndex = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
   }

   // factory override for explicitly creating a fragment
   public abstract Fragment createFragment(final Context context, final Cursor cursor);

   // accessor for the currently-active items
   public final Set getInstantiatedEntries() {
      return instantiatedItems.entrySet();
   }

   // pager callback when an item is being destroyed
   @Override
   public void destroyItem(ViewGroup container, int position, Object object)
   {
      // Forgets the fragment so getItemPosition no longer maps it to a row.
      instantiatedItems.remove(object);
      super.destroyItem(container,position, object);
   }

   // pager callback for getting the number of items
   @Override
   public int getCount() {
      return cursorValid ? cursor.getCount() : 0;
   }

   // return a fragment for the indicated position
   @Override
   public Fragment getItem(int position) {
      Fragment result;
      if (!cursorValid) {
         result = null;
      } else {
         cursor.moveToPosition(position);
         result = createFragment(context, cursor);
      }
      return result;
   }

   // pager callback for getting the item id from the indicated position
   public long getItemId(int position) {
      long value;
      // Falls back to the position-based default ID when there is no cursor or the row cannot be
      // reached.
      if (!cursorValid || !cursor.moveToPosition(position)) {
         value = position;
      } else {
         value = cursor.getInt(idColumnIndex);
      }
      return value;
   }

   // return the new position of the item if it exists at all
   @Override
   public int getItemPosition(Object object) {
      Integer id = (Integer) instantiatedItems.get(object);
      // Returns POSITION_NONE for unknown fragments or while positionMap is unset, which makes the
      // pager drop them; otherwise it looks up the row's new position.
      return id != null && positionMap != null ? positionMap.get(id, POSITION_NONE) : POSITION_NONE;
   }

   // pager callback for instantiating a new item
   @Override
   public Object instantiateItem(ViewGroup container, int position)
   {
      if (!cursorValid) {
         throw new IllegalStateException("this should only be called when the cursor is valid");
      }

      if (!cursor.moveToPosition(position)) {
         throw new IllegalStateException("couldn't move cursor to position " + position);
      }

      int id = cursor.getInt(idColumnIndex);
      // The row ID is read first because super.instantiateItem may move the cursor through
      // getItemId or getItem.
      Object object = super.instantiateItem(container, position);

      instantiatedItems.put(object, id);

      return object;
   }
}
