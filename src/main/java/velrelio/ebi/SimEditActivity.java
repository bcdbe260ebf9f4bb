/*
 * Edits or creates one SIM record. The activity passes the "id" extra to its fragment, which loads
 * that record and fills the name and phone fields. The save button sends the typed values to
 * saveAndClose on the activity. That method stores a Sim and returns RESULT_OK with the id and a
 * "new" flag, or stays open with a toast if storing fails.
 */
package velrelio.ebi;

import velrelio.ebi.data.Sim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.SQLException;

public class SimEditActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sim_edit);
		
		setTitle(Helper.getResourceString("app_name_title") + " V" + Helper.getVersion());
		
		// Runs only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second one.
		if(savedInstanceState == null){
			Intent i = getIntent();
			// A missing extra gives 0, which the fragment treats as a new SIM, so it loads
			// nothing.
			int idSim = i.getIntExtra("id", 0);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(idSim)).commit();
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
	 * The caller reads "new" as id == 0, so opening with id 5 returns new=false.
	 */
	private void saveAndClose(String phoneNumber, String name, int id){
		Sim data = new Sim();
		data.setName(name);
		data.setPhone(phoneNumber);
		data.setID(id);
		
		try {
			data.save();
		} catch (SQLException e) {
			Toast.makeText(this, Helper.getResourceString("err_save") + ": " + e.getMessage(), Toast.LENGTH_SHORT).show(); 
			e.printStackTrace();
			// The screen stays open with the typed values and no result is set.
			return;
		}
		
		Intent appResultIntent = new Intent();
		appResultIntent.putExtra("id", id);
		appResultIntent.putExtra("new", id==0);
		
		this.setResult(RESULT_OK, appResultIntent);
		finish();
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		private SimItem m_sim;
		
		public PlaceholderFragment(){
			
		}
		
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(int idSim) {
			// Ids of 0 or below mean a new SIM, so m_sim stays null and the form starts empty.
			if(idSim > 0){
				try {
					m_sim = new SimItem(Sim.getByID(idSim));
				} catch (SQLException e) {
					e.printStackTrace();
		        	// not attached yet, so the application context shows the toast
		        	Toast.makeText(EbiApplication.getContext(), Helper.getResourceString("err_phone_not_found"), Toast.LENGTH_SHORT).show(); 
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// After recreation the framework uses the no-argument constructor, so m_sim is null
			// and comes back from the bundle written in onSaveInstanceState.
			if(savedInstanceState != null && m_sim == null){
				m_sim = (SimItem) savedInstanceState.getSerializable("SimItem");
			}
			
			View rootView = inflater.inflate(R.layout.fragment_sim_edit,
					container, false);

			// saveAndClose is reached through this cast, so the fragment must be hosted by
			// SimEditActivity.
			final SimEditActivity activity = (SimEditActivity) getActivity();
			final EditText txtPhone = (EditText) rootView.findViewById(R.id.txtPhone);
			final EditText txtName = (EditText) rootView.findViewById(R.id.txtName);
			if(m_sim != null){
				txtName.setText(m_sim.getName());
				txtPhone.setText(m_sim.getPhoneNumber());
			}
			
			Button btSave = (Button) rootView.findViewById(R.id.btSave);
			btSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Without a loaded record the id is 0, so saving creates a new SIM.
					int i = (m_sim == null) ? 0 : m_sim.getID();
					activity.saveAndClose(txtPhone.getText().toString(), txtName.getText().toString(), i);
					
				}
			});
			
			return rootView;
		}
		
		public void onSaveInstanceState(Bundle outState){
			super.onSaveInstanceState(outState);
			outState.putSerializable("SimItem", m_sim);
		}
	}
}
