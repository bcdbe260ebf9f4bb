/*
 * Draws each HistoryItemGroup as a row with its date, message, send count and command path. Row
 * views are recycled, and each one keeps a ViewWrapper as its tag so the four TextView lookups
 * happen only when the row is first inflated. getView takes the group for a row straight from the
 * list given to the constructor.
 */
package velrelio.ebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoryGroupAdapter extends ArrayAdapter<HistoryItemGroup> {
	private final List<HistoryItemGroup> m_data;
	private final int m_textViewResourceId;
	private class ViewWrapper {
		private View base;
		private TextView txtDateSend;
		private TextView txtMsg;
		private TextView txtCount;
		private TextView txtCommand;

		public ViewWrapper(View base) {
			this.base = base;
			txtDateSend = (TextView) base.findViewById(R.id.txtDate);
			txtMsg = (TextView) base.findViewById(R.id.txtMsg);
			txtCount = (TextView) base.findViewById(R.id.txtCount);
			txtCommand = (TextView) base.findViewById(R.id.txtComand);
		}

		public void setValues(HistoryItemGroup data) {
			txtDateSend.setText(data.getDateSend());
			txtMsg.setText(data.getMsg());
			// Counts above 99 show as ">99", so a group with 120 sends reads ">99" while 99 shows
			// in full.
			txtCount.setText(data.getHistoryItemsCount() > 99 ? ">99" : data.getHistoryItemsCount().toString());
			// getCommand returns an empty string for an unset path, so those groups show "n/a".
			txtCommand.setText(data.getCommand() == null || data.getCommand().equals("") ? "n/a" : data.getCommand());
		}
	}	
	
	public HistoryGroupAdapter(Context context, int textViewResourceId, List<HistoryItemGroup> data) {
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

		HistoryItemGroup value = m_data.get(position);
		wrapper.setValues(value);
		return rowView;
	}
}
