/*
 * Checks the app's start-up wiring under Robolectric: the application object is a
 * DelegateApplication, manifest meta-data and the launcher activity resolve to the expected names,
 * and the dialog manager attaches only to the game activity. The dialog host is read straight from
 * the manager's private weak reference, so the test sees which activity later dialogs would use
 * without showing one.
 */
package com.ralletro.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.milato.AppOpenActivity;
import com.ralletro.core.dialog.DialogManager;
import com.ralletro.core.utils.ContextUtil;
import com.ralsaro.engine.EngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads the activity held by the DialogManager singleton, through its private
     * activityWeakReference field, which is read by reflection.
     */
    private static Object dialogHost() {
        WeakReference<?> ref = ReflectionHelpers.getField(DialogManager.getInstance(), "activityWeakReference");
        return ref.get();
    }

    @Test
    public void applicationStartsWrapperAndFollowsTheMainActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DelegateApplication);
        assertEquals("com.ralsaro.engine.EngineActivity", ContextUtil.getMetaData("MAIN_ACTIVITY"));
        assertEquals("YOUR_FLURRY_API_KEY", ContextUtil.getMetaData("FLURRY_KEY"));
        // A key that the manifest lacks yields null, not an exception.
        assertNull(ContextUtil.getMetaData("NO_SUCH_KEY"));
        // The launcher and MAIN_ACTIVITY name different activities, and the lines below check that
        // only the one named as MAIN_ACTIVITY becomes the dialog host.
        assertEquals("com.milato.AppOpenActivity", ContextUtil.getLauncherActivityName());
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("probe"));

        assertNotSame(Robolectric.buildActivity(AppOpenActivity.class).create().get(), dialogHost());
        ActivityController<EngineActivity> game = Robolectric.buildActivity(EngineActivity.class).create();
        assertSame(game.get(), dialogHost());
        // Once the game activity is destroyed, the host reference reads null.
        game.destroy();
        assertNull(dialogHost());
    }
}
