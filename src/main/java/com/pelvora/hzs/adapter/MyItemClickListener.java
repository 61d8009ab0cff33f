/*
 * Callback that reports which item view was clicked and its position.
 */
package com.pelvora.hzs.adapter;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view, int position);
}
