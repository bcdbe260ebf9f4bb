/*
 * Groups a SIM's sent messages by identical text and gives each group the menu path that produces
 * that text. load reads the SIM's History rows, group merges items with equal messages in order of
 * first appearance, and FillCommands searches the menu tree from EbiApplication for each message.
 * Groups are serializable so they can be handed to HistoryDetailActivity together with their item
 * list.
 */
package velrelio.ebi;

import velrelio.ebi.data.History;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

public class HistoryItemGroup implements Serializable {
	private String DateSend;
	private String Msg;
	private String Title;
	private String Command;
	private String phoneNumber;
	private ArrayList<HistoryItem> HistoryItems = new ArrayList<HistoryItem>();
	

	public HistoryItemGroup() {
		
	}
	
	public HistoryItemGroup(HistoryItem data, String title, String phoneNum) {
		setMsg(data.getMsg());
		// Keeps the first 10 characters of the first item's date, the date part of a value in
		// yyyy-MM-dd HH:mm:ss form; a shorter string throws.
		setDateSend(data.getDateSend().substring(0, 10));
		
		addToHistoryItems(data);
		setTitle(title);
		setPhoneNumber(phoneNum);
	}
	
	public String getDateSend() {
		return DateSend;
	}

	public void setDateSend(String dateSend) {
		DateSend = dateSend;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public ArrayList<HistoryItem> getHistoryItems() {
		return HistoryItems;
	}

	public void addToHistoryItems(HistoryItem historyItem ) {
		HistoryItems.add(historyItem);
	}
	
	public Integer getHistoryItemsCount() {
		return HistoryItems.size();
	}
	
	public String getTitle() {
		return Title;
	}
	
	public void setTitle(String title) {
		this.Title = title;
	}	

	/**
	 * Reads as an empty string both when no path was found and when the menu root itself matched.
	 */
	public String getCommand() {
		return (Command == null) ? "" : Command;
	}
	
	public void setCommand(String command) {
		this.Command = command;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public static ArrayList<HistoryItemGroup> load(int idSim, String title, String phoneNum)
	{
		ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
		
		// A database error is printed, and grouping goes on with whatever items were collected
		// before it, possibly none.
		try {
			for (History d: History.loadBySim(idSim))
			{
				historyItems.add(new HistoryItem(d));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		ArrayList<HistoryItemGroup> result = group(historyItems, title, phoneNum);
		return FillCommands(result);
	}
	
	/**
	 * For example, messages a, b, a give two groups in that order: a with 2 items and b with 1.
	 */
	private static ArrayList<HistoryItemGroup> group( ArrayList<HistoryItem> list, String title, String phoneNum ){
		ArrayList<HistoryItemGroup> result = new ArrayList<HistoryItemGroup>();
		for(HistoryItem hi : list) {
			HistoryItemGroup gr = null;
			for(HistoryItemGroup hig : result){
				if(hig.getMsg().equals(hi.getMsg())){
					gr = hig;
					break;
				}
			}
			
			if(gr == null){
				result.add(new HistoryItemGroup(hi, title, phoneNum));
			}else{
				gr.addToHistoryItems(hi);
			}
		}
		
		return result;
	}
	private static ArrayList<HistoryItemGroup> FillCommands( ArrayList<HistoryItemGroup> list )
	{
		for(HistoryItemGroup hig : list) {
			hig.setCommand(GetCommandPath(hig.getMsg(), EbiApplication.getMenu()));
		}

		return list;
	}
	/**
	 * Returns null when key is not in this subtree, an empty string when menu itself matches, and
	 * otherwise the labels from menu's child down to the match joined by " -> "; for root, A, B
	 * with B matching, B gives "", A gives "B", and root gives "A -> B", leaving out the root's
	 * own label.
	 */
	private static String GetCommandPath(String key, MenuItem menu) {

		if (menu.getSmsText() != null && menu.getSmsText().equals(key)) {
			return "";

		}

		if (menu.getItemsList() != null && menu.getItems().length > 0) {
			for (MenuItem menuItem : menu.getItems()) {
				String res = HistoryItemGroup.GetCommandPath(key, menuItem);
				if (res != null)
					return menuItem.getLabel() + (res.equals("") ? "" :  " -> " +  res );
			}
		}

		return null;
	}	
}
