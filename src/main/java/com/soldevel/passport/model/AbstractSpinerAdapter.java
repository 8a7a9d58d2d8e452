/*
 * Holds a list of strings behind a BaseAdapter. Subclasses write only getView; the count, items
 * and ids all come from m_items. refreshData replaces that list and tells attached views to
 * redraw.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter extends BaseAdapter
{
	public interface IOnItemSelectListener
	{
		void onItemClick(int pos);
	}

	protected Context m_context;
	protected List<String> m_items = new ArrayList<String>();

	public AbstractSpinerAdapter(Context context)
	{
		m_context = context;
	}

	public void refreshData(List<String> items)
	{
		m_items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_items.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return m_items.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// The position is used as the id, so ids change whenever refreshData reorders the list.
		return pos;
	}
}
