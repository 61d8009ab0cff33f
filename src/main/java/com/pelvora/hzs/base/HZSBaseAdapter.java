/*
 * A generic list adapter that holds its data list by reference. The count treats a null list as
 * empty, and item ids are simply row positions.
 */
package com.pelvora.hzs.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class HZSBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;

	public HZSBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
	}

	/** 设置数据（保留引用）并刷新 */
	public void setDatas(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 追加数据 */
	public void addDatas(List<T> more) {
		if (list == null) {
			// With no list yet, the given list is adopted by reference. Appending a list to itself
			// is skipped, and no refresh is triggered here.
			list = more;
		} else if (more != null && more != list) {
			list.addAll(more);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
