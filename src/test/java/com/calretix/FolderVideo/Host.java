package com.calretix.FolderVideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part for the app under Robolectric: the activity stack (started activities
 * opened, finished ones closed), VideoService (created for real, its binder handed to bindService,
 * started intents delivered to onStartCommand, ended when stopped and unbound), the media store
 * (a folder's videos inserted into Robolectric's FakeMediaProvider), the player (ShadowMediaPlayer
 * told each video's duration and size) and the permission prompt.
 */
public class Host {

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents for other apps (store pages, settings, share sheet), newest last. */
	final List<Intent> outside = new ArrayList<>();
	/** duration ms, width, height of each inserted video, by its content URI */
	final Map<String, int[]> media = new HashMap<>();
	ServiceController<VideoService> service;
	boolean started;
	boolean used;
	int startId;
	ShadowActivity.PermissionsRequest answered;
	/** The permission prompt's intent, last asked for. */
	Intent prompt;
	final Map<String, Integer> denials = new HashMap<>();
	ShadowMediaPlayer lastPlayer;

	/** The host of the running test. */
	static Host current;

	/** Lets what the app scheduled run out before the test ends (its timers outlive the test). */
	static void end() {
		if (current != null) current.settle(1600);
		current = null;
	}

	Host() {
		current = this;
		// The app keeps its screens and service in static fields: a new device starts without them.
		if (ListPlay.mThis != null && ListPlay.mThis.mTimerA != null) ListPlay.mThis.mTimerA.cancel();
		if (Full.mThis != null && Full.mThis.mTimerA != null) Full.mThis.mTimerA.cancel();
		if (VideoService.mThis != null && VideoService.mThis.mediaPlayer != null) VideoService.mThis.mediaPlayer.release();
		ListPlay.mThis = null;
		ListPlay.alCheck = null;
		VideoService.mThis = null;
		ListFolder.mThis = null;
		ListFile.mThis = null;
		Full.mThis = null;
		CDialog.loading = null;
		Common.titleId = 0;
		Common.cntRepeat1 = 0;
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			for (Map.Entry<String, int[]> e : media.entrySet()) {
				if (ds.equals(org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.parse(e.getKey())))) {
					ReflectionHelpers.setField(lastPlayer, "videoWidth", e.getValue()[1]);
					ReflectionHelpers.setField(lastPlayer, "videoHeight", e.getValue()[2]);
					return new ShadowMediaPlayer.MediaInfo(e.getValue()[0], 0);
				}
			}
			return null;
		});
		newService();
	}

	/** The media scanner's part: every .mp4 under the folder, by subfolder, as Movies/(subfolder)/. */
	void scan(File root) throws IOException {
		List<File> files = new ArrayList<>();
		Files.walk(root.toPath()).filter(p -> p.toString().endsWith(".mp4")).sorted().forEach(p -> files.add(p.toFile()));
		for (File f : files) {
			String folder = root.toPath().relativize(f.getParentFile().toPath()).toString();
			int[] info = mp4Info(Files.readAllBytes(f.toPath()));
			ContentValues v = new ContentValues();
			v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + (folder.isEmpty() ? "" : folder + "/"));
			v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
			v.put(MediaStore.MediaColumns.TITLE, f.getName().replaceFirst("\\.mp4$", ""));
			v.put(MediaStore.MediaColumns.DURATION, info[0]);
			Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
			media.put(uri.toString(), info);
		}
	}

	/** Duration in ms (mvhd) and the video track's width and height (tkhd) of an MP4 file. */
	static int[] mp4Info(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		int[] info = new int[3];
		for (int i = 4; i + 4 < b.length; i++) {
			String type = new String(b, i, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
			if (type.equals("mvhd")) {
				boolean v1 = b[i + 4] == 1;
				int at = i + 8 + (v1 ? 16 : 8);
				long scale = buf.getInt(at) & 0xffffffffL;
				long duration = v1 ? buf.getLong(at + 4) : buf.getInt(at + 4) & 0xffffffffL;
				info[0] = (int) (duration * 1000 / scale);
			} else if (type.equals("tkhd") && info[1] == 0) {
				int end = i - 4 + buf.getInt(i - 4);
				info[1] = buf.getInt(end - 8) >>> 16;
				info[2] = buf.getInt(end - 4) >>> 16;
			}
		}
		return info;
	}

	void newService() {
		service = Robolectric.buildService(VideoService.class).create();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class), service.get().onBind(null));
		started = used = false;
	}

	/** A user past the permission screen, on the playlists screen. */
	ListTitle ready() {
		launch();
		click("buttonAgree");
		answer(true);
		answer(true);
		return (ListTitle) front();
	}

	/** A user with the sample videos, in ListPlay of a new list A holding the given folders' videos. */
	static Host inList(String... folders) throws IOException {
		Host h = new Host();
		h.scan(new File("stubs/videos"));
		h.ready();
		h.newList("A");
		h.row(0, null);
		for (String folder : folders) h.addFolder(folder);
		return h;
	}

	/** A new play list made on the playlists screen. */
	void newList(String name) {
		click("imageViewAdd");
		type(name);
		click("buttonSave");
	}

	/** In ListPlay: adds the videos of the folder shown as name, through ListFolder. */
	void addFolder(String name) {
		click("imageViewP");
		List<String> folders = rows((ListView) find("launcherList"));
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).startsWith("[ ] " + name + " |")) row(i, "cName");
		}
		click("imageButtonSave");
	}

	/** The device on Wi-Fi, or with no network at all. */
	void wifi(boolean on) {
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).clearAllNetworks();
		if (on) {
			android.net.Network n = org.robolectric.shadows.ShadowNetwork.newInstance(1);
			shadowOf(cm).addNetwork(n, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
					android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
			android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
			shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
			shadowOf(cm).setNetworkCapabilities(n, caps);
		}
	}

	/** The first column of each row that the app's database gives for the query. */
	List<String> query(String sql, String... args) {
		List<String> rows = new ArrayList<>();
		android.database.sqlite.SQLiteDatabase db = new MyDBHelper(app, MyDBHelper.dbNm, null, MyDBHelper.dbVer).getWritableDatabase();
		try (android.database.Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) rows.add(c.getString(0));
		}
		return rows;
	}

	/** The launcher activity that the manifest names. */
	Activity launch() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return front();
	}

	Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** ListPlay reloads and hands its surface on through one-second timers: once it exists, settle longer. */
	void settle() {
		settle(ListPlay.mThis != null ? 1300 : 300);
	}

	/**
	 * Lets the app's timers, handlers and player run for ms of real time after the last screen or
	 * service change and after its loading dialog has gone (10 s at the most).
	 */
	void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		long most = System.currentTimeMillis() + 10000;
		do {
			if (step() || (CDialog.loading != null && CDialog.loading.isShowing())) end = Math.min(most, System.currentTimeMillis() + ms);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Plays for the given seconds of the device's clock (the player's time). */
	void play(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle(200);
		}
		settle(1100);
	}

	boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		int before = stack.size() + startId;
		Activity top = front();
		Intent i;
		while ((i = shadowApp.getNextStartedService()) != null) {
			started = used = true;
			service.get().onStartCommand(i, 0, ++startId);
		}
		while (shadowApp.getNextStoppedService() != null) {
			started = false;
		}
		// Android binds a connection once however often it is bound again, and one unbind ends it.
		List<android.content.ServiceConnection> bound = shadowApp.getBoundServiceConnections();
		java.util.Set<android.content.ServiceConnection> distinct = new java.util.LinkedHashSet<>(bound);
		bound.clear();
		bound.addAll(distinct);
		if (!bound.isEmpty()) {
			used = true;
		} else if (used && !started) {
			service.destroy();
			newService();
		}
		while ((i = shadowApp.getNextStartedActivity()) != null) {
			open(i);
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			if (stack.get(k).get().isFinishing()) {
				close(k);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return before != stack.size() + startId || top != front();
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent) {
		ComponentName c = intent.getComponent();
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			prompt = intent;
			System.out.println("-> asks for " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
			return;
		}
		if (c == null || !c.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			System.out.println("-> opens outside the app: " + intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(c.getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		for (int k = 0; k < stack.size(); k++) {
			if (stack.get(k).get().getClass() == cls && !stack.get(k).get().isFinishing()
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				while (stack.size() > k + 1) {
					close(stack.size() - 1);
				}
				stack.get(k).newIntent(intent);
				return;
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
	}

	void close(int k) {
		ActivityController<? extends Activity> c = stack.remove(k);
		if (k == stack.size()) {
			c.windowFocusChanged(false).pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
			}
		} else {
			c.destroy();
		}
	}

	View find(String id) {
		View v = front().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
		if (v == null) throw new AssertionError("no view " + id + " on " + front().getClass().getSimpleName());
		return v;
	}

	void click(String id) {
		find(id).performClick();
		settle();
	}

	/** Clicks the view id (tvName when null) of row n of the screen's list. */
	void row(int n, String id) {
		ListView list = (ListView) find("launcherList");
		View row = list.getAdapter().getView(n, null, list);
		row.findViewById(app.getResources().getIdentifier(id == null ? "tvName" : id, "id", app.getPackageName())).performClick();
		settle();
	}

	/** Types into the screen's text field, replacing its text. */
	void type(String text) {
		((android.widget.EditText) find("editText1")).setText(text);
	}

	/** Answers the permission prompt of the screen in front as a user would. */
	void answer(boolean grant) {
		ShadowActivity.PermissionsRequest r = shadowOf(front()).getLastRequestedPermission();
		if (r == null || r == answered) throw new AssertionError("no permission prompt");
		answered = r;
		int[] results = new int[r.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			String p = r.requestedPermissions[i];
			if (grant) {
				shadowApp.grantPermissions(p);
			} else {
				shadowApp.denyPermissions(p);
				results[i] = PackageManager.PERMISSION_DENIED;
				// After one denial the app may explain and ask again; after two, only settings help.
				int n = denials.merge(p, 1, Integer::sum);
				shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, n == 1);
			}
		}
		// The answer goes back the way Android sends it: as the result of the prompt's activity.
		Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(front()).receiveResult(prompt, Activity.RESULT_OK, result);
		settle();
	}

	/** The dialog in front: the last shown that is still showing, or null. */
	static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	/** Presses the button of the dialog in front whose text is given. */
	void button(String text) {
		Dialog d = dialog();
		if (!(d instanceof android.app.AlertDialog)) throw new AssertionError("no dialog");
		android.app.AlertDialog a = (android.app.AlertDialog) d;
		for (int which : new int[] { -1, -2, -3 }) {
			if (a.getButton(which) != null && a.getButton(which).getText().toString().equals(text)) {
				a.getButton(which).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Chooses an item, by its id name, of the popup menu or the options menu in front. */
	void menu(String id) {
		int itemId = app.getResources().getIdentifier(id, "id", app.getPackageName());
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing()) {
			android.view.MenuItem item = popup.getMenu().findItem(itemId);
			if (item == null || !item.isVisible()) throw new AssertionError("menu item not shown: " + id);
			popup.dismiss();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		} else {
			android.view.MenuItem item = optionsMenu().findItem(itemId);
			if (item == null || !item.isVisible()) throw new AssertionError("menu item not shown: " + id);
			front().onOptionsItemSelected(item);
		}
		settle();
	}

	/** The options menu of the screen in front, as the window builds it when the menu opens. */
	android.view.Menu optionsMenu() {
		android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(front());
		front().onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	void back() {
		front().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		front().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The texts of a list's rows, one line a row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), sb, " | ");
			rows.add(sb.toString());
		}
		return rows;
	}

	static void texts(View v, StringBuilder sb, String sep) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ListView) return;
		if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(sep);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb, sep);
		}
	}

	/** What the screen in front shows: its texts, list rows, an open dialog and the last toast. */
	String screen() {
		Activity a = front();
		StringBuilder sb = new StringBuilder("== " + (a == null ? "(no screen)" : a.getClass().getSimpleName()) + "\n");
		if (a == null) return sb.toString();
		StringBuilder t = new StringBuilder();
		texts(a.getWindow().getDecorView(), t, "\n");
		for (String line : t.toString().split("\n")) if (!line.isEmpty()) sb.append("  ").append(line).append("\n");
		View list = a.findViewById(app.getResources().getIdentifier("launcherList", "id", app.getPackageName()));
		if (list instanceof ListView && list.getVisibility() == View.VISIBLE) {
			List<String> rows = rows((ListView) list);
			for (int i = 0; i < rows.size(); i++) sb.append("  row ").append(i).append(": ").append(rows.get(i)).append("\n");
		}
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing()) {
			sb.append("  menu:");
			for (int i = 0; i < popup.getMenu().size(); i++) {
				if (popup.getMenu().getItem(i).isVisible()) sb.append(" [").append(popup.getMenu().getItem(i).getTitle()).append("]");
			}
			sb.append("\n");
		}
		Dialog d = dialog();
		if (d != null) {
			StringBuilder dt = new StringBuilder();
			texts(d.getWindow().getDecorView(), dt, " / ");
			sb.append("  dialog: ").append(dt).append("\n");
		}
		if (ShadowToast.getLatestToast() != null) sb.append("  last toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		return sb.toString();
	}
}
