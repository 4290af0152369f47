/*
 * Checks, under Robolectric, that the payment and history list adapters fill row views from their
 * model items, reset a recycled row when it is bound to a different item, and report clicks
 * through the listeners set on them. Each test builds an adapter over a fixed list and asks
 * getView for rows with a real ListView as parent. It then reads TextViews by id and clicks views
 * so the callbacks append to plain lists, which are compared at the end.
 */
package com.dorbetor.intecom.vtc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.model.HistoryItem;
import com.dorbetor.intecom.vtc.payment.PaymentItem;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A started Activity gives the adapters a context that can inflate the layouts and resolve
     * colors; the ListView serves only as the parent argument to getView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView list = new ListView(activity);

    /**
     * Reads a TextView's text by id within a row; it fails with a cast or null error if the id is
     * not a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The description and promotional text are derived from the arguments: ("Gói 100", 10, 2)
     * gives "Gói 100 vàng" and "+10%". The price text and the empty image URL are the same for
     * every item.
     */
    private static PaymentItem item(String name, int promotion, int packageType) {
        PaymentItem item = new PaymentItem();
        item.setName(name);
        item.setDescription(name + " vàng");
        item.setPromotion(promotion);
        item.setPromotionalText("+" + promotion + "%");
        item.setPackageType(packageType);
        item.setContent("20.000 VND");
        item.setImageUrl("");
        return item;
    }

    @Test
    public void paymentRowsShowThePackageAndAClickBuysIt() {
        // The second item has promotion 0 and package type 1, which is the case where the row
        // below hides promotion and price.
        List<PaymentItem> items = Arrays.asList(item("Gói 100", 10, 2), item("Gói 50", 0, 1));
        AdtPayment adapter = new AdtPayment(activity, R.layout.sdk_row_payment_type, items);
        List<PaymentItem> bought = new ArrayList<>();
        // Each buy click appends the item it reports, so the final list equals items only if the
        // clicks arrive in row order and each carries the item bound at that moment.
        adapter.setOnClickItemBuy(bought::add);

        View row = adapter.getView(0, null, list);
        assertEquals("Gói 100", text(row, R.id.tv_Titile));
        assertEquals("Gói 100 vàng", text(row, R.id.tv_Content));
        assertEquals("+10%", text(row, R.id.tv_Promotion));
        assertEquals("20.000 VND", text(row, R.id.tv_Price));
        row.findViewById(R.id.lout_Row_Content).performClick();

        // the list hands the row back for the next item
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Gói 50", text(row, R.id.tv_Titile));
        // After the row is rebound to the item without a promotion, the promotion and price views
        // shown for item 0 must be hidden, so the adapter has to reset visibility on reuse.
        assertEquals(View.GONE, row.findViewById(R.id.tv_Promotion).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_Price).getVisibility());
        // This click on the same reused view must report the second item, so the listener has to
        // use the current binding, not the one from when the row was first created.
        row.findViewById(R.id.lout_Row_Content).performClick();
        assertEquals(items, bought);
    }

    @Test
    public void aRetryRowReusedForAnotherStatusLosesItsColorAndClick() {
        // The "Thử lại" item comes first so that the recycled row starts out in the retry style.
        List<HistoryItem> items = Arrays.asList(
                new HistoryItem("11:30", "Gói 50 vàng", "Thử lại", "02/05/2024"),
                new HistoryItem("10:15", "Gói 100 vàng", "Thành công", "01/05/2024"));
        AdtHistory adapter = new AdtHistory(activity, R.layout.sdk_tmp_item_history, items);
        View row = adapter.getView(0, null, list);
        TextView status = row.findViewById(R.id.tv_Status);
        // The detail text color is the plain row color, read before rebinding so the status view
        // can be compared against it.
        int plain = ((TextView) row.findViewById(R.id.tv_Detail)).getCurrentTextColor();

        // Rebinding the retry row to a "Thành công" item must bring back the plain color and drop
        // the click listener, not keep them from the earlier item.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Thành công", status.getText().toString());
        assertEquals(plain, status.getCurrentTextColor());
        assertFalse(status.hasOnClickListeners());
    }

    @Test
    public void historyRowsAndRetry() {
        // A mutable ArrayList, because initRemoveItem and initLoadMoreData below change the list
        // behind the adapter.
        List<HistoryItem> items = new ArrayList<>(Arrays.asList(
                new HistoryItem("10:15", "Gói 100 vàng", "Thành công", "01/05/2024"),
                new HistoryItem("11:30", "Gói 50 vàng", "Thử lại", "02/05/2024")));
        AdtHistory adapter = new AdtHistory(activity, R.layout.sdk_tmp_item_history, items);
        List<Integer> retried = new ArrayList<>();
        // Each retry click records the position the adapter passes to the listener.
        adapter.setOnRetryClickedListener(retried::add);

        View done = adapter.getView(0, null, list);
        // The number column is one-based: position 0 shows "1", position 1 shows "2".
        assertEquals("1", text(done, R.id.tv_Stt));
        assertEquals("10:15", text(done, R.id.tv_Time));
        assertEquals("Gói 100 vàng", text(done, R.id.tv_Detail));
        assertEquals("01/05/2024", text(done, R.id.tv_Date));
        // A row with a successful status has no click listener on its status view.
        assertFalse(done.findViewById(R.id.tv_Status).hasOnClickListeners());

        View retry = adapter.getView(1, null, list);
        assertEquals("2", text(retry, R.id.tv_Stt));
        TextView status = retry.findViewById(R.id.tv_Status);
        // A retry status is drawn in the light blue color and gets a listener.
        assertEquals(activity.getColor(R.color.sdk_color_blue_light), status.getCurrentTextColor());
        status.performClick();
        // Clicking the retry status of position 1 reports 1, the row position rather than the
        // shown number 2.
        assertEquals(Arrays.asList(1), retried);

        // Removing position 0 and then appending one item leaves two rows: the former second item
        // at 0 and the new item at 1, as the detail text at position 1 shows.
        adapter.initRemoveItem(0);
        adapter.initLoadMoreData(Arrays.asList(new HistoryItem("12:00", "Gói 20 vàng", "Thử lại", "03/05/2024")));
        assertEquals(2, adapter.getCount());
        assertEquals("Gói 20 vàng", text(adapter.getView(1, null, list), R.id.tv_Detail));
    }
}
