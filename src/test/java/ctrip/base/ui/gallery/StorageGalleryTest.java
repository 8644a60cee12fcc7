/*
 * Writes three solid-colour PNGs to the app's files directory and follows them through
 * StorageGalleryActivity's grid, the detail pager and back. The grid must launch the detail screen
 * for a result with the clicked index. Robolectric only records that launch, so the test builds
 * the detail activity from the recorded intent. It then removes the shown image through the
 * confirm fragment and hands the detail's result back to the grid with receiveResult. Both
 * activities run on the one main looper, which is idled after each click so posted work finishes
 * first.
 */
package ctrip.base.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import ctrip.android.commoncomponent.R;

/**
 * The storage gallery on local image files: the thumbnail grid, the large image screen it opens
 * showing the picture, removing an image there, and the grid taking back the list that is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageGalleryTest {

    /**
     * Set fresh in setUp for each test; localImage writes its files under this application's files
     * directory.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a 40 by 30 PNG of one colour and returns an item whose small and large URLs are the
     * same file URL, so the grid and the detail page load the same file. The name is later checked
     * as the detail title.
     */
    private ImageItem localImage(String name, int color) throws Exception {
        File file = new File(app.getFilesDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.name = name;
        // An absolute path after the file scheme gives a URL with three slashes, the local file
        // form.
        item.smallUrl = item.largeUrl = "file://" + file.getAbsolutePath();
        item.description = name + " photo";
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridOpensTheLargeImageWhereOneIsRemovedAndTheGridShowsTheRest() throws Exception {
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(localImage("front", Color.RED));
        images.add(localImage("back", Color.GREEN));
        images.add(localImage("inside", Color.BLUE));
        Intent open = new Intent(app, StorageGalleryActivity.class);
        open.putExtra("gallery_images", images);
        ActivityController<StorageGalleryActivity> gridController = Robolectric.buildActivity(StorageGalleryActivity.class, open).setup();
        StorageGalleryActivity grid = gridController.get();
        // The count in the total label matches the three items passed in the extra.
        assertEquals("共3张图片", ((TextView) grid.findViewById(R.id.total)).getText().toString());

        GridView cells = grid.findViewById(R.id.grid);
        // Clicks position 1, the second image, with no view and id 1.
        cells.performItemClick(null, 1, 1);
        // This is non-null only if the grid started the detail for a result; a plain start would
        // make the next line fail.
        ShadowActivity.IntentForResult large = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(StorageGalleryDetailActivity.class.getName(), large.intent.getComponent().getClassName());
        assertEquals(1, large.intent.getIntExtra("gallery_index", -1));

        // Built from the recorded intent, so the detail sees the same images and index the grid
        // sent.
        StorageGalleryDetailActivity detail = Robolectric.buildActivity(StorageGalleryDetailActivity.class, large.intent).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager opens at the index from the intent, and the title shows that item's name.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("back", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        View screen = detail.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The image loads asynchronously, so this polls until the centre pixel is green, redrawing
        // the decor view each round. Each round sleeps 25 ms of real time and advances the looper
        // by 25 ms, for up to 400 rounds, about 10 s. The blank bitmap's pixel is not green, so
        // the loop always runs at least once.
        for (int i = 0; i < 400 && shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) != Color.GREEN; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            screen.draw(new Canvas(shot));
        }
        // If the poll ran out, this fails with the last pixel drawn.
        assertEquals(Color.GREEN, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));

        // remove the shown image, confirming in the dialog
        detail.findViewById(R.id.icon_remove).performClick();
        idle();
        // The confirmation is a fragment tagged Gallery_Remove, and its right button confirms the
        // removal.
        Fragment confirm = detail.getSupportFragmentManager().findFragmentByTag("Gallery_Remove");
        confirm.getView().findViewById(ctrip.android.basebusinessui.R.id.right_btn).performClick();
        idle();
        // Removing index 1 of three leaves two pages, and the title shows the image that moved
        // into that position, the former third.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("inside", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        detail.findViewById(R.id.back_btn).performClick();
        // The back button finishes the detail with RESULT_OK, and its result intent carries the
        // remaining list.
        assertTrue(detail.isFinishing());
        ShadowActivity shadowDetail = shadowOf(detail);
        assertEquals(Activity.RESULT_OK, shadowDetail.getResultCode());
        // The result is delivered by hand under the original request intent. The count in the
        // grid's label then drops from 3 to 2, so the grid took the returned list.
        shadowOf(grid).receiveResult(large.intent, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        assertEquals("共2张图片", ((TextView) grid.findViewById(R.id.total)).getText().toString());
    }
}
