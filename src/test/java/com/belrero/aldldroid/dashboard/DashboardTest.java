/*
 * Robolectric tests that drive the dashboard launcher and its component editor against a sample
 * ADX definition, which is loaded before each test's launcher is created. Readings come from
 * overwriting the first listen packet's bytes and then sending the app's new-data broadcast, or
 * from calling setReading directly. Gestures are built as raw MotionEvents with hand-set times,
 * and work the main looper posts runs only when idle() is called. Editor tests chain openEditor,
 * choose and returnToLauncher, and read results back from the saved dashboard files. Some tests
 * write PNG screenshots under target/screens.
 */
package com.belrero.aldldroid.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.activity.AddEditDashboardComponentActivity;
import com.belrero.aldldroid.activity.DashboardActivity;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.ListenPacket;
import com.belrero.aldldroid.colorpicker.FileChooserDialog;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.StateHandler;
import com.belrero.aldldroid.indicator.Indicator;
import com.belrero.aldldroid.indicator.IndicatorFactory;
import com.belrero.aldldroid.indicator.IndicatorType;
import com.belrero.aldldroid.state.BroadcastState;
import com.belrero.aldldroid.state.StateMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Dashboards from the launcher: live values, edit mode gestures, the component editor, loading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * Parameter id hashes used as indicator sources. The tests compare them with
     * getParameter().getIdHash() after the editor picks "Engine Speed" or a component is loaded,
     * so they must equal the ids the sample ADX gives those values.
     */
    private static final long RPM = 0x100, CTS = 0x101, CHECK_ENGINE = 0x200;
    /**
     * Reloaded before each test, so setPacket changes made by one test do not reach the next.
     */
    private AdxData adx;
    /**
     * Set by openEditor and read by returnToLauncher, which needs it to route the editor's result
     * to the same request; calling returnToLauncher first would pass null.
     */
    private Intent editorIntent;
    /**
     * Some tests replace this with a freshly set-up launcher, for example after resetting the
     * state monitor, switching to landscape or clearing the ADX. page() and the menu helpers
     * always use whichever launcher was set last.
     */
    private DashboardActivity activity;

    @Before
    public void start() throws Exception {
        // Loaded before the activity is set up, because the launcher builds its pages while it is
        // created.
        adx = SampleAdx.load();
        activity = Robolectric.setupActivity(DashboardActivity.class);
        // Lets the launcher's posted start-up work finish before any test looks at its pages.
        idle();
    }

    /**
     * Runs every task queued on the main looper so far. Broadcasts, posted handler messages and
     * dialog work are only seen after this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pager children carry the tag "view" plus their position. Looking up the current item's tag
     * gives the page on screen; the result is null when no child has that tag.
     */
    private DashboardView page() {
        ViewPager pager = activity.findViewById(R.id.dashboard_pager);
        return (DashboardView) pager.findViewWithTag("view" + pager.getCurrentItem());
    }

    /**
     * Reflection replaces the private dataBytes of the first listen packet, so the next parameter
     * read decodes these bytes. In the first test the byte 40 leads to an RPM reading of 1000,
     * which matches the histogram test's pair of raw 255 and scaled 6375 (both a factor of 25).
     */
    private void setPacket(byte[] data) throws Exception {
        ListenPacket packet = adx.getListenPackets().get(0);
        Field field = ListenPacket.class.getDeclaredField("dataBytes");
        field.setAccessible(true);
        field.set(packet, data);
    }

    /**
     * Sends a single-pointer event. down is the gesture's shared down time and time is this
     * event's own time, so gesture detectors see the gaps the tests choose. Each event is recycled
     * after dispatch because obtain takes it from a pool.
     */
    private static void touch(DashboardView view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two-pointer form with pointer ids 0 and 1. The trailing obtain arguments are zero meta and
     * button state, precision 1 on both axes, and zero device, edge flags, source and flags.
     * Callers must put the pointer index into the action themselves, as the pinch in the drag test
     * does.
     */
    private static void touch2(DashboardView view, long down, long time, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        MotionEvent event = MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Throws ClassCastException if the component is an action button rather than an indicator.
     */
    private static Indicator indicator(DashboardComponent component) {
        return (Indicator) component;
    }

    @Test
    public void indicatorsFollowEachNewDataBroadcast() throws Exception {
        setPacket(new byte[]{40, 100, 0, 0, 1});
        // Uses the action string that the dashboard's receiver listens for; the indicators are
        // only refreshed once idle() delivers it.
        ALDLdroid.getContext().sendBroadcast(new Intent("com.belrero.aldldroid.new_data"));
        idle();

        Dashboard dashboard = page().getDashboard();
        // Components 0 to 2 of the default page are expected to read engine speed, coolant
        // temperature and the check engine flag, in that order.
        assertEquals(1000f, indicator(dashboard.getComponentAt(0)).getValue(), 0.01);
        assertEquals(35f, indicator(dashboard.getComponentAt(1)).getValue(), 0.01);
        assertEquals(1f, indicator(dashboard.getComponentAt(2)).getValue(), 0.01);

        screenshot(activity, "target/screens/dashboard_live.png");
    }

    /** A connection state indicator shows the link drop at once, with no reading after it. */
    @Test
    public void stateIndicatorFollowsTheLinkDrop() throws Exception {
        Field monitor = StateMonitor.class.getDeclaredField("instance"); // made for this test's application, before the page, as at the app's start
        monitor.setAccessible(true);
        monitor.set(null, null);
        // The monitor must exist before the activity below is set up, so the new page registers
        // with it.
        StateMonitor.getInstance();
        activity = Robolectric.setupActivity(DashboardActivity.class);
        idle();
        // The source is the ECU connection state rather than an ADX parameter. The indicator is
        // added to the live page so that broadcasts reach it.
        Indicator state = IndicatorFactory.create(activity, BroadcastState.ECU_CONNECTION_STATE.getId(), IndicatorType.STATUS, 0, 0, 100, 100);
        page().getDashboard().addComponent(state);

        // The test relies only on message 2 leading to a reading of 1 after the next data
        // broadcast, and on message 3 bringing it to 0.
        StateHandler link = new StateHandler(null, ConnectionKey.ALDL);
        link.sendEmptyMessage(2);
        idle();
        ALDLdroid.getContext().sendBroadcast(new Intent("com.belrero.aldldroid.new_data"));
        idle();
        assertEquals(1f, state.getValue(), 0.01);
        // No data broadcast follows this message, so the 0 must reach the indicator from the state
        // change alone.
        link.sendEmptyMessage(3);
        idle();
        assertEquals(0f, state.getValue(), 0.01);
    }

    /**
     * Draws the whole window into an ARGB bitmap the size of the decor view. The decor must
     * already be laid out, because createBitmap throws on a zero width or height.
     */
    private static void screenshot(Activity activity, String path) {
        android.view.View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new java.io.File(path).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // Turns a failed write into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Each indicator type draws its reading (on/off types from a bit mask); each action button draws. */
    @Test
    public void everyComponentTypeDraws() throws Exception {
        setPacket(new byte[]{40, 100, 0, 0, 1});
        // An 800 by 600 sheet holds four 200 pixel cells per row. Cell 5, for example, is drawn at
        // x 200 and y 200.
        Bitmap sheet = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.BLACK);
        int cell = 0;
        for (IndicatorType type : IndicatorType.values()) {
            // The status type needs an on/off source, so it takes the check engine flag; every
            // other type reads engine speed.
            long source = type == IndicatorType.STATUS ? CHECK_ENGINE : RPM;
            Indicator indicator = IndicatorFactory.create(activity, source, type, 0, 0, 200, 200);
            // The same reading is fed 120 times. That is more than the 100-reading history the
            // histogram test relies on, so types that plot history have it full when they draw.
            for (int i = 0; i < 120; i++) {
                indicator.setReading(indicator.getParameter().getRawValue(), indicator.getParameter().getScaledValue(),
                        indicator.getParameter().getValueText());
            }
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            indicator.drawContent(new Canvas(bitmap));
            int drawn = 0;
            // Samples every fourth pixel in both directions, 2500 points in all. More than 20
            // non-transparent samples counts as drawn.
            for (int x = 0; x < 200; x += 4) {
                for (int y = 0; y < 200; y += 4) {
                    drawn += bitmap.getPixel(x, y) != Color.TRANSPARENT ? 1 : 0;
                }
            }
            assertTrue(type + " drew nothing", drawn > 20);
            if (type == IndicatorType.BAR_GRAPH) { // the active part is filled, not a frame
                // The point just below the centre must carry the light colour, which a bar drawn
                // only as an outline would not give.
                assertEquals(activity.getColor(R.color.indicator_light), bitmap.getPixel(100, 110));
            }
            canvas.drawBitmap(bitmap, cell % 4 * 200, cell++ / 4 * 200, null);
        }
        for (com.belrero.aldldroid.actionbutton.ActionButtonType type : com.belrero.aldldroid.actionbutton.ActionButtonType.values()) {
            // An empty command name is passed for every button type, so a command button must
            // still draw without one.
            DashboardComponent button = com.belrero.aldldroid.actionbutton.ActionButtonFactory.create(activity, type, 0, 0, 200, 100, "");
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            button.drawContent(new Canvas(bitmap));
            assertNotEquals(type.name(), Color.TRANSPARENT, bitmap.getPixel(100, 50));
            // The extra 50 centres each 100-pixel-tall button in its 200-pixel cell.
            canvas.drawBitmap(bitmap, cell % 4 * 200, cell++ / 4 * 200 + 50, null);
        }
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/components.png")) {
            sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void doubleTapThenDragAndPinchMoveAndResizeAndSave() {
        DashboardView view = page();
        DashboardComponent component = view.getDashboard().getComponentAt(0);
        // Touches go to the middle of the first default component so that they hit it.
        float x = (float) (component.getLeft() + component.getRight()) / 2;
        float y = (float) (component.getTop() + component.getBottom()) / 2;
        double left = component.getLeft(), width = component.getWidth();

        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart fall inside the platform double-tap timeout, which turns edit mode
        // on.
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        assertTrue(view.isEditMode());

        // Moving the clock on by a second keeps the drag from being read as part of the double
        // tap.
        t += 1000;
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(view, t, t + 40, MotionEvent.ACTION_UP, x + 30, y + 20);
        // A move of 30 across and 20 down must shift the left edge by exactly 30.
        assertEquals(left + 30, component.getLeft(), 0.5);

        t += 1000;
        // The pinch starts from the component's new centre, where the drag left it.
        x += 30;
        y += 20;
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        // The second pointer's index is put into the action bits. The pointers start 40 pixels
        // apart on each axis and the next move spreads them to 60, a ratio of 1.5, which the width
        // check expects.
        touch2(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y - 20, x + 20, y + 20);
        touch2(view, t, t + 30, MotionEvent.ACTION_MOVE, x - 30, y - 30, x + 30, y + 30);
        touch2(view, t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y - 30, x + 30, y + 30);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x - 30, y - 30);
        assertEquals(width * 1.5, component.getWidth(), 1);

        // The file is read without any explicit save, so the gestures alone must have written the
        // new position and size to dashboard.json.
        DashboardComponent saved = DashboardStorage.loadDashboard(activity, "dashboard.json")
                .getPortraitComponents().get(0).getComponentAt(0);
        assertEquals(component.getLeft(), saved.getLeft(), 0.01);
        assertEquals(component.getWidth(), saved.getWidth(), 0.01);
    }

    /**
     * With a menu id the menu item is clicked first. With 0 the activity is assumed to have been
     * started already, for example by a long press. The editor is built from the captured intent
     * so that it sees the launcher's extras; the call fails if nothing was started for a result.
     */
    private AddEditDashboardComponentActivity openEditor(int menuId) {
        ShadowActivity launcher = shadowOf(activity);
        if (menuId != 0) {
            launcher.clickMenuItem(menuId);
        }
        Intent intent = launcher.getNextStartedActivityForResult().intent;
        editorIntent = intent;
        AddEditDashboardComponentActivity editor =
                Robolectric.buildActivity(AddEditDashboardComponentActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Selects the first item whose label matches and idles so the selection listeners run. A label
     * that is not found fails the test with that label as the message.
     */
    private static void choose(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((com.belrero.aldldroid.ui.SpinnerItemAdapter) spinner.getAdapter()).getSpinnerItem(i).getLabel().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private void returnToLauncher(Activity editor) {
        ShadowActivity result = shadowOf(editor);
        // Hands the editor's result code and data to the launcher as the answer to the stored
        // request intent.
        shadowOf(activity).receiveResult(editorIntent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    @Test
    public void addedComponentIsSavedAndShownAfterValidation() {
        AddEditDashboardComponentActivity editor = openEditor(R.id.action_add_component);
        // A status type with a non on/off value must be refused: the editor stays open and shows
        // an error dialog with the matching message.
        choose(editor, R.id.add_edit_indicator_type, IndicatorType.STATUS.getLabel());
        choose(editor, R.id.add_edit_parameter, "Engine Speed");
        editor.findViewById(R.id.add_edit_save).performClick();
        idle();
        assertFalse(editor.isFinishing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.status_needs_on_off_value), shadowOf(error).getMessage().toString());
        error.dismiss();

        choose(editor, R.id.add_edit_indicator_type, IndicatorType.GAUGE.getLabel());
        android.view.ViewGroup colors = editor.findViewById(R.id.add_edit_colors);
        // The first colour swatch opens the picker; the hex value typed into it is applied by the
        // positive button.
        colors.getChildAt(0).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.color_picker_hexadecimal)).setText("#00FF00");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screenshot(editor, "target/screens/add_component.png");
        editor.findViewById(R.id.add_edit_save).performClick();
        assertTrue(editor.isFinishing());
        returnToLauncher(editor);

        Dashboard dashboard = page().getDashboard();
        // The default page holds three components, so the new one is appended at index 3.
        assertEquals(4, dashboard.getComponents().size());
        assertEquals(IndicatorType.GAUGE, indicator(dashboard.getComponentAt(3)).getType());
        assertEquals(RPM, indicator(dashboard.getComponentAt(3)).getParameter().getIdHash());
        String key = dashboard.getComponentAt(3).getPropertyNames()[0];
        // The first property is the colour just chosen: "#00FF00" is stored as opaque green,
        // 0xFF00FF00.
        assertEquals(0xFF00FF00, dashboard.getComponentAt(3).getProperty(key));
    }

    /** An on/off value chosen with a histogram becomes a basic readout, as the stored rule has it. */
    @Test
    public void anOnOffValueWithATypeThatCannotShowItIsSavedAsABasicReadout() {
        AddEditDashboardComponentActivity editor = openEditor(R.id.action_add_component);
        choose(editor, R.id.add_edit_parameter, "Check Engine");
        choose(editor, R.id.add_edit_indicator_type, IndicatorType.HISTOGRAM.getLabel());
        editor.findViewById(R.id.add_edit_save).performClick();
        returnToLauncher(editor);
        // The histogram choice is replaced when saved, and the new component is the fourth, at
        // index 3.
        assertEquals(IndicatorType.BASIC_READOUT, indicator(page().getDashboard().getComponentAt(3)).getType());
    }

    @Test
    public void longPressInEditModeOpensEditorThatRemoves() {
        DashboardView view = page();
        // Edit mode is switched on directly here, rather than by the double tap the drag test
        // uses.
        view.setEditMode(true);
        DashboardComponent component = view.getDashboard().getComponentAt(1);
        // The press lands 5 pixels inside the component's top-left corner, so it hits the coolant
        // temperature component.
        float x = (float) (component.getLeft() + 5), y = (float) (component.getTop() + 5);
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the clock by a second passes the long-press timeout, so the long press has
        // already started the editor and openEditor is given 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        AddEditDashboardComponentActivity editor = openEditor(0);
        Spinner parameter = editor.findViewById(R.id.add_edit_parameter);
        // The editor opens preselected with the pressed component's parameter.
        assertEquals("Coolant Temp", ((com.belrero.aldldroid.ui.SpinnerItemAdapter) parameter.getAdapter())
                .getSpinnerItem(parameter.getSelectedItemPosition()).getLabel());
        editor.findViewById(R.id.add_edit_remove).performClick();
        assertTrue(editor.isFinishing());
        returnToLauncher(editor);

        Dashboard dashboard = page().getDashboard();
        // One of the three defaults has been removed, so the component now at index 1 is the
        // former third one and cannot be the coolant reading.
        assertEquals(2, dashboard.getComponents().size());
        assertNotEquals(CTS, indicator(dashboard.getComponentAt(1)).getParameter().getIdHash());
    }

    @Test
    public void sensorAndStateSourcesSurviveSaveAndLoad() {
        // Neither source comes from the ADX: one is a sensor channel code and the other a
        // broadcast state id. Both must come back with the same id hash after a save and load.
        long speed = com.belrero.aldldroid.sensor.DataChannel.SPEED.getCode();
        long logging = com.belrero.aldldroid.state.BroadcastState.DATA_LOGGING_STATE.getId();
        DashboardPage other = new DashboardPage();
        other.setName("sources.json");
        Dashboard dashboard = new Dashboard();
        dashboard.addComponent(IndicatorFactory.create(activity, speed, IndicatorType.BASIC_READOUT, 0, 0, 100, 100));
        dashboard.addComponent(IndicatorFactory.create(activity, logging, IndicatorType.STATUS, 0, 100, 100, 200));
        other.getPortraitComponents().add(dashboard);
        // Written to its own file so the default dashboard.json is left as it is.
        DashboardStorage.saveDashboard(other);

        Dashboard loaded = DashboardStorage.loadDashboard(activity, "sources.json").getPortraitComponents().get(0);
        assertEquals(speed, indicator(loaded.getComponentAt(0)).getParameter().getIdHash());
        assertEquals(logging, indicator(loaded.getComponentAt(1)).getParameter().getIdHash());
    }

    @Test
    public void loadDashboardShowsTheChosenFileAndRemembersIt() {
        DashboardPage other = new DashboardPage();
        other.setName("other.json");
        Dashboard dashboard = new Dashboard();
        // A single bar graph makes the loaded page easy to tell apart from the three-component
        // default.
        dashboard.addComponent(IndicatorFactory.create(activity, CTS, IndicatorType.BAR_GRAPH, 0, 0, 100, 100));
        other.getPortraitComponents().add(dashboard);
        DashboardStorage.saveDashboard(other);

        shadowOf(activity).clickMenuItem(R.id.action_load_dashboard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileChooserDialog);
        ((TextView) dialog.findViewById(R.id.file_name)).setText("other.json");
        ((Button) dialog.findViewById(R.id.btn_ok)).performClick();
        idle();

        // The chosen file name is stored in the preferences as well as shown.
        assertEquals("other.json", ALDLdroid.getInstance().getPreferences().getDashboardFileName());
        assertEquals(1, page().getDashboard().getComponents().size());
        assertEquals(IndicatorType.BAR_GRAPH, indicator(page().getDashboard().getComponentAt(0)).getType());
    }

    @Test
    public void deniedPermissionShowsTheExitDialog() {
        // Request code 1 is answered with the storage permission denied, which must raise the
        // dialog asking the user to exit.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.missing_mandatory_runtime_permissions_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aGaugeWhoseValueIsMissingTakesItsReadingWithVibrationOn() {
        // 0x7777 is not a value in the sample ADX, so the gauge has no parameter. Turning
        // vibration on and sizing it must not throw, and the indicator reports the value as
        // missing.
        Indicator gauge = IndicatorFactory.create(activity, 0x7777, IndicatorType.GAUGE, 0, 0, 200, 200);
        gauge.setVibrationEnabled(true);
        gauge.initSizes();
        assertTrue(gauge.isParameterMissing());
    }

    /** In alarm (connected, reading at the alarm threshold) the colours turn red and the phone vibrates once. */
    @Test
    public void alarmUsesAlarmColourAndVibratesWhenSet() throws Exception {
        // The alarm only applies while connected, so the app's private connection state is set by
        // reflection instead of opening a real link.
        Field state = ALDLdroid.class.getDeclaredField("connectionState");
        state.setAccessible(true);
        state.set(ALDLdroid.getInstance(), com.belrero.aldldroid.ConnectionState.CONNECTED);
        // The second byte is set to 200 to reach the coolant alarm threshold; every other byte is
        // zero.
        setPacket(new byte[]{0, (byte) 200, 0, 0, 0});
        Indicator indicator = IndicatorFactory.create(activity, CTS, IndicatorType.BASIC_READOUT, 0, 0, 200, 200);
        indicator.setVibrationEnabled(true);
        indicator.setReading(indicator.getParameter().getRawValue(), indicator.getParameter().getScaledValue(),
                indicator.getParameter().getValueText());
        assertTrue(indicator.isAlarm());
        // The Robolectric vibrator shadow records that the single reading set off a vibration.
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        indicator.drawContent(new Canvas(bitmap));
        int red = 0;
        // Scans every pixel and counts only exact matches of the alarm colour; any one such pixel
        // passes.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                red += bitmap.getPixel(x, y) == activity.getColor(R.color.indicator_alarm) ? 1 : 0;
            }
        }
        assertTrue(red > 0);
    }

    /** In landscape the ADX default page is laid out three across, and kept apart from portrait. */
    @Test
    public void landscapePageIsBuiltThreeAcross() {
        // The landscape qualifier is set before a new launcher is created, so that launcher builds
        // its landscape page.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.setupActivity(DashboardActivity.class);
        idle();
        Dashboard dashboard = page().getDashboard();
        assertEquals(3, dashboard.getComponents().size());
        for (DashboardComponent component : dashboard.getComponents()) {
            assertEquals(0, component.getTop(), 0.01);
            // Each of the three components fills the top edge and takes a third of the page width,
            // give or take a pixel.
            assertEquals(page().getWidth() / 3.0, component.getWidth(), 1);
        }
        screenshot(activity, "target/screens/dashboard_landscape.png");
        // The file keeps separate portrait and landscape lists, each with three components.
        DashboardPage saved = DashboardStorage.loadDashboard(activity, "dashboard.json");
        assertEquals(3, saved.getLandscapeComponents().get(0).getComponents().size());
        assertEquals(3, saved.getPortraitComponents().get(0).getComponents().size());
    }

    /** After the settings deleted the dashboard file, the pages are rebuilt from the ADX file. */
    @Test
    public void resetToAdxDefaultRebuildsThePages() {
        // Removing one component and saving makes the page differ from the ADX default, so the
        // rebuild is visible.
        page().getDashboard().getComponents().remove(0);
        page().getPagerAdapter().saveDashboard();
        // Deleting the file mirrors what the settings screen is expected to have done before
        // returning.
        assertTrue(new java.io.File(ALDLdroid.getDashboardsDirectory(), "dashboard.json").delete());
        Intent settings = new Intent("settings");
        // Request code 3 with the reset extra makes the launcher act as though settings asked for
        // the default.
        activity.startActivityForResult(settings, 3);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra("reset_dashboard_to_default", true));
        idle();
        assertEquals(3, page().getDashboard().getComponents().size());
    }

    /** An ADX command button: its command rows show, its style is kept, and it comes back from the file. */
    @Test
    public void addedCommandButtonKeepsCommandAndStyleInTheFile() {
        AddEditDashboardComponentActivity editor = openEditor(R.id.action_add_component);
        // Switching the kind to action button hides the command row until the command type is
        // chosen.
        choose(editor, R.id.add_edit_kind, com.belrero.aldldroid.dashboard.ComponentKind.ACTION_BUTTON.getLabel());
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.add_edit_command).getVisibility());
        choose(editor, R.id.add_edit_action_button_type, editor.getString(R.string.type_command_from_adx));
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.add_edit_command).getVisibility());
        ((android.widget.SeekBar) editor.findViewById(R.id.add_edit_styles).findViewWithTag("borderThicknessStyle")).setProgress(5);
        editor.findViewById(R.id.add_edit_save).performClick();
        assertTrue(editor.isFinishing());

        // The file is read without returning the result to the launcher, so the editor's save has
        // already written the button to dashboard.json. No command was picked, so "MON" is the
        // editor's default in the sample ADX.
        DashboardComponent saved = DashboardStorage.loadDashboard(activity, "dashboard.json")
                .getPortraitComponents().get(0).getComponentAt(3);
        com.belrero.aldldroid.actionbutton.ActionButton button = (com.belrero.aldldroid.actionbutton.ActionButton) saved;
        assertEquals(com.belrero.aldldroid.actionbutton.ActionButtonType.COMMAND_FROM_ADX, button.getType());
        assertEquals("MON", button.getCommandName());
        assertEquals(5, button.getComponent("borderThicknessStyle").getValue());
    }

    /** Without a loaded ADX file the launcher still starts, with a hint and no pages. */
    @Test
    public void startsWithoutAdxShowingTheHint() {
        // With no ADX data the new launcher shows its hint view and leaves the pager without an
        // adapter.
        ALDLdroid.getInstance().setAdxData(null);
        activity = Robolectric.setupActivity(DashboardActivity.class);
        idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.dashboard_no_adx).getVisibility());
        assertEquals(null, ((ViewPager) activity.findViewById(R.id.dashboard_pager)).getAdapter());
    }

    /**
     * Buttons fire only as their trigger style says and in the state they need: a tap does not
     * fire a long-press button, and a command button does nothing while disconnected.
     */
    @Test
    public void actionButtonsKeepToTheirTriggerStyleAndState() {
        DashboardView view = page();
        // Both buttons sit in the lower half of the page, from x 170 to 310; the toggle is 50 tall
        // and the command button starts 70 below the toggle's top.
        float top = view.getHeight() / 2f + 10;
        com.belrero.aldldroid.actionbutton.ActionButton toggle = com.belrero.aldldroid.actionbutton.ActionButtonFactory.create(
                activity, com.belrero.aldldroid.actionbutton.ActionButtonType.TOGGLE_ECU_CONNECTION, 170, top, 310, top + 50, null);
        com.belrero.aldldroid.actionbutton.ActionButton command = com.belrero.aldldroid.actionbutton.ActionButtonFactory.create(
                activity, com.belrero.aldldroid.actionbutton.ActionButtonType.COMMAND_FROM_ADX, 170, top + 70, 310, top + 120, "MON");
        // The command button is set to fire on touch, so its tap qualifies and only the
        // disconnected state can stop it. The toggle keeps its own long-press trigger.
        command.getComponent("triggerType").setSelectedKey("TOUCH");
        view.getDashboard().addComponent(toggle);
        view.getDashboard().addComponent(command);

        long t = SystemClock.uptimeMillis();
        // A 50 ms tap on the toggle's centre, too short for a long press.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 240, top + 25);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 240, top + 25);
        // The second tap comes a second later, so the two taps are not read as a double tap.
        touch(view, t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 240, top + 95);
        touch(view, t + 1000, t + 1050, MotionEvent.ACTION_UP, 240, top + 95);
        idle();
        // Neither button may show a dialog or a toast.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    /** The histogram plots its whole history of 100 readings, the newest at the right edge. */
    @Test
    public void histogramPlotsTheNewestOfAHundredReadings() {
        Indicator histogram = IndicatorFactory.create(activity, RPM, IndicatorType.HISTOGRAM, 0, 0, 1000, 1000);
        // The first reading is the range low the histogram starts with.
        for (int i = 0; i < 98; i++) {
            histogram.setReading(0, 0, "0");
        }
        // The highest raw byte, 255, scaled to 6375, is the newest reading.
        histogram.setReading(255, 6375, "6375");
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        histogram.drawContent(new Canvas(bitmap));
        // Near the right edge and high up in the bitmap, a drawn pixel shows that the newest,
        // highest reading is plotted last.
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(977, 300));
    }
}
