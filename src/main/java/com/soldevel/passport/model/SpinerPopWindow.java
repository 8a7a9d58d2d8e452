/*
 * Shows strings in a popup list and reports the row the user taps. The constructor builds an
 * anonymous adapter that makes black-text rows and puts it in a ListView as the popup's content.
 * refreshData passes new strings to that adapter, and a tap closes the popup before it passes the
 * position to the listener set through setItemListener.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener
{
	private static final String TAG = "SpinerPopWindow";
	private ListView m_listView;
	private AbstractSpinerAdapter m_adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener m_listener;

	public SpinerPopWindow(Context context)
	{
		super(context);
		m_adapter = new AbstractSpinerAdapter(context) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent)
			{
				// A recycled row is reused only if it is a TextView, the only kind of row this
				// adapter makes; otherwise a new one is built.
				TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(m_context);
				text.setPadding(20, 20, 20, 20);
				text.setTextColor(Color.BLACK);
				text.setText(m_items.get(pos));
				return text;
			}
		};
		m_listView = new ListView(context);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(this);
		setContentView(m_listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener)
	{
		m_listener = listener;
	}

	public void refreshData(List<String> items, int selIndex)
	{
		m_adapter.refreshData(items);
		// A negative or out-of-range index leaves the scroll position alone; for example, 2 with
		// two items is ignored.
		if (selIndex >= 0 && selIndex < items.size())
			m_listView.setSelection(selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		Log.d(TAG, "item " + pos);
		// The popup closes before the listener runs; with no listener set, a tap only closes it.
		dismiss();
		if (m_listener != null)
			m_listener.onItemClick(pos);
	}
}
