/*
 * Shows a list of Ticket objects, with each row rendered by a StreamView. setTickets copies the
 * given tickets into the adapter's own list. On each getView call, the ticket at that position is
 * passed to StreamView.setTicket, and the row is hidden when that call returns false. There is one
 * view type, and item ids are simply positions.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.labs.fr.vode.controllers.StreamView;
import com.orange.labs.fr.vode.vode.data.Ticket;

import java.util.ArrayList;
import java.util.List;

public class StreamsListAdapter extends BaseAdapter {
    private static final String TAG = "StreamsListAdapter";
	/**
	 * Stays null until setTickets is first called; getCount reports 0 during that time.
	 */
	private List<Ticket> mStreams = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	
	public StreamsListAdapter(final Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The same list instance is cleared and refilled, so later changes to the caller's list do not
	 * show up here. Passing null leaves an empty list. The method does not notify observers
	 * itself.
	 */
	public void setTickets(List<Ticket> streams) {
		if (mStreams != null) {
			mStreams.clear();
		} else {
			mStreams = new ArrayList<Ticket>();
		}
		if (streams != null) {
			mStreams.addAll(streams);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Sends the invalidated event before the normal change event, so observers receive both on
		// every refresh.
		notifyDataSetInvalidated();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(final int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return mStreams == null ? 0 : mStreams.size();
	}

	@Override
	public Object getItem(final int position) {
		// A position at or past the end yields null, and that null is still passed to setTicket in
		// getView.
		return mStreams.size() > position ? mStreams.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, which matches hasStableIds returning false: an id does not follow a
		// ticket when the list is refilled.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		StreamView view;
		if (convertView == null) {
			view = new StreamView(mContext, null);
		} else {
			view = (StreamView)convertView;
		}
        final Ticket ticket = (Ticket) this.getItem(position);
        // A false result hides the row but keeps it in the adapter, so getCount still counts it.
        final boolean success = view.setTicket(ticket);
        if (!success) {
        	view.setVisibility(View.GONE);
        } else {
        	view.setVisibility(View.VISIBLE);
        }
		return view;
	}

}
