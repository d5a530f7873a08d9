/*
 * Drives an ExpandableListView whose group headers come from groups and whose rows come from the
 * list at the same index in children. setData must run before display, with children at least as
 * long as groups, since getChildrenCount indexes it by group position. Headers are GroupItem views
 * given the shared BonusCallback and their child count. Each child row is a BonusItem or a
 * TradeItem, chosen by the record's runtime class.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.BonusItem;
import com.alteto.finance.item.GroupItem;
import com.alteto.finance.item.TradeItem;
import com.alteto.finance.po.BonusRecord;
import com.alteto.finance.po.Record;
import com.alteto.finance.po.Trade;

import java.util.List;

/**
 * 存折记录: group 0 holds BonusRecord children (红包), group 1 Trade children (存款记录). The two
 * child kinds are separate view types, so a recycled row always matches its record.
 */
public class RecordAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The two child view types must stay within 0 and getChildTypeCount() minus one, as the list's
	 * view recycler requires.
	 */
	private static final int TYPE_BONUS = 0;
	private static final int TYPE_TRADE = 1;
	
	private LayoutInflater inflater;
	
	private GroupItem.BonusCallback callback;
	
	private List<Record> groups;
	
	private List<List<Record>> children;
	
	public RecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setCallback(GroupItem.BonusCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Both lists are stored as given, with no notify; the caller refreshes the list after a
	 * change.
	 */
	public void setData(List<Record> groups, List<List<Record>> children) {
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group and hasStableIds is false, so ids are not unique
		// across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// A BonusRecord gives type 0 and any other record gives 1. This must match the branch in
		// getChildView, so that the view recycled for a type is the row class it expects.
		return getChild(groupPosition, childPosition) instanceof BonusRecord ? TYPE_BONUS : TYPE_TRADE;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupItem view = null;
		if (convertView instanceof GroupItem) {
			view = (GroupItem) convertView;
		}
		else {
			view = (GroupItem) inflater.inflate(R.layout.group_item, parent, false);
		}
		
		view.initView();
		// GroupItem calls the callback without a null check when use_btn is tapped.
		view.setCallback(callback);
		view.fillView(groups.get(groupPosition), isExpanded, getChildrenCount(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// If the type and branch ever disagreed, the instanceof checks below would inflate a new
		// row instead of failing.
		Record record = children.get(groupPosition).get(childPosition);
		if (record instanceof BonusRecord) {
			BonusItem view = null;
			if (convertView instanceof BonusItem) {
				view = (BonusItem) convertView;
			}
			else {
				view = (BonusItem) inflater.inflate(R.layout.bonus_item, parent, false);
			}
			view.initView();
			view.fillView((BonusRecord) record);
			return view;
		}
		
		TradeItem view = null;
		if (convertView instanceof TradeItem) {
			view = (TradeItem) convertView;
		}
		else {
			view = (TradeItem) inflater.inflate(R.layout.trade_item, parent, false);
		}
		view.initView();
		// Every child that is not a BonusRecord is cast to Trade, so another Record subclass here
		// would throw ClassCastException.
		view.fillView((Trade) record);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so taps on rows are not reported as child clicks.
		return false;
	}

}
