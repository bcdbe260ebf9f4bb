/*
 * Shows SimItem entries as list rows with a name, a phone number and, where the row layout has
 * one, a checkbox. getView inflates a row only when the ListView has none to reuse and keeps a
 * ViewWrapper in the row's tag, so each later bind just writes the values of the SimItem at that
 * position. The same adapter serves layouts with or without a checkbox.
 */
package velrelio.ebi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class SimAdapter extends ArrayAdapter<SimItem> {
    private final Context m_context;
    private final int m_textViewResourceId;
    private final List<SimItem> m_data;
    private Handler m_handlerSendClick;

    public SimAdapter(Context context, int textViewResourceId, List<SimItem> data) {
        super(context, textViewResourceId, data);
        this.m_context = context;
        this.m_textViewResourceId = textViewResourceId;
        this.m_data = data;
    }

    /**
     * Position indexes m_data, the same list given to the ArrayAdapter superclass, and a reused
     * row's tag must be a ViewWrapper.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewWrapper wrapper = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(m_textViewResourceId, parent, false);
            wrapper = new ViewWrapper(rowView);
            rowView.setTag(wrapper);
        } else {
            wrapper = (ViewWrapper) rowView.getTag();
        }

        SimItem value = m_data.get(position);
        wrapper.setValues(value);

        return rowView;
    }

    private class ViewWrapper {
        private View base;
        private TextView txtName;
        private TextView txtNumber;
        private CheckBox chkSim;
        private SimItem m_sim;
        private Handler m_handler;

        public ViewWrapper(View base) {
            this.base = base;
            txtName = (TextView) base.findViewById(R.id.txtName);
            txtNumber = (TextView) base.findViewById(R.id.txtNumber);
            // only the send mode row has a checkbox
            chkSim = (CheckBox) base.findViewById(R.id.checkBoxSim);
        }

        /**
         * Remembers the bound SimItem in m_sim, which changes whenever the row is reused for
         * another position.
         */
        public void setValues(SimItem data) {
            m_sim = data;
            txtName.setText(data.getName());
            txtNumber.setText(data.getPhoneNumber());
            // Without this null check, binding would fail for row layouts that have no checkbox.
            if (chkSim != null) {
                chkSim.setChecked(data.isChecked());
            }
        }
    }

}
