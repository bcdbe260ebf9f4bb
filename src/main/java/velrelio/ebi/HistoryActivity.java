/*
 * Shows the send history of one SIM, grouped by message text, and lets the user resend a grouped
 * message through its menu item. The activity reads the SIM id from the launching intent and adds
 * PlaceholderFragment only on first creation; a recreated fragment gets its SimItem back from
 * saved state. Tapping a group opens HistoryDetailActivity with the group as a serializable extra.
 * The context menu looks the group's message up as SMS text in the menu tree held by
 * EbiApplication and opens SimsActivity with the matching item.
 */
package velrelio.ebi;

import velrelio.ebi.data.Sim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

public class HistoryActivity extends ActionBarActivity {
	/**
	 * Request code used when the context menu starts SimsActivity.
	 */
	public static final int RESULT_ACTIVITY_CMD = 201;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setTitle(Helper.getResourceString("app_name_title") + " V"
				+ Helper.getVersion());
		if (savedInstanceState == null) {
			Intent i = getIntent();
			// Falls back to 0 when the intent carries no id extra.
			int idSim = i.getIntExtra("id", 0);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(idSim)).commit();
		}
	}

	/**
	 * Adds no items, so the options menu stays empty.
	 */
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
		private SimItem m_sim;
		private ListView lvHistory;
		
		/**
		 * Used by the framework on recreation; m_sim is then restored from saved state in
		 * onCreateView.
		 */
		public PlaceholderFragment() {

		}

		/**
		 * Loads the SIM at construction; when it isn't found, m_sim stays null and onCreateView
		 * finishes the activity.
		 */
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(int idSim) {
			try {
				m_sim = new SimItem(Sim.getByID(idSim));
			} catch (SQLException e) {
				e.printStackTrace();
				// not attached yet: the toast takes the application context, and onCreateView finishes
				Toast.makeText(EbiApplication.getContext(), Helper.getResourceString("err_phone_not_found") , Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Saved state is used only when no SIM came from the constructor, as after recreation
			// through the empty constructor.
			if (savedInstanceState != null && m_sim == null)
				m_sim = (SimItem) savedInstanceState.getSerializable("SimItem");
			// Without a SIM there is nothing to show, so the activity is closed and no view is
			// returned.
			if (m_sim == null) {
				this.getActivity().finish();
				return null;
			}
			View rootView = inflater.inflate(
					R.layout.fragment_history, container, false);
			TextView txtSim = (TextView) rootView.findViewById(R.id.txtSim);
			txtSim.setText(m_sim.getName());
			TextView txtPhone = (TextView) rootView.findViewById(R.id.txtPhoneNum);
			txtPhone.setText(m_sim.getPhoneNumber());
			
			lvHistory = (ListView) rootView.findViewById(R.id.lvHistory);

			// Groups are loaded synchronously on this thread, and resolving their command paths
			// reads EbiApplication.getMenu().
			HistoryGroupAdapter ad = new HistoryGroupAdapter(getActivity(),
					R.layout.history_item_row_group,
					HistoryItemGroup.load(m_sim.getID(), m_sim.getName(), m_sim.getPhoneNumber()));
			lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
					  	// The group, with its item list, travels to HistoryDetailActivity as a
					  	// serializable extra.
					  	HistoryItemGroup item = (HistoryItemGroup) parent.getAdapter().getItem(position);
					  	Intent i = new Intent(getActivity(),
								HistoryDetailActivity.class);
								i.putExtra("historyItemGroup", item);
						startActivity(i);
				  }
				});
			lvHistory.setAdapter(ad);
			registerForContextMenu(lvHistory);
			return rootView;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Kept so a fragment recreated through the empty constructor can restore its SIM.
			outState.putSerializable("SimItem", m_sim);
		}

		/**
		 * Results from SimsActivity are not handled.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			ListView lv = (ListView) v;

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			HistoryItemGroup si = (HistoryItemGroup) lv
					.getItemAtPosition(info.position);
			
			// The item title is the group's command path in quotes; a group with no path found
			// shows a pair of empty quotes.
			menu.add(info.position, MENU_ACTION_COMMAND, 0, "\"" + si.getCommand() + "\"");
		}

		private static final int MENU_ACTION_COMMAND = 450;
		
		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
			boolean retImediate = false;
			switch (item.getItemId()) {
				case MENU_ACTION_COMMAND:
					retImediate = true;
					
					// the group id carries the list position of the clicked row
					int index = item.getGroupId();
					HistoryGroupAdapter ad = (HistoryGroupAdapter) lvHistory.getAdapter();
					HistoryItemGroup g = ad.getItem(index);
					
					// The group's message is matched against the SMS text of the menu items.
					String command = g.getMsg();
					MenuItem mi = GetCommandMenuItem(command, EbiApplication.getMenu());
					if (mi == null)
						Toast.makeText(getActivity(),
							Helper.getResourceString("command_not_found"),
							Toast.LENGTH_SHORT).show();
					else {
						Intent i = new Intent(getActivity(),
							SimsActivity.class);
						i.putExtra("sms", true);
						i.putExtra("menu", mi);
						// Opens SimsActivity in SMS mode with the found menu item.
						startActivityForResult(i, RESULT_ACTIVITY_CMD);
					}
					break;
			default:
				break;
			}

			// Items other than MENU_ACTION_COMMAND fall through to the default handling.
			if (retImediate)
				return true;
			else
				return super.onContextItemSelected(item);
		}		
		
		/**
		 * Depth-first search: returns menu when its SMS text equals key, otherwise the first match
		 * among its children in order, or null when none match; for example, with children A and B
		 * where only B's text is key, A's subtree yields null and B is returned.
		 */
		private static MenuItem GetCommandMenuItem(String key, MenuItem menu) {

			if (menu.getSmsText() != null && menu.getSmsText().equals(key)) {
				return menu;

			}

			if (menu.getItemsList() != null && menu.getItems().length > 0) {
				for (MenuItem menuItem : menu.getItems()) {
					MenuItem res = PlaceholderFragment.GetCommandMenuItem(key, menuItem);
					if (res != null)
						return res;
				}
			}

			return null;
		}
	}
}
