/*
 * Lists every send of one grouped message, opened from HistoryActivity with a HistoryItemGroup
 * extra. On first creation the activity builds header texts from the group and passes them, with
 * the group's item list, to PlaceholderFragment. On recreation the fragment restores those four
 * values from its saved state. The fragment shows the title, the command line and the phone number
 * above a list drawn by HistoryAdapter.
 */
package velrelio.ebi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setTitle(Helper.getResourceString("app_name_title") + " V"
				+ Helper.getVersion());
		if (savedInstanceState == null) {
			Intent i = getIntent();
					
			// The header shows just the message when no command path was found, otherwise the path
			// and message joined by " -> ", so path "A -> B" with message "m" reads "A -> B -> m".
			HistoryItemGroup item = (HistoryItemGroup) i.getExtras().getSerializable("historyItemGroup");
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new PlaceholderFragment(item.getHistoryItems(), item.getTitle(), (item.getCommand() == null || item.getCommand().equals("")) ? item.getMsg() : (item.getCommand() + " -> " + item.getMsg()), item.getPhoneNumber() )).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private ArrayList<HistoryItem> m_list;
		private String m_title;
		private String m_command;
		private String m_phoneNum;

		/**
		 * Used by the framework on recreation; the fields are then filled from saved state in
		 * onCreateView.
		 */
		public PlaceholderFragment() {

		}

		@SuppressLint("ValidFragment")
		public PlaceholderFragment(ArrayList<HistoryItem> historyList, String title, String command, String phoneNum) {
			m_list = historyList;
			m_title = title;
			m_command = command;
			m_phoneNum = phoneNum;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Saved state is read only when the constructor fields are unset, as after recreation
			// through the empty constructor.
			if (savedInstanceState != null && m_title == null && m_list == null) {
				m_title = (String) savedInstanceState.getSerializable("mTitle");
				m_command = (String) savedInstanceState.getSerializable("mCommand");
				// The list was stored as an ArrayList by onSaveInstanceState, so the unchecked
				// cast matches what was saved.
				m_list = (ArrayList<HistoryItem>) savedInstanceState
						.getSerializable("mList");
				m_phoneNum = (String) savedInstanceState.getSerializable("mPhoneNum");
			}
			View rootView = inflater.inflate(R.layout.fragment_history_detail,
					container, false);
			TextView txtSim = (TextView) rootView.findViewById(R.id.txtSim);
			txtSim.setText(m_title);
			TextView txtCommand = (TextView) rootView.findViewById(R.id.txtCommand);
			txtCommand.setText(m_command);
			TextView txtPhone = (TextView) rootView.findViewById(R.id.txtPhoneNumDet);
			txtPhone.setText(m_phoneNum);
			ListView lvHistory = (ListView) rootView
					.findViewById(R.id.lvHistory);

			// HistoryAdapter reads m_list directly, one row per send.
			HistoryAdapter ad = new HistoryAdapter(getActivity(),
					R.layout.history_item_row, m_list);
			lvHistory.setAdapter(ad);
			return rootView;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// All four values are saved so the header and list survive recreation.
			outState.putSerializable("mTitle", m_title);
			outState.putSerializable("mList", m_list);
			outState.putSerializable("mCommand", m_command);
			outState.putSerializable("mPhoneNum", m_phoneNum);
		}

	}
}
