/*
 * Shows dialogs through CtripDialogManager on a CtripBaseActivity and checks which fragment class
 * each dialog type yields and the texts on its views. It also checks what a button click does: the
 * matching callback runs, and the dialog's tag leaves both the page's tag list and the fragment
 * manager. A list sheet from CtripAlertDialog is checked for how it numbers its rows. Each test
 * builds its own page and idles the main looper after showing or clicking, because fragment
 * transactions are committed there.
 */
package ctrip.base.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Looper;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusinessui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CtripDialogManagerTest {

    @Test
    public void twoButtonDialogShowsTextsAndReportsTheChosenButton() {
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // as CTImageEditActivity.onCancelClick builds it
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "giveup");
        // The tag giveup is the key under which the page lists the dialog and the fragment manager
        // holds it. The positive text goes to the right button and the negative text to the left
        // one.
        builder.setBackable(true).setSpaceable(true).setPostiveText("Keep editing").setNegativeText("Give up")
                .setDialogContext("Give up the edits?");
        final List<String> clicks = new ArrayList<>();
        CtripDialogCallBackContainer callBacks = new CtripDialogCallBackContainer();
        // Each callback appends its name, so the list shows which buttons ran and in what order.
        callBacks.positiveClickCallBack = () -> clicks.add("positive");
        callBacks.negativeClickCallBack = () -> clicks.add("negative");

        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(page.getSupportFragmentManager(),
                builder.creat(), callBacks, null, page);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog instanceof CtripHandleInfoDialogFragmentV2);
        // The tag is recorded once the dialog is shown; after a click both this record and the
        // fragment are gone.
        assertTrue(page.getDialogFragmentTags().contains("giveup"));
        TextView content = dialog.getView().findViewById(R.id.content_text);
        TextView left = dialog.getView().findViewById(R.id.lef_btn);
        TextView right = dialog.getView().findViewById(R.id.right_btn);
        assertEquals("Give up the edits?", content.getText().toString());
        assertEquals("Keep editing", right.getText().toString());
        assertEquals("Give up", left.getText().toString());

        // The left button is the negative one, so only negativeClickCallBack runs.
        left.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[negative]", clicks.toString());
        assertFalse(page.getDialogFragmentTags().contains("giveup"));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("giveup"));
    }

    @Test
    public void emptyButtonTextsFallBackToOkAndCancel() {
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // No callback container and no button texts are given; the right button then shows the
        // page's ok string and still dismisses the dialog.
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(page.getSupportFragmentManager(),
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "plain")
                        .setDialogContext("Sure?").creat(), null, page);
        shadowOf(Looper.getMainLooper()).idle();
        TextView right = dialog.getView().findViewById(R.id.right_btn);
        assertEquals(page.getString(R.string.ok), right.getText().toString());
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("plain"));
    }

    @Test
    public void bottomSheetReportsItemIndexesPastItsTitle() {
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        // The listener gets the item's index counted without the title row.
        android.app.Dialog sheet = CtripAlertDialog.showAlert(page, "Navigate with", new String[]{"Map A", "Map B"}, null, chosen::add);
        android.widget.ListView list = sheet.findViewById(R.id.content_list);
        // title, two items and the cancel row
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 is the title and cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(0));
        // The cancel row comes last, at index 3 after the title and two items.
        assertEquals(page.getString(R.string.cancel), list.getAdapter().getItem(3));
        // Row 2 is the second item, so the listener receives 1, and the click also closes the
        // sheet.
        shadowOf(list).performItemClick(2);
        assertEquals("[1]", chosen.toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void progressKindsGetTheProgressDialog() {
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // The PROGRESS type yields the progress dialog fragment, which is added to the fragment
        // manager.
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(page.getSupportFragmentManager(),
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "loading")
                        .setDialogContext("Loading").creat(), null, page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog instanceof CtripProcessDialogFragmentV2);
        assertTrue(dialog.isAdded());
    }
}
