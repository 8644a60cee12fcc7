/*
 * Checks HermesCompile with HermesService bound in-process. Robolectric is told to return the
 * service's binder to any bindService for it, and the done callback records each result as one
 * string. A compile is requested for a workspace whose bundle files do not exist, and the test
 * waits for that result. It then checks the workspace is no longer marked as compiling
 * incrementally, and that a request with an empty workspace name returns true.
 */
package ctrip.android.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;



import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HermesCompileTest {

    @Test
    public void compileWithoutTheNativeCompilerReportsFailureCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HermesService service = Robolectric.setupService(HermesService.class);
        // Without this mapping, bindService would never connect and the queued task would never
        // run.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HermesService.class), service.onBind(null));
        final List<String> done = new ArrayList<>();

        // as CRNJSExecutorManager gets it; the task is queued until the service is bound
        HermesCompile compile = HermesCompile.getInstance(app);
        compile.setHermesCompileDoneCallback(new OnHermesCompileDoneCallback() {
            @Override
            public void onHermesCompileDone(String workspace, String path, int result, long time, boolean increment) {
                done.add(workspace + " " + path + " " + result + " " + increment);
            }
        });
        // False here, and the outcome arrives later through the callback.
        assertFalse(compile.runCompileTask("rn_order", "/data/rn_order", true));
        // The bind connection is delivered on the main looper; idling it starts the queued task,
        // and the loop below then waits up to 100 × 20 ms for the callback.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the bundle files are missing, so it is a full compile; the missing library gives 1
        assertEquals("rn_order /data/rn_order 1 false", done.get(0));
        // Once the result has been reported, this workspace and path are not marked as an
        // incremental compile.
        assertFalse(compile.isIncrementalCompiling("rn_order", "/data/rn_order"));
        // Unlike the queued request above, a request with an empty workspace name returns true
        // straight away.
        assertTrue(compile.runCompileTask("", "/data/rn_hotel/x", false));
    }
}
