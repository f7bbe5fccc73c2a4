// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): the item of a multi-type list,
// which names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
