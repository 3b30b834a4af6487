/*
 * Orders SubCategory objects by ascending rank. The raw Comparator's arguments are cast to
 * SubCategory, so other element types fail the cast.
 */
package com.ixvoza.vodafone360updates.imagesync;

import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;

import java.util.Comparator;

class RankComparator implements Comparator
{

  final HomeSyncManager homeSyncManager;

  RankComparator(HomeSyncManager homesyncmanager)
  {
    homeSyncManager = homesyncmanager;
  }

  @Override
  public int compare(Object obj, Object obj1)
  {
    return compareRank((SubCategory)obj, (SubCategory)obj1);
  }

  public int compareRank(SubCategory subcategory, SubCategory subcategory1)
  {
    // Rank difference: ranks 2 and 5 give -3, so rank 2 sorts first.
    return subcategory.getRank() - subcategory1.getRank();
  }
}
