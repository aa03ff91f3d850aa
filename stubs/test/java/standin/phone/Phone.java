// Stand-in for the phone: starts FiftyLanguagesActivity under Robolectric (the host), performs the given steps in order,
// (with -Dphone.urls=FILE, that file is the app's urls.json) and after each step prints what the screen shows (dialogs, toasts and started intents included) and writes a PNG of it.
// Steps: "tap:TEXT" (the visible view or list item whose text is TEXT, else the item of a spinner on screen that shows
// TEXT, else a view that contains it), "tap:#NAME" (the visible view whose id is R.id.NAME), "back", "type:TEXT" (into the
// focused or first edit field), "button:TEXT" (a button of the open dialog), "wait:SECONDS" (the clock
// moves on, so sounds end and timers fire), "restart" (a new start),
// "grant:NAME" (the user allows android.permission.NAME), "drag:TEXT>TEXT" (a finger drags the first view onto the second),
// "sql:STATEMENT" (run on the app's database, as adb's sqlite3 would).
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Utils;
import com.miletor.ko.FiftyLanguagesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public ActivityController<FiftyLanguagesActivity> controller;
	private Toast lastToast;
	private int shot;
	private StringBuilder out = new StringBuilder();

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("phone.steps", String.join("\n", args));
		for (Failure failure : JUnitCore.runClasses(Phone.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0);
	}

	/** Lets the host play any file: a sound of one second. */
	public static void allowAudio() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void run() throws Exception {
		start();
		System.out.print(show("start", true));
		String steps = System.getProperty("phone.steps", "");
		for (String step : steps.split("\n")) {
			if (step.isEmpty()) {
				continue;
			}
			try {
				perform(step);
			} catch (Exception e) {
				System.out.println("!! step failed: " + e);
			}
			System.out.print(show(step, true));
		}
		controller.pause().stop().destroy();
	}

	/** Starts the app (again, when it runs): a new FiftyLanguagesActivity with the data of the last one. */
	public FiftyLanguagesActivity start() {
		allowAudio();
		if (controller != null) {
			controller.pause().stop().destroy();
		} else {
			// a new process of the app on a phone whose music volume is at three fifths
			Utils.audioManager = null;
			AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3 / 5, 0);
			String urls = System.getProperty("phone.urls");
			if (urls != null) {
				try {
					File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), FiftyLanguagesActivity.URLS_FILE);
					Files.copy(new File(urls).toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		controller = Robolectric.buildActivity(FiftyLanguagesActivity.class).setup();
		settle(1000);
		return controller.get();
	}

	/** Performs the steps in order; fails on a step that can't be done. */
	public String perform(String... steps) throws Exception {
		for (String step : steps) {
			perform(step);
		}
		return show(steps[steps.length - 1], false);
	}

	private void perform(String step) throws Exception {
		String arg = step.indexOf(':') > 0 ? step.substring(step.indexOf(':') + 1) : "";
		if (step.equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				controller.get().onBackPressed();
			}
		} else if (step.equals("restart")) {
			start();
		} else if (step.startsWith("sql:")) {
			controller.get().getDatabaseAccessor().wdb.execSQL(arg);
		} else if (step.startsWith("grant:")) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + arg);
		} else if (step.startsWith("wait:")) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
			settle((int) (Double.parseDouble(arg) * 1000));
		} else if (step.startsWith("drag:")) {
			String[] ends = arg.split(">");
			drag(find(screen(), ends[0], true), find(screen(), ends[1], true));
		} else if (step.startsWith("type:")) {
			EditText field = (EditText) find(screen(), null, true);
			// The whole text is set at once, with no key events or input method, unlike typing on
			// a phone.
			field.setText(arg);
		} else if (step.startsWith("tap:") && find(screen(), arg, true) == null && pick(screen(), arg)) {
			// an item of a spinner's drop-down, picked
		} else if (step.startsWith("button:") || step.startsWith("tap:")) {
			View view = find(screen(), arg, true);
			if (view == null) {
				view = find(screen(), arg, false);
			}
			if (view == null) {
				view = scrollTo(screen(), arg);
			}
			if (view == null) {
				throw new IllegalStateException("nothing shows \"" + arg + "\"");
			}
			tap(view);
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
		settle(500);
	}

	public void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.hasOnClickListeners()) {
				// performClick skips touch dispatch, so onTouch listeners and the pressed state
				// that a real finger would trigger are not exercised.
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** Scrolls each list on screen item by item (as a finger would) until a view shows the text. */
	private View scrollTo(View view, String text) {
		if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				View found = find(list, text, true);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = scrollTo(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks the item of a shown spinner whose drop-down row shows the text, as a finger on the drop-down does. */
	private boolean pick(View view, String text) {
		if (view instanceof Spinner && view.isShown()) {
			Spinner spinner = (Spinner) view;
			for (int i = 0; i < spinner.getCount(); i++) {
				if (find(spinner.getAdapter().getDropDownView(i, null, spinner), text, true) != null) {
					spinner.setSelection(i);
					return true;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (pick(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A finger goes down on the middle of one view, moves and comes up on the middle of the other. */
	public void drag(View from, View to) {
		int[] a = new int[2], b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		float x1 = a[0] + from.getWidth() / 2f, y1 = a[1] + from.getHeight() / 2f, x2 = b[0] + to.getWidth() / 2f, y2 = b[1] + to.getHeight() / 2f;
		View root = from.getRootView();
		long time = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// A single move event halfway; a real finger sends a stream of them, so code that counts
		// moves or waits for a long press sees neither.
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** The root of what is on top: the open dialog, else the activity's window. */
	public View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return controller.get().getWindow().getDecorView();
	}

	/** Finds a shown view with the text (exact or contained), with text "#NAME" the one whose id is R.id.NAME, or with text == null the first edit field. */
	public View find(View view, String text, boolean exact) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (text == null && view instanceof EditText) {
			return view;
		}
		if (text != null && text.startsWith("#")) {
			if (view.getId() == view.getResources().getIdentifier(text.substring(1), "id", view.getContext().getPackageName())) {
				return view;
			}
		} else if (text != null && view instanceof TextView) {
			String shown = ((TextView) view).getText().toString().trim();
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper and gives background work time, until nothing is left for a while or the time is up. */
	public void settle(int millis) {
		long end = System.currentTimeMillis() + millis;
		int quiet = 0;
		while (System.currentTimeMillis() < end || quiet < 3) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			if (System.currentTimeMillis() > end + 20000) {
				return;
			}
		}
	}

	/** What the screen shows, a line a text; with png, a picture of it too. */
	public String show(String step, boolean png) throws Exception {
		Activity activity = controller.get();
		out = new StringBuilder();
		println("=== " + (++shot) + ". after " + step);
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			println("  [dialog]");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			String text = ShadowToast.getTextOfLatestToast();
			if (text == null && toast.getView() != null) {
				StringBuilder sb = new StringBuilder();
				collect(toast.getView(), sb);
				text = sb.toString();
			}
			println("  [toast] " + text);
		}
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			println("  [started] " + intent.getAction() + " " + intent.getData() + " " + intent.getComponent());
		}
		if (!png) {
			return out.toString();
		}
		File dir = new File("target/phone");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			root.draw(canvas);
			if (dialog != null && dialog.isShowing()) {
				View top = dialog.getWindow().getDecorView();
				// The dialog is always drawn centred; on a phone its window's gravity decides
				// where it sits.
				canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
				top.draw(canvas);
			}
			File file = new File(dir, String.format("%02d.png", shot));
			FileOutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			println("  [png] " + file.getPath());
		}
		return out.toString();
	}

	private void println(String line) {
		out.append(line).append('\n');
	}

	private void collect(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			String hint = view instanceof EditText && ((EditText) view).getHint() != null ? " (hint: " + ((EditText) view).getHint() + ")" : "";
			if (text.length() > 0 || hint.length() > 0) {
				println(indent + "[" + view.getClass().getSimpleName() + "] " + text.toString().replace('\n', ' ') + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof AdapterView ? indent + "  " : indent);
			}
		}
	}
}
