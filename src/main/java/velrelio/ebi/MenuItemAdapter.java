/*
 * Shows MenuItem entries as list rows, each built from the layout resource passed in. getView
 * inflates a row only when the ListView has none to reuse, and keeps a ViewWrapper in the row's
 * tag so later binds skip the view lookups. Each bind sets the translated label and an icon that
 * marks whether the entry opens a submenu.
 */
package velrelio.ebi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {
    private final Context m_context;
    private final int m_textViewResourceId;
    private final List<MenuItem> m_data;

    public MenuItemAdapter(Context context, int textViewResourceId, List<MenuItem> data) {
        super(context, textViewResourceId, data);
        this.m_context = context;
        this.m_textViewResourceId = textViewResourceId;
        this.m_data = data;
    }

    /**
     * A reused convertView is taken to be a row made here, so its tag is a ViewWrapper.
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

        MenuItem value = m_data.get(position);
        wrapper.setValues(value);

        return rowView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    private class ViewWrapper {
        private View base;
        private TextView txtLabel;
        private ImageView imgMenuState;

        public ViewWrapper(View base) {
            this.base = base;
            txtLabel = (TextView) base.findViewById(R.id.txtLabel);
            imgMenuState = (ImageView) base.findViewById(R.id.imgMenuState);
        }

        public void setValues(MenuItem data) {
            // The label is translated on every bind, so rows follow the default locale in effect
            // at that time.
            String txt = MenuItem.getTextTranslate(data.getKey());
            txtLabel.setText(txt);
            if (data.hasSubmenu()) {
                imgMenuState.setImageResource(R.drawable.menu_arrow);
            } else {
                imgMenuState.setImageResource(R.drawable.menu_sms);
            }
        }
    }

}
