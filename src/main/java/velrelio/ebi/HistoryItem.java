/*
 * Serializable record of one sent message, holding its text and send date as strings copied from a
 * History row, so it can travel in intents and saved state.
 */
package velrelio.ebi;

import velrelio.ebi.data.History;

import java.io.Serializable;

public class HistoryItem implements Serializable {
	private String DateSend;
	private String Msg;
	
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
	
	public HistoryItem() {
		
	}
	
	public HistoryItem(History data) {
		setMsg(data.getMsg());
		setDateSend(data.getDateSend());
	}
}
