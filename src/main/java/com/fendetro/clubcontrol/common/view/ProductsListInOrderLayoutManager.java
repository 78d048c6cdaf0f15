/*
 * A vertical linear layout manager that refuses vertical scrolling, so its RecyclerView never
 * scrolls its items itself.
 */
package com.fendetro.clubcontrol.common.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ProductsListInOrderLayoutManager extends LinearLayoutManager {

    public ProductsListInOrderLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
