/*
 * Drives the app from the home screen's passbook tab into the deposit history and profit screens,
 * checking totals, rows and which views show before and after a customer deposits and the server
 * grants a privilege amount. Each test launches a fresh process through Host and creates a
 * signed-in customer with a bound card. It then opens a screen by clicking a figure on the
 * passbook tab and builds the started activity with Host.next. After each server change the screen
 * is opened again from home rather than refreshed in place.
 */
package com.alteto.finance;

import static com.alteto.finance.PassbookTest.deposit;
import static com.alteto.finance.PassbookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Deposit history with its contracts, and profit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryProfitTest {

	/**
	 * Builds the row for position straight from the adapter with no recycled view, so its contents
	 * can be read even if the ListView never laid out its children.
	 */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void historyListsDepositsAndDownloadsTheirContracts() throws Exception {
		HomeActivity home = Host.launch().get();
		String mobile = Host.newCustomer(home);
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.total_money);
		Activity history = Host.next(home);
		// A new customer has nothing yet: the total is zero and the placeholder replaces the list.
		assertEquals("0.00", Host.text(history, R.id.total_amount));
		assertEquals(View.VISIBLE, visibility(history, R.id.no_history));
		assertEquals(View.GONE, visibility(history, R.id.deposit_list));

		// One paid deposit plus one server-granted privilege amount give the two rows and the
		// 8000.00 total below.
		deposit(home, "3000");
		Host.server.grantPrivilege(mobile, 5000);
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.total_money);
		history = Host.next(home);
		assertEquals("8000.00", Host.text(history, R.id.total_amount));
		assertEquals(2, ((ListView) history.findViewById(R.id.deposit_list)).getAdapter().getCount());
		View tq = row(history, R.id.deposit_list, 0);
		// Row 0 is the privilege amount; 86.30 matches the same 7% over 90 days as row 1: 5000 ×
		// 0.07 × 90 / 365.
		assertEquals("5000.00 86.30", text(tq, R.id.amount) + " " + text(tq, R.id.profit));
		assertEquals(View.VISIBLE, tq.findViewById(R.id.tq_image).getVisibility());
		// INVISIBLE rather than GONE: the privilege row has no contract, but the slot keeps its
		// space.
		assertEquals(View.INVISIBLE, tq.findViewById(R.id.contract).getVisibility());
		View row = row(history, R.id.deposit_list, 1);
		// 3000 × 7% × 90 / 365; paid today, so interest starts tomorrow
		assertEquals("3个月 3000.00 51.78 待计息", text(row, R.id.name) + " " + text(row, R.id.amount) + " "
				+ text(row, R.id.profit) + " " + text(row, R.id.state));
		// The three dates are joined with nothing between, so the pattern demands exactly three
		// yyyy-MM-dd values and no other text.
		assertTrue((text(row, R.id.trade_date) + text(row, R.id.due_date) + text(row, R.id.refund_date))
				.matches("(\\d{4}-\\d\\d-\\d\\d){3}"));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tq_image).getVisibility());

		// The contract link of the deposit row opens a list of its two documents.
		row.findViewById(R.id.contract).performClick();
		Activity contract = Host.next(history);
		ListView docs = (ListView) contract.findViewById(R.id.contract_list);
		assertEquals(2, docs.getAdapter().getCount());
		assertEquals("资产转让交易协议", text(row(contract, R.id.contract_list, 0), R.id.contract_title));
		assertEquals("风险提示书", text(row(contract, R.id.contract_list, 1), R.id.contract_title));

		// Picking the second document downloads it off the main thread, so the test polls until
		// the viewer intent is started.
		Host.pick(docs, 1);
		Host.waitFor(() -> shadowOf(contract).peekNextStartedActivity() != null);
		Intent view = shadowOf(contract).getNextStartedActivity();
		File pdf = new File(Environment.getExternalStorageDirectory(), "风险提示书.pdf");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
		// ISO-8859-1 maps each byte to one char, so the file's first bytes can be compared with
		// the PDF header as text.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profitOpensOnTheAskedTabAndSwitchesListAndTotal() {
		HomeActivity home = Host.launch().get();
		String mobile = Host.newCustomer(home);
		Host.click(home, R.id.rb_cunzhe);
		// The expected figure opens the profit screen with its matching tab already checked.
		Host.click(home, R.id.expected);
		Activity profit = Host.next(home);
		assertTrue(((RadioButton) profit.findViewById(R.id.rb_expected)).isChecked());
		assertEquals("0.00", Host.text(profit, R.id.total));
		assertEquals(View.VISIBLE, visibility(profit, R.id.no_profit));
		assertEquals(View.GONE, visibility(profit, R.id.profit_list));

		deposit(home, "3000");
		Host.server.grantPrivilege(mobile, 10000);
		// Ten days pass on the server so that interest has accrued on the privilege amount.
		Host.server.shiftDays(10);
		Host.click(home, R.id.rb_cunzhe);
		Host.click(home, R.id.accumulates);
		profit = Host.next(home);
		assertTrue(((RadioButton) profit.findViewById(R.id.rb_accumulates)).isChecked());
		// 17.26 matches 10000 × 0.07 × 9 / 365, nine days of interest.
		assertEquals("17.26", Host.text(profit, R.id.total));
		assertEquals(View.VISIBLE, visibility(profit, R.id.profit_list));
		ListView list = (ListView) profit.findViewById(R.id.profit_list);
		assertEquals(1, list.getAdapter().getCount());
		View bar = row(profit, R.id.profit_list, 0);
		// The date cell holds the date, two spaces, then the amount; the loop below splits on
		// those two spaces.
		assertTrue(text(bar, R.id.date).endsWith("  17.26"));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.tq_image).getVisibility());
		ProgressBar progress = (ProgressBar) bar.findViewById(R.id.progress);
		assertEquals("17/18", progress.getProgress() + "/" + progress.getMax());

		// Switching tabs reloads the same ListView's adapter and the total in place, so list stays
		// valid.
		Host.click(profit, R.id.rb_expected);
		// 224.38 is the sum of the two expected rows, 51.78 + 172.60.
		assertEquals("224.38", Host.text(profit, R.id.total));
		assertEquals(2, list.getAdapter().getCount());
		String amounts = "";
		for (int i = 0; i < 2; i++) {
			bar = row(profit, R.id.profit_list, i);
			progress = (ProgressBar) bar.findViewById(R.id.progress);
			amounts += text(bar, R.id.date).split("  ")[1] + ":" + progress.getProgress() + "/" + progress.getMax()
					+ ":" + bar.findViewById(R.id.tq_image).getVisibility() + " ";
		}
		// Each entry is amount:progress/max:tq_image visibility; 8 and 0 are View.GONE and
		// View.VISIBLE. Progress is the integer part of the amount, and only the privilege row
		// shows its image.
		assertEquals("51.78:51/189:8 172.60:172/189:0 ", amounts);

		Host.click(profit, R.id.rb_accumulates);
		assertEquals("17.26", Host.text(profit, R.id.total));
		assertEquals(1, list.getAdapter().getCount());
	}
}
