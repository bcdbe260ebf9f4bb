/*
 * Holds an in-memory, serializable copy of a SIM record for lists and intents. An item is built
 * from a stored Sim row, from an "item" XML element, or empty. saveSims writes items back through
 * Sim, and addSims inserts only numbers not yet stored. The checked flag lives only here and is
 * never stored.
 */
package velrelio.ebi;

import velrelio.ebi.data.Sim;

import android.widget.Toast;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SimItem implements Serializable {
	private int 	m_id;
	private String 	m_name;
	private String 	m_phoneNumber;
	private boolean	m_checked;
	
	/**
	 * Only record loading and saveSims set the id; items from XML or the no-argument constructor
	 * keep 0.
	 */
	private void setID(int id){
		m_id = id;
	}

	public int getID(){
		return m_id;
	}
	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	public void setPhoneNumber(String m_phoneNumber) {
		this.m_phoneNumber = m_phoneNumber;
	}

	public boolean isChecked() {
		return m_checked;
	}

	public void setChecked(boolean checked) {
		m_checked = checked;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String m_name) {
		this.m_name = m_name;
	}
	
	public SimItem(){
		
	}
	
	public SimItem(Sim data){
		setID(data.getID());
		setPhoneNumber(data.getPhone());
		setName(data.getName());
	}
	
	public static ArrayList<SimItem> getItems(){
		ArrayList<SimItem> result = new ArrayList<SimItem>();
		
		// On failure the list holds the rows read so far, possibly none.
		try {
			for(Sim d : Sim.load()){
				result.add(new SimItem(d));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(EbiApplication.getContext(), Helper.getResourceString("error") + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}
	
	public static ArrayList<SimItem> createFromXml(Node simsNode){
		ArrayList<SimItem> items = new ArrayList<SimItem>();
		
		if (simsNode.hasChildNodes()) {
			Node n = simsNode.getFirstChild();
			while (n != null) {
				// Whitespace between elements arrives as text nodes, which are skipped.
				if (n.getNodeType() == Node.TEXT_NODE) {
					n = n.getNextSibling();
					continue;
				}
				if (n.getNodeName().equalsIgnoreCase("item")) {
					NamedNodeMap attr = n.getAttributes();

					SimItem item = new SimItem();
					item.setName(attr.getNamedItem("name").getNodeValue());
					item.setPhoneNumber(attr.getNamedItem("number").getNodeValue());

					items.add(item);
				}
				n = n.getNextSibling();
			}
		}
		
		
		return items;
	}
	
	public static void saveSims(ArrayList<SimItem> data){
		for(SimItem item : data){
			Sim d = new Sim();
			// Items with id 0 leave the Sim id unset; after the save the Sim's id is copied back
			// to the item.
			if(item.getID() > 0){
				d.setID(item.getID());
			}
			d.setName(item.getName());
			d.setPhone(item.getPhoneNumber());
			
			try {
				d.save();
				item.setID(d.getID());
				
			} catch (SQLException e) {
				// A failed save is only logged; that item keeps its old id and the loop goes on.
				e.printStackTrace();
			}
		}
	}
	
	public static void addSims(ArrayList<SimItem> sims){
		for(SimItem d : sims){
			try {
				// Phone number is the duplicate key: an entry whose number is already stored is
				// skipped, and its name is ignored.
				if(Sim.getByPhoneNumber(d.getPhoneNumber()) == null){
					Sim dataNew = new Sim();
					dataNew.setName(d.getName());
					dataNew.setPhone(d.getPhoneNumber());
					dataNew.save();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
