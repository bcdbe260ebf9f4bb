/*
 * Shows one level of a menu tree: the label of the MenuItem as heading and its children as a list.
 * Tapping a child that has a submenu opens another SubMenuActivity one level deeper. A leaf opens
 * SimsActivity with that item, which defaults to SMS mode. The action bar entry opens SimsActivity
 * without extras, which means managing the SIM list. The menu item survives recreation through the
 * saved instance state.
 */
package velrelio.ebi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class SubMenuActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_menu);
		
		if (savedInstanceState == null) {
			Intent i = getIntent();
			// The launching intent must carry a "menu" extra, because the fragment reads its label
			// without a null check.
			MenuItem mi = (MenuItem) i.getSerializableExtra("menu");
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(mi)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.default_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_sims) {
			// With no extras passed, SimsActivity gets no menu item and opens in edit mode.
			Intent i = new Intent(this, SimsActivity.class);
			startActivity(i);
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		private TextView txtParentMenu;
		private ListView lvSubmenu;
		private MenuItem m_menu;
		
		public PlaceholderFragment() {
			
		}
		
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(MenuItem mi){
			m_menu = mi;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// After recreation the no-argument constructor leaves m_menu null, so it is restored
			// from the bundle.
			if(savedInstanceState != null && m_menu == null){
				m_menu = (MenuItem) savedInstanceState.getSerializable("menu");
			}
			
			View rootView = inflater.inflate(R.layout.fragment_sub_menu, container, false);

			txtParentMenu = (TextView) rootView.findViewById(R.id.txtParentMenu);
			lvSubmenu = (ListView) rootView.findViewById(R.id.lvSubmenu);
			txtParentMenu.setText(m_menu.getLabel());
			
			MenuItemAdapter ad = new MenuItemAdapter(rootView.getContext(), R.layout.menu_item_row, m_menu.getItemsList());
			lvSubmenu.setAdapter(ad);
			
			// The context is kept final for the listener, which starts activities after this
			// method has returned.
			final Context context = rootView.getContext();
			lvSubmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MenuItem mi = (MenuItem) lvSubmenu.getAdapter().getItem(position);
					if(mi.hasSubmenu()){
						Intent i = new Intent(context, SubMenuActivity.class);
						// Each level is a new activity on the back stack, so Back climbs the tree
						// one level at a time.
						i.putExtra("menu", mi);
						startActivity(i);
					}
					else{
						Intent i = new Intent(context, SimsActivity.class);
						// No "sms" extra is set, so SimsActivity treats this leaf as SMS mode and
						// reads its text.
						i.putExtra("menu", mi);
						startActivity(i);
					}
				}
			});
			
			return rootView;
		}
		
		public void onSaveInstanceState(Bundle outState){
			super.onSaveInstanceState(outState);
			outState.putSerializable("menu", m_menu);
		}
	}
}
