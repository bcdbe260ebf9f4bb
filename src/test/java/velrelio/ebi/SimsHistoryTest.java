/*
 * Tests the SIM list screen in both of its modes, sending an SMS command to ticked SIMs, and the
 * history screens built from stored sends. Each test clicks views and hands the intent one
 * activity starts to Robolectric to build the next activity. Results are delivered by hand with
 * receiveResult, and the main looper is idled wherever results or list updates are posted. The
 * tests rely on the two SIMs stored at start, Garage and House, and on the bundled menu. The
 * helpers text, longPress, openSendMode and history are shared, and other test classes call text
 * too.
 */
package velrelio.ebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import velrelio.ebi.data.History;
import velrelio.ebi.data.Sim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SIM list, sending a command and the history. */
@RunWith(RobolectricTestRunner.class)
public class SimsHistoryTest {

	/**
	 * Reads the text of a TextView, found by its view id inside one list row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Long-presses a list row and picks the context menu entry at index. */
	static void longPress(ListView list, int position, int index) {
		// The row's context menu appears as an AlertDialog, and its list is clicked at the entry
		// index. Idling afterwards lets whatever the entry posts, such as a refreshed list or a
		// toast, take effect before the caller asserts.
		list.showContextMenuForChild(list.getChildAt(position));
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		choices.performItemClick(choices.getChildAt(index), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void simListAddsEditsAndDeletes() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_sims);
		Intent open = shadowOf(main).getNextStartedActivity();
		SimsActivity sims = Robolectric.buildActivity(SimsActivity.class, open).setup().get();
		ListView list = (ListView) sims.findViewById(R.id.lvSims);
		// With no "menu" extra, the screen is in edit mode: the send button is hidden and only the
		// two SIMs stored at start are listed.
		assertEquals(View.INVISIBLE, sims.findViewById(R.id.btSend).getVisibility());
		assertEquals(2, list.getChildCount());
		assertEquals("Garage", text(list.getChildAt(0), R.id.txtName));
		assertEquals("+00100200302", text(list.getChildAt(1), R.id.txtNumber));

		// New starts SimEditActivity for a result; the editor's result intent is delivered back by
		// hand with receiveResult.
		sims.findViewById(R.id.btNew).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(sims).getNextStartedActivityForResult();
		SimEditActivity editor = Robolectric.buildActivity(SimEditActivity.class, edit.intent).setup().get();
		((EditText) editor.findViewById(R.id.txtName)).setText("Barn");
		((EditText) editor.findViewById(R.id.txtPhone)).setText("+00100200303");
		editor.findViewById(R.id.btSave).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(sims).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SIM card added", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getChildCount());
		// The assertions show the rows ordered by name: Barn comes before Garage, and once renamed
		// to Yard, the same SIM is the third row.
		assertEquals("Barn", text(list.getChildAt(0), R.id.txtName));

		// In edit mode, a plain click on a row opens the editor for that SIM, prefilled with its
		// phone number.
		list.performItemClick(list.getChildAt(0), 0, 0);
		edit = shadowOf(sims).getNextStartedActivityForResult();
		editor = Robolectric.buildActivity(SimEditActivity.class, edit.intent).setup().get();
		assertEquals("+00100200303", ((EditText) editor.findViewById(R.id.txtPhone)).getText().toString());
		((EditText) editor.findViewById(R.id.txtName)).setText("Yard");
		editor.findViewById(R.id.btSave).performClick();
		shadowOf(sims).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SIM card saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Yard", text(list.getChildAt(2), R.id.txtName));
		assertEquals(3, list.getChildCount());

		// History, Edit, Delete
		longPress(list, 2, 2);
		// Entry 2 deleted Yard, leaving Garage and House.
		assertEquals("SIM card deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
		assertEquals("House", text(list.getChildAt(1), R.id.txtName));
	}

	/**
	 * A MenuItem passed under the "menu" extra opens the screen in send mode.
	 */
	static SimsActivity openSendMode(MenuItem item) {
		Intent i = new Intent(EbiApplication.getContext(), SimsActivity.class).putExtra("menu", item);
		return Robolectric.buildActivity(SimsActivity.class, i).setup().get();
	}

	@Test
	public void sendGoesToEachTickedSim() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.lvMenu);
		// Row 0 is Heating, which has a submenu; its second entry, Switch off, sends HEAT OFF.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView subList = (ListView) sub.findViewById(R.id.lvSubmenu);
		subList.performItemClick(subList.getChildAt(1), 1, 1);
		SimsActivity sims = Robolectric.buildActivity(SimsActivity.class,
				shadowOf(sub).getNextStartedActivity()).setup().get();
		assertEquals("Heating / Switch off", ((TextView) sims.findViewById(R.id.txtParentMenu)).getText().toString());

		ListView list = (ListView) sims.findViewById(R.id.lvSims);
		// In send mode, a click ticks the row's checkbox; both SIMs are ticked here.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBoxSim)).isChecked());
		sims.findViewById(R.id.btSend).performClick();

		// The shadow keeps only the last SMS, which went to House, the second ticked SIM. Two
		// toasts and one history row per SIM show that both were sent.
		assertEquals("+00100200302", shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("HEAT OFF", shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams().getText());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("House: +00100200302", ShadowToast.getTextOfLatestToast());
		for (Sim sim : Sim.load()) {
			assertEquals(1, History.loadBySim(sim.getID()).size());
			assertEquals("HEAT OFF", History.loadBySim(sim.getID()).get(0).getMsg());
		}
	}

	@Test
	public void ticksFollowTheSimWhenRowsScroll() throws Exception {
		// Twenty more SIMs, Sim 10 to Sim 29, make the list taller than the screen, so row views
		// get reused while scrolling.
		for (int i = 10; i < 30; i++) {
			Sim sim = new Sim();
			sim.setName("Sim " + i);
			sim.setPhone("+001002003" + i);
			sim.save();
		}
		SimsActivity sims = openSendMode(EbiApplication.getMenu().getItems()[1]);
		ListView list = (ListView) sims.findViewById(R.id.lvSims);
		// Ticks row 0, Garage, before scrolling away from it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// two scrolls, so that the second one reuses the first rows' views
		for (int p : new int[] {10, 21}) {
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		// After the scrolls, no visible row may show a tick; a reused view must not carry over the
		// tick from Garage's row.
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		for (int i = 0; i < list.getChildCount(); i++)
			assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxSim)).isChecked());
		// The list position becomes a child index by subtracting the first visible position.
		// Ordered by name, Garage and House come before Sim 10, so position 21 is Sim 29.
		list.performItemClick(list.getChildAt(21 - first), 21, 21);
		sims.findViewById(R.id.btSend).performClick();

		// Two toasts and one history row each for Garage and Sim 29 show that Garage's tick
		// outlived the scroll.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, History.loadBySim(Sim.getByPhoneNumber("+00100200301").getID()).size());
		assertEquals(1, History.loadBySim(Sim.getByPhoneNumber("+00100200329").getID()).size());
	}

	@Test
	public void itemWithoutSmsTextSendsNothing() throws Exception {
		// Clearing first means the null check below passes only if this send sent nothing.
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A one-item menu is built from inline XML whose sms element is empty.
		SimsActivity sims = openSendMode(MenuItem.getInstance(
				"<config><menu><item key=\"empty\"><sms></sms></item></menu></config>").getItems()[0]);
		ListView list = (ListView) sims.findViewById(R.id.lvSims);
		list.performItemClick(list.getChildAt(0), 0, 0);
		sims.findViewById(R.id.btSend).performClick();
		// Empty SMS text gives a toast, no message and no history row.
		assertEquals("This command has no SMS text", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(0, History.loadBySim(Sim.load().get(0).getID()).size());
	}

	/**
	 * Stores a history row for a SIM with the given send-date text and message.
	 */
	static History history(int simId, String date, String msg) throws Exception {
		History h = new History();
		h.setSimID(simId);
		h.setDateSend(date);
		h.setMsg(msg);
		h.save();
		return h;
	}

	@Test
	public void historyGroupsSendsAndResendsTheirCommand() throws Exception {
		Sim garage = Sim.getByPhoneNumber("+00100200301");
		// a send of the month before, and one that no menu item sends
		history(garage.getID(), "2000-01-31 23:00:00", "HEAT OFF");
		history(garage.getID(), "2000-01-01 10:00:00", "OLD COMMAND");
		// Sends HEAT OFF to Garage now, so Garage has two HEAT OFF sends, one today and one in
		// 2000, and one OLD COMMAND send.
		SimsActivity send = openSendMode(EbiApplication.getMenu().getItems()[0].getItems()[1]);
		ListView sendList = (ListView) send.findViewById(R.id.lvSims);
		sendList.performItemClick(sendList.getChildAt(0), 0, 0);
		send.findViewById(R.id.btSend).performClick();
		String today = Helper.convertDateToString(new java.util.Date(), "yyyy-MM-dd");

		// With the "sms" extra set to false, the screen shows the plain SIM list; context entry 0
		// opens the history for that row's SIM.
		SimsActivity sims = Robolectric.buildActivity(SimsActivity.class,
				new Intent(EbiApplication.getContext(), SimsActivity.class).putExtra("sms", false)).setup().get();
		longPress((ListView) sims.findViewById(R.id.lvSims), 0, 0);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
				shadowOf(sims).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Garage", ((TextView) history.findViewById(R.id.txtSim)).getText().toString());
		assertEquals("+00100200301", ((TextView) history.findViewById(R.id.txtPhoneNum)).getText().toString());
		ListView groups = (ListView) history.findViewById(R.id.lvHistory);
		// Sends are grouped by message. HEAT OFF shows a count of 2 and today's date, the newest
		// send in the group. OLD COMMAND matches no menu item, so its command path is n/a.
		assertEquals(2, groups.getChildCount());
		View first = groups.getChildAt(0);
		assertEquals(today, text(first, R.id.txtDate));
		assertEquals("2", text(first, R.id.txtCount));
		assertEquals("HEAT OFF", text(first, R.id.txtMsg));
		assertEquals("Heating -> Switch off", text(first, R.id.txtComand));
		assertEquals("n/a", text(groups.getChildAt(1), R.id.txtComand));

		// Clicking a group opens a detail screen with every send of that message, newest first.
		groups.performItemClick(first, 0, 0);
		HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("Garage", ((TextView) detail.findViewById(R.id.txtSim)).getText().toString());
		assertEquals("Heating -> Switch off -> HEAT OFF", ((TextView) detail.findViewById(R.id.txtCommand)).getText().toString());
		assertEquals("+00100200301", ((TextView) detail.findViewById(R.id.txtPhoneNumDet)).getText().toString());
		ListView dates = (ListView) detail.findViewById(R.id.lvHistory);
		assertEquals(2, dates.getChildCount());
		assertTrue(text(dates.getChildAt(0), R.id.txtDate).startsWith(today + " "));
		assertEquals("2000-01-31 23:00:00", text(dates.getChildAt(1), R.id.txtDate));

		// Context entry 0 on a group resends the command. For HEAT OFF it starts SimsActivity with
		// the matching menu item; for OLD COMMAND it only toasts.
		longPress(groups, 0, 0);
		Intent resend = shadowOf(history).getNextStartedActivityForResult().intent;
		assertEquals(SimsActivity.class.getName(), resend.getComponent().getClassName());
		assertEquals("HEAT OFF", ((MenuItem) resend.getSerializableExtra("menu")).getSmsText());
		// Clearing here means the null check below sees only what the second long press started.
		shadowOf(history).clearNextStartedActivities();
		longPress(groups, 1, 0);
		assertEquals("No menu item sends this command", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void failedSimLookupIsToasted() throws Exception {
		int id = Sim.load().get(0).getID();
		// the database can't be reopened: a folder stands at its path
		velrelio.ebi.data.Database.getInstance().getDb().close();
		File db = EbiApplication.getContext().getDatabasePath("ebi.db");
		db.delete();
		db.mkdir();
		Intent i = new Intent(EbiApplication.getContext(), HistoryActivity.class).putExtra("id", id);
		// Both screens handle the failed lookup: HistoryActivity toasts and finishes, while
		// SimEditActivity toasts and stays open with an empty phone field.
		assertTrue(Robolectric.buildActivity(HistoryActivity.class, i).setup().get().isFinishing());
		assertEquals("SIM card not found", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		i.setClass(EbiApplication.getContext(), SimEditActivity.class);
		SimEditActivity editor = Robolectric.buildActivity(SimEditActivity.class, i).setup().get();
		assertEquals("", ((EditText) editor.findViewById(R.id.txtPhone)).getText().toString());
		assertEquals("SIM card not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countsAbove99ShowAsMore() throws Exception {
		Sim house = Sim.getByPhoneNumber("+00100200302");
		// 100 sends of the same message form one group, and a count above 99 is shown as ">99".
		for (int i = 0; i < 100; i++)
			history(house.getID(), "2026-01-01 10:00:00", "STATUS");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
				new Intent(EbiApplication.getContext(), HistoryActivity.class).putExtra("id", house.getID())).setup().get();
		assertEquals(">99", text(((ListView) history.findViewById(R.id.lvHistory)).getChildAt(0), R.id.txtCount));
	}
}
