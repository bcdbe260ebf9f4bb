/*
 * Lists all stored SIMs in one of two modes, chosen by whether a MenuItem arrives. With a menu
 * item the rows are checkable, and the send button texts the menu's SMS body to every checked SIM
 * and logs each send as History. Without one the send button is hidden and tapping a row opens
 * SimEditActivity. A per-row context menu offers history, edit and delete, and each successful
 * edit or creation reloads the list from the database.
 */
package velrelio.ebi;

import velrelio.ebi.data.History;
import velrelio.ebi.data.Sim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.Calendar;

public class SimsActivity extends ActionBarActivity {

	/**
	 * onActivityResult acts only on RESULT_ACTIVITY_SIMEDIT; a return from history does nothing.
	 */
	public static final int RESULT_ACTIVITY_SIMEDIT = 200;
	public static final int RESULT_ACTIVITY_HISTORY = 201; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sims);
		
		setTitle(Helper.getResourceString("app_name_title") + " V" + Helper.getVersion());
		
		if (savedInstanceState == null) {
			Intent i = getIntent();
			
			// A missing "sms" defaults to true. With no "menu" extra, mi stays null and the list
			// opens in edit mode, as it does from the SubMenuActivity action bar.
			boolean isSms = i.getBooleanExtra("sms", true);
			
			MenuItem mi = null;
			if(isSms){
				mi = (MenuItem) i.getSerializableExtra("menu");
			}
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(mi)).commit();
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

		/**
		 * These are the item ids of the row context menu; each entry's group id carries its
		 * argument.
		 */
		private static final int MENU_ACTION_EDIT = 300;
		private static final int MENU_ACTION_DELETE = 301;
		private static final int MENU_ACTION_HISTORY = 302;
		private ListView lvSims; 
		/**
		 * Null selects edit mode; non-null selects SMS mode and supplies the message text.
		 */
		private MenuItem m_menu;
		
		public PlaceholderFragment() {
			
		}
		
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(MenuItem mi){
			m_menu = mi;
		}

		/**
		 * An empty or null body stops before anything is sent. Any failure shows the exception
		 * message in a toast, and the caller goes on to the next checked SIM.
		 */
		private void sendSms(SimItem si){
			String smsBody = m_menu.getSmsText();
			if(smsBody == null || smsBody.isEmpty()){
				Toast.makeText(lvSims.getContext(), Helper.getResourceString("err_empty_sms"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			try{
				SmsManager sms = SmsManager.getDefault();
				// The message goes out before the History row is written, so a failed save leaves
				// the SMS sent and only shows the error.
				sms.sendTextMessage(si.getPhoneNumber(), null, m_menu.getSmsText(), null, null);

				History data = new History();
				data.setMsg(m_menu.getSmsText());
				data.setSimID(si.getID());
				
				Calendar cal = Calendar.getInstance();
				// The send time comes from the device clock in its default time zone and is stored
				// as text.
				data.setDateSend(Helper.convertDateToString(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
				
				data.save();
				
				Toast.makeText(lvSims.getContext(), si.getName() + ": " + si.getPhoneNumber(), Toast.LENGTH_SHORT).show();
			}
			catch(Exception e){
				Toast.makeText(lvSims.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// After recreation the no-argument constructor leaves m_menu null, so it is restored
			// from the bundle.
			if(savedInstanceState != null && m_menu == null){
				m_menu = (MenuItem) savedInstanceState.getSerializable("menu");
			}
			
			View rootView = inflater.inflate(R.layout.fragment_sims,
					container, false);
			
			lvSims = (ListView) rootView.findViewById(R.id.lvSims);
			Button btSend = (Button) rootView.findViewById(R.id.btSend);
			btSend.setEnabled(true);
			btSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SimAdapter ad = (SimAdapter) lvSims.getAdapter();
					// every SIM of the list, not only the visible rows
					for(int i=0; i<ad.getCount(); i++){
						SimItem si = ad.getItem(i);
						// The SimItem flag, toggled by row clicks, decides who gets the message;
						// the CheckBox views do not.
						if(si.isChecked()){
							sendSms(si);
						}
					}
				}
			});
			
			TextView txtParentMenu = (TextView) rootView.findViewById(R.id.txtParentMenu);
			int rowLayout;
			if(m_menu != null){
				rowLayout = R.layout.sim_item_row;
				String txt = m_menu.getLabel();
				// A child item shows its path, so parent "Home" with item "Lights" gives "Home /
				// Lights".
				if(m_menu.getParent() != null){
					txt = m_menu.getParent().getLabel() + " / " + txt;
				}
				txtParentMenu.setText(txt);
				
				lvSims.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SimItem item = (SimItem) lvSims.getAdapter().getItem(position);
						
						CheckBox cb = (CheckBox)view.findViewById(R.id.checkBoxSim);
						// The model flag changes first and the row's checkbox then mirrors it,
						// keeping the two in step.
						item.setChecked(!item.isChecked());
						cb.setChecked(item.isChecked());
					}
				});
				
				
			}
			else{
				rowLayout = R.layout.sim_item_view_row_layout;
				
				// INVISIBLE hides the button but keeps its space in the layout.
				btSend.setVisibility(View.INVISIBLE);
				txtParentMenu.setText("");
				
				lvSims.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						SimItem si = (SimItem) lvSims.getAdapter().getItem(position);
						Intent i = new Intent(getActivity(), SimEditActivity.class);
						i.putExtra("id", si.getID());
						
						startActivityForResult(i, RESULT_ACTIVITY_SIMEDIT);
					}
				});
			}
			

			Button btNew = (Button) rootView.findViewById(R.id.btNew);
			btNew.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(), SimEditActivity.class);
					startActivityForResult(i, RESULT_ACTIVITY_SIMEDIT);
				}
			});
			
			// Rows come straight from the database; a load error gives an empty or partial list.
			SimAdapter ad = new SimAdapter(getActivity(), rowLayout,
											SimItem.getItems());
			lvSims.setAdapter(ad);
			registerForContextMenu(lvSims);
			
			return rootView;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
										ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			ListView lv = (ListView) v;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			SimItem si = (SimItem) lv.getItemAtPosition(info.position);
			
			// Edit and history carry the SIM id as group id, while delete carries the list
			// position, which it needs to find and remove the adapter row.
			menu.add(si.getID(),MENU_ACTION_HISTORY,0, Helper.getResourceString("history"));
			menu.add(si.getID(),MENU_ACTION_EDIT,0, Helper.getResourceString("edit"));
			menu.add(info.position,MENU_ACTION_DELETE,0, Helper.getResourceString("delete"));
			
		}
		
		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
			switch(item.getItemId()){
				case MENU_ACTION_EDIT:
					Intent i = new Intent(getActivity(), SimEditActivity.class);
					i.putExtra("id", item.getGroupId());
					
					startActivityForResult(i, RESULT_ACTIVITY_SIMEDIT);
					break;
					
				case MENU_ACTION_DELETE:
					int index = item.getGroupId();
					
					SimAdapter ad = (SimAdapter) lvSims.getAdapter();
					SimItem si = ad.getItem(index);
					try {
						Sim.delete(si.getID());
					} catch (SQLException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), Helper.getResourceString("error") + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
						// When the database delete fails, the row stays in the list.
						return true;
					}
					// The row is removed only after the database delete succeeded.
					ad.remove(si);
					
					Toast.makeText(getActivity(), Helper.getResourceString("sim_delete_ok"), Toast.LENGTH_SHORT).show();
					break;
					
				case MENU_ACTION_HISTORY:
					i = new Intent(getActivity(), HistoryActivity.class);
					i.putExtra("id", item.getGroupId());
					
					startActivityForResult(i, RESULT_ACTIVITY_HISTORY);
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			
			return true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch(requestCode){
				case RESULT_ACTIVITY_SIMEDIT:
					if(resultCode == RESULT_OK){
						int id = data.getIntExtra("id", 0);
						boolean isNew = data.getBooleanExtra("new", true);
						
						// A fresh adapter reloads every SIM, so changed rows appear and all
						// checked marks are cleared; the row layout follows the current mode.
						int rowLayout = (m_menu != null) ? R.layout.sim_item_row : R.layout.sim_item_view_row_layout;
						SimAdapter ad = new SimAdapter(getActivity(), rowLayout,
								SimItem.getItems());
						lvSims.setAdapter(ad);
						
						if(isNew){
							Toast.makeText(getActivity(), Helper.getResourceString("sim_new_ok"), Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(getActivity(), Helper.getResourceString("sim_edit_ok"), Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
		
		public void onSaveInstanceState(Bundle outState){
			super.onSaveInstanceState(outState);
			outState.putSerializable("menu", m_menu);
		}
	}
}
