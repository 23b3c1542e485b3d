package it.welbevex.andlib.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import peldatra.megalibreria.R;

/**
 * This is the concrete Decorator that allows to add one more element to the
 * original Adapter that could be shown as more.
 * 
 * @param E
 *            The type of the object handled by the associated BaseAdapter
 * 
 */
public class MoreListAdapterDecorator<E> extends BaseAdapter {

	/**
	 * This is the Adapter that this Decorator is extending
	 */
	private ListAdapter adaptee;
	/**
	 * The Context in which this Adapter is used
	 */
	private Context context;
	/**
	 * This is the flag to identify if this MoreListAdapter is enables. When
	 * this value is true, the adaptee count is increased of 1 and the last
	 * element is shown as the more element.
	 */
	private boolean isMoreEnabled = true;

	/**
	 * This is the Constructor that set the ListAdapter that will be handled by
	 * this MoreListAdapterDecorator.
	 * 
	 * @param context
	 * 			  The Context in which this Adapter is used
	 * @param adaptee
	 *            The ListAdapter that will extended to have include the more
	 *            element
	 */
	public MoreListAdapterDecorator(Context context, ListAdapter adaptee) {
		// The context is stored before the null check, but a null adaptee still makes the
		// constructor throw.
		this.context = context;
		if (adaptee == null) {
			throw new IllegalArgumentException("Decratee cannot be null!");
		}
		this.adaptee = adaptee;
	}

	/**
	 * @return The areAllItemsEnabled from the adaptee Adapter
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return this.adaptee.areAllItemsEnabled();
	}

	/**
	 * @param position
	 *            The position to check
	 * @return The isEnabled from the adaptee Adapter. If the isMoreEnabled is true and the
	 * element is the added last then true is returned.
	 */
	@Override
	public boolean isEnabled(int position) {
		// With the more row enabled, the last position is always enabled, whatever the adaptee
		// says. Example: adaptee count 5 gives positions 0 to 4 from the adaptee and true for
		// position 5.
		boolean isEnabled = true;
		if (isMoreEnabled) {
			if (position < this.getCount() - 1) {
				isEnabled = this.adaptee.isEnabled(position);
			}
		} else {
			isEnabled = this.adaptee.isEnabled(position);
		}
		return isEnabled;
	}

	/**
	 * @return the count from the adaptee Adapter plus 1 one if the
	 * isMoreEnabled flag is true
	 */
	@Override
	public int getCount() {
		int adapteeCount = this.adaptee.getCount();
		// If the flag is enabled
		if (isMoreEnabled) {
			// Example: 5 adaptee items give 6 rows, with the more row at position 5. An empty
			// adaptee gives 1, so the more row appears alone at position 0.
			return adapteeCount + 1;
		} else {
			return adapteeCount;

		}
	}

	/**
	 * @param position
	 *            The position of the requested item
	 * @return the requested item from the adaptee, or an empty String for the
	 * more element
	 */
	@Override
	public Object getItem(int position) {
		// isMoreElement ignores the flag, so the isMoreEnabled guard is needed. Without it the
		// last real item would be replaced by "".
		return (isMoreEnabled && isMoreElement(position)) ? "" : adaptee.getItem(position);
	}

	/**
	 * @param position
	 *            The position of the requested item
	 * @return the id from the adaptee. If the position request the more added
	 * item then return -1.
	 */
	@Override
	public long getItemId(int position) {
		return (isMoreEnabled && isMoreElement(position)) ? -1 : adaptee.getItemId(position);
	}

	/**
	 * @param position
	 *            The position to check
	 * @return the Type of the view at the given position. If the isMoreEnabled flag
	 * is true then the fixed value is indicated for the last value, else the 
	 * one from the adaptee
	 */
	@Override
	public int getItemViewType(int position) {
		int itemViewType = 0;
		if (isMoreEnabled) {
			// The more row takes the first type past the adaptee's range. Example: an adaptee with
			// types 0 and 1 gives type 2 for the more row and 3 types in total. A recycled view
			// passed to getMoreView is then always one it inflated.
			itemViewType = (position == getCount() - 1) ? this.adaptee.getViewTypeCount() : this.adaptee.getItemViewType(position);
		} else {
			itemViewType = this.adaptee.getItemViewType(position);
		}
		return itemViewType;
	}

	/**
	 * @param position
	 *            The position of the View
	 * @return the View for the given position. If the isMoreEnabled flag is false then
	 * the one from the Adaptee, else if the position is the last the more View
	 * is returned, else the one from the Adaptee.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = null;
		if (isMoreEnabled) {
			if (position < getCount() - 1) {
				// Delegate to the adaptee if we are not the last
				theView = this.adaptee.getView(position, convertView, parent);
			} else {
				// We are the more position so we return the view for this
				// element
				theView = getMoreView(position, convertView, parent);
			}
		} else {
			theView = this.adaptee.getView(position, convertView, parent);
		}
		return theView;
	}

	/**
	 * @return the number of view types: the one from the adaptee plus one
	 * for the more element
	 */
	@Override
	public int getViewTypeCount() {
		// One extra type is counted even while the flag is off, so this value does not change when
		// the flag is toggled.
		return this.adaptee.getViewTypeCount() + 1;
	}

	/**
	 * @return The hasStableIds from the adaptee
	 */
	@Override
	public boolean hasStableIds() {
		return this.adaptee.hasStableIds();
	}

	/**
	 * @return the state of the adaptee Adapter
	 */
	@Override
	public boolean isEmpty() {
		// Reports only the adaptee. With the more row enabled, this returns true while getCount is
		// 1.
		return this.adaptee.isEmpty();
	}

	/**
	 * @param observer
	 *            The observer that will be registered
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on this adapter and on the adaptee, so a change notified on
		// either reaches them.
		super.registerDataSetObserver(observer);
		this.adaptee.registerDataSetObserver(observer);
	}

	/**
	 * @param observer
	 *            The observer that will be unregistered
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		this.adaptee.unregisterDataSetObserver(observer);
	}

	/**
	 * @return the Context associated with the MoreListAdapterDecorator
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Notify that the data set changed eventually notifying the adaptee also
	 */
	@Override
	public void notifyDataSetChanged() {
		// The super call reaches the observers whatever the adaptee's type.
		super.notifyDataSetChanged();
		// If possible notify the adaptee
		if (this.adaptee instanceof BaseAdapter) {
			((BaseAdapter) this.adaptee).notifyDataSetChanged();
		}
	}

	/**
	 * Notify that the data set invalidated eventually notifying the adaptee
	 * also
	 */
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		// If possible notify the adaptee
		if (this.adaptee instanceof BaseAdapter) {
			((BaseAdapter) this.adaptee).notifyDataSetInvalidated();
		}
	}

	/**
	 * @return the isMoreEnabled
	 */
	public boolean isMoreEnabled() {
		return isMoreEnabled;
	}

	/**
	 * @param isMoreEnabled
	 *            the isMoreEnabled to set
	 */
	public void setMoreEnabled(boolean isMoreEnabled) {
		// This changes getCount and the positions of the more row, but does not notify. A list
		// sees the change only after notifyDataSetChanged.
		this.isMoreEnabled = isMoreEnabled;
	}

	/**
	 * Check if this is the position of the more element
	 *
	 * @param position
	 *            The position to check
	 * @return true if this is the private more element, false otherwise
	 */
	public boolean isMoreElement(int position) {
		// The last position by the current count, whether or not the more row is enabled. Callers
		// combine this with isMoreEnabled.
		return (position == getCount() - 1);
	}

	/**
	 * This method return the View associated with the last element to show.
	 * It's possibile to extend this class to modify the View
	 *
	 * @param position
	 *            The position of the element
	 * @param convertView
	 *            The eventual convert View
	 * @param parent
	 *            The parent ViewGroup
	 * @return The more View for this element
	 */
	protected View getMoreView(int position, View convertView, ViewGroup parent) {
		// ViewHolder pattern. A recycled convertView here comes from the more type only, so its
		// tag is a LocalHolder.
		LocalHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so layout parameters on the XML root element are not
			// applied.
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.generic_list_more_item, null);
			holder = new LocalHolder();
			holder.moreText = (TextView) convertView.findViewById(R.id.more_text_view);
			convertView.setTag(holder);
		} else {
			holder = (LocalHolder) convertView.getTag();
		}
		// View is visible
		holder.moreText.setVisibility(View.VISIBLE);
		// We return the view
		return convertView;
	}

	/**
	 * This is the helper for the ViewHolder pattern
	 *
	 */
	class LocalHolder {

		/**
		 * The TextView for the more message
		 */
		TextView moreText;

	}

}
