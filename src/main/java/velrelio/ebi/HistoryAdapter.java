/*
 * Shows each HistoryItem of a list as one row holding only its send date, for the detail screen.
 * Rows reuse recycled views, and each row keeps its TextView in a ViewWrapper stored as the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package velrelio.ebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
	private final List<HistoryItem> m_data;
	private final int m_textViewResourceId;
	private class ViewWrapper {
		private View base;
		private TextView txtDateSend;

		public ViewWrapper(View base) {
			this.base = base;
			txtDateSend = (TextView) base.findViewById(R.id.txtDate);
		}

		public void setValues(HistoryItem data) {
			txtDateSend.setText(data.getDateSend());
		}
	}	
	
	/**
	 * getView reads rows from m_data by position, and the same list is passed to ArrayAdapter for
	 * its count and items.
	 */
	public HistoryAdapter(Context context, int textViewResourceId, List<HistoryItem> data) {
		super(context, textViewResourceId, data);
		m_context = context;
		m_textViewResourceId = textViewResourceId;
		m_data = data;
	}
	private final Context m_context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewWrapper wrapper;
		// New rows are inflated from the layout id given to the constructor without attaching to
		// parent; recycled rows take their wrapper back from the tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(m_textViewResourceId, parent, false);
			wrapper = new ViewWrapper(rowView);
			rowView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) rowView.getTag();
		}

		HistoryItem value = m_data.get(position);
		wrapper.setValues(value);
		return rowView;
	}
}
