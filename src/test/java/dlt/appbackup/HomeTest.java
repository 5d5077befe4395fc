/*
 * Drives the Home activity under Robolectric against three launcher apps registered with the
 * shadow package manager, each backed by a temporary APK file whose bytes are its own label.
 * AsyncTasks go to a paused executor, so each test decides when loading, backup and share run:
 * start() brings Home up with nothing loaded, and runTasks() runs the queued work and then the
 * main-thread callbacks it posts. The helpers read the adaptor's current list, find cells by
 * label, tick apps and type into the search box. The ad classes post their load results to the
 * main looper, so idle() is also what delivers banner and interstitial callbacks.
 */
package dlt.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.purchase.InAppPurchase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts Home as Android would, on launcher apps registered with the package manager, each with
 * an APK file of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * Each test gets a fresh directory, and apk(label) resolves into the same one, so the source
	 * paths and the APK contents can be checked.
	 */
	@Rule
	public TemporaryFolder apks = new TemporaryFolder();

	/**
	 * Queued tasks wait here until runAll(), so a test can check Home before its apps load, as in
	 * the progress-0 assertion.
	 */
	PausedExecutorService background = new PausedExecutorService();
	ActivityController<Home> controller;
	Home home;

	@Before
	public void registerApps() throws Exception
	{
		// Must run before start(); tasks submitted earlier would not be held by the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The package manager returns the apps in this order, which the list assertions rely on.
		// Home's own label is expected after them.
		for(String label : new String[] {"Camera", "Calendar", "Music"})
		{
			File apk = apks.newFile(label + ".apk");
			// Writing the label as the file content lets the backup test match each copied file to
			// its source.
			Files.write(apk.toPath(), label.getBytes());
			ResolveInfo resolveInfo = new ResolveInfo();
			resolveInfo.activityInfo = new ActivityInfo();
			resolveInfo.activityInfo.name = "Main";
			resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
			// The chained assignment gives activityInfo and applicationInfo the same package name,
			// "test.Camera" and so on.
			resolveInfo.activityInfo.packageName = resolveInfo.activityInfo.applicationInfo.packageName = "test." + label;
			resolveInfo.activityInfo.applicationInfo.sourceDir = apk.getPath();
			resolveInfo.activityInfo.applicationInfo.nonLocalizedLabel = label;
			// Ties the entry to the MAIN/LAUNCHER intent, so queries for that intent return these
			// three apps.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
		}
	}

	/** Home as Android starts it; the apps are not loaded yet. */
	void start()
	{
		// setup() runs create, start, postCreate, resume and visible, so Home is on screen when
		// this returns.
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		idle();
	}

	/** Runs the background tasks, then what they hand to the main thread. */
	void runTasks()
	{
		// runAll executes every queued doInBackground. The results are delivered through the main
		// looper, which is why idle follows.
		background.runAll();
		idle();
	}

	void idle()
	{
		// Advances the paused main looper by 100 ms, running posted work due in that window, such
		// as the ad load callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void startLoaded()
	{
		start();
		runTasks();
	}

	/**
	 * Reads the adaptor's filtered list rather than the views, so it reflects search results even
	 * before a layout pass.
	 */
	List<String> shown()
	{
		List<String> labels = new ArrayList<String>();
		for(PInfo pInfo : home.adaptor.getArrayList())
		{
			labels.add(pInfo.getAppname());
		}
		return labels;
	}

	/**
	 * Only children currently laid out are scanned. An absent label throws AssertionError, so a
	 * bare call works as an assertion, as in startsAndListsApps.
	 */
	View cell(int id, String label)
	{
		AbsListView view = (AbsListView) view(id);
		for(int i = 0; i < view.getChildCount(); i++)
		{
			TextView name = view.getChildAt(i).findViewById(R.id.textViewAppName);
			if(name.getText().toString().equals(label))
			{
				return view.getChildAt(i);
			}
		}
		throw new AssertionError(label + " not shown");
	}

	void tick(String label)
	{
		// Clicks inside the cell of whichever view isListView marks as current, so ticks also work
		// after switching layouts.
		cell(home.isListView ? R.id.listView2 : R.id.gridViewApps, label).findViewById(R.id.layoutAppInfo).performClick();
		idle();
	}

	void type(String text)
	{
		((EditText) view(R.id.editTxtSearch)).setText(text);
		idle();
	}

	View view(int id)
	{
		return home.findViewById(id);
	}

	String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	File apk(String label)
	{
		return new File(apks.getRoot(), label + ".apk");
	}

	View banner()
	{
		// Index 1 of the footer layout is where the test expects the banner view to sit.
		return ((LinearLayout) view(R.id.layoutFooter)).getChildAt(1);
	}

	@Test
	public void startsAndListsApps()
	{
		start();
		assertEquals("Share", text(R.id.txtViewLeft));
		assertEquals("Create Backup", text(R.id.txtViewRight));
		// The loader bar is still at 0 here, because the loading task is held in the paused
		// executor.
		assertEquals(0, ((ProgressBar) view(R.id.progressBarAppLoader)).getProgress());
		runTasks();
		assertEquals(100, ((ProgressBar) view(R.id.progressBarAppLoader)).getProgress());
		// The three registered apps come first, in registration order, with Home's own label last.
		assertEquals(Arrays.asList("Camera", "Calendar", "Music", "App Backup & Share"), shown());
		PInfo camera = home.adaptor.getItem(0);
		assertEquals(apk("Camera").getPath(), camera.getSourceInfo());
		assertNotNull(camera.getIcon());
		assertEquals(View.VISIBLE, view(R.id.gridViewApps).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.listView2).getVisibility());
		cell(R.id.gridViewApps, "Music");
	}

	@Test
	public void typingAndFooterTapsBeforeTheLoadLeaveHomeRunning()
	{
		start();
		// These inputs reach Home before any app is loaded. The test only requires that Home keeps
		// running and that search works once the load is done.
		type("c");
		view(R.id.layoutLeft).performClick();
		view(R.id.layoutRight).performClick();
		runTasks();
		assertFalse(home.isFinishing());
		type("ca");
		assertEquals(Arrays.asList("Camera", "Calendar"), shown());
	}

	@Test
	public void tapTogglesTheTickWhichSurvivesFiltering()
	{
		startLoaded();
		tick("Calendar");
		assertTrue(home.adaptor.getItem(1).isCheck());
		assertEquals(View.VISIBLE, cell(R.id.gridViewApps, "Calendar").findViewById(R.id.imgViewCheck).getVisibility());
		assertEquals(View.INVISIBLE, cell(R.id.gridViewApps, "Camera").findViewById(R.id.imgViewCheck).getVisibility());
		type("cal");
		type("");
		assertEquals(View.VISIBLE, cell(R.id.gridViewApps, "Calendar").findViewById(R.id.imgViewCheck).getVisibility());
		tick("Calendar");
		assertFalse(home.adaptor.getItem(1).isCheck());
	}

	@Test
	public void searchKeepsLabelsStartingWithTheText()
	{
		startLoaded();
		// Matching is a case-insensitive prefix test: "cA" keeps Camera and Calendar, and "cAl"
		// keeps only Calendar.
		type("cA");
		assertEquals(Arrays.asList("Camera", "Calendar"), shown());
		type("cAl");
		assertEquals(Arrays.asList("Calendar"), shown());
		type("cA");
		assertEquals(Arrays.asList("Camera", "Calendar"), shown());
		// The test expects "cAx", which matches nothing, to leave the previous two results shown.
		type("cAx");
		assertEquals(Arrays.asList("Camera", "Calendar"), shown());
		// Clearing first restores all four entries, so "m" is filtered against the full list and
		// yields Music.
		type("");
		type("m");
		assertEquals(Arrays.asList("Music"), shown());
	}

	@Test
	public void crossClearsTheSearch()
	{
		startLoaded();
		type("mu");
		view(R.id.imgViewCross).performClick();
		idle();
		assertEquals("", text(R.id.editTxtSearch));
		assertEquals(4, home.adaptor.getCount());
	}

	@Test
	public void switchSwapsTheViewTheIconAndTheRowLayout()
	{
		startLoaded();
		view(R.id.imgViewViewType).performClick();
		idle();
		assertEquals(View.VISIBLE, view(R.id.listView2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.gridViewApps).getVisibility());
		assertEquals(R.drawable.grid, shadowOf(view(R.id.imgViewViewType).getBackground()).getCreatedFromResId());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) cell(R.id.listView2, "Camera")).getOrientation());
		tick("Camera");
		view(R.id.imgViewViewType).performClick();
		idle();
		assertEquals(View.VISIBLE, view(R.id.gridViewApps).getVisibility());
		assertEquals(R.drawable.list, shadowOf(view(R.id.imgViewViewType).getBackground()).getCreatedFromResId());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) cell(R.id.gridViewApps, "Camera")).getOrientation());
		assertEquals(View.VISIBLE, cell(R.id.gridViewApps, "Camera").findViewById(R.id.imgViewCheck).getVisibility());
	}

	@Test
	public void backupCopiesTheTickedApksIntoTheAppFolder() throws Exception
	{
		startLoaded();
		tick("Camera");
		tick("Music");
		view(R.id.layoutRight).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		runTasks();
		assertFalse(wait.isShowing());
		// With no mounted external storage set, the backup folder is expected under getFilesDir().
		File folder = new File(home.getFilesDir(), "App Backup & Share");
		assertEquals("Camera", new String(Files.readAllBytes(new File(folder, "Camera.apk").toPath())));
		assertEquals("Music", new String(Files.readAllBytes(new File(folder, "Music.apk").toPath())));
		assertFalse(new File(folder, "Calendar.apk").exists());
		// The expected message is the folder path followed by "/.".
		assertEquals("You can find your backup at this location " + folder + "/.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backupUsesMountedStorageAndReportsAFailedCopy()
	{
		// The mounted state makes Home place its backup folder under the external storage
		// directory instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startLoaded();
		tick("Camera");
		view(R.id.layoutRight).performClick();
		runTasks();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "App Backup & Share/Camera.apk").exists());
		// With the source APK gone, the second backup cannot copy it, and the test expects a retry
		// toast.
		apk("Camera").delete();
		view(R.id.layoutRight).performClick();
		runTasks();
		assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothButtonsWantATickedApp()
	{
		startLoaded();
		view(R.id.layoutLeft).performClick();
		view(R.id.layoutRight).performClick();
		runTasks();
		// One toast per button, and the checks below show that no chooser was started and no
		// dialog was opened.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please select atleast one application.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareSendsTheTickedApksThroughOneChooser()
	{
		startLoaded();
		tick("Camera");
		tick("Music");
		view(R.id.layoutLeft).performClick();
		runTasks();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("application/vnd.android.package-archive", send.getType());
		// The stream URIs follow list order, Camera and then Music, each pointing at the
		// registered source APK.
		assertEquals(Arrays.asList(Uri.fromFile(apk("Camera")), Uri.fromFile(apk("Music"))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// A second null check shows that exactly one activity was started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backGoesThroughTheInterstitialToTheQuitPrompt()
	{
		startLoaded();
		// InterstitialAd.show() calls onAdOpened and then onAdClosed at once, so the quit prompt
		// is already showing after this call.
		home.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit?", shadowOf(prompt).getMessage());
		// The negative button must leave Home running, and only the positive button finishes it.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void bannerIsHiddenUntilLoadedAndFollowsTheLifecycle()
	{
		// Only create() has run, so no ad load has completed yet and the banner is still GONE.
		controller = Robolectric.buildActivity(Home.class).create();
		home = controller.get();
		assertTrue(banner() instanceof AdView);
		assertEquals(View.GONE, banner().getVisibility());
		// The connected network makes AdRequest post onAdLoaded, and idle delivers it, which is
		// when the banner becomes visible.
		controller.start().resume().visible();
		idle();
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layoutLeft).getVisibility());
		// Runs the rest of the lifecycle, including a repeated pause, and passes as long as
		// nothing throws.
		controller.pause().resume().pause().stop().destroy();
	}

	@Test
	public void withoutANetworkTheBannerStaysHiddenAndBackPromptsAtOnce()
	{
		// With no active network, every ad load posts onAdFailedToLoad with
		// ERROR_CODE_NETWORK_ERROR.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startLoaded();
		assertEquals(View.GONE, banner().getVisibility());
		assertTrue(logged("onAdFailedToLoad: Network Error"));
		home.onBackPressed();
		// No interstitial ever loaded, so Back is expected to open the quit prompt directly.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	boolean logged(String message)
	{
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("App Backup & Share"))
		{
			if(item.msg.equals(message))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void purchaseRequestFromAnAdIsLoggedAndResolved()
	{
		start();
		// The starting value is -1, so reading 0 afterwards proves recordResolution was called
		// with 0.
		final int[] resolution = {-1};
		home.onInAppPurchaseRequested(new InAppPurchase()
		{
			public String getProductId()
			{
				return "noads";
			}

			public void recordResolution(int value)
			{
				resolution[0] = value;
			}
		});
		assertEquals(0, resolution[0]);
		assertTrue(logged("onInAppPurchase. Product Id: noads"));
	}

	@Test
	public void footerSetsTheTextsAndForwardsBothClicks()
	{
		start();
		new Footer(home);
		assertEquals("Share", text(R.id.txtViewLeft));
		new Footer(home, "Right");
		assertEquals("Right", text(R.id.txtViewRight));
		Footer footer = new Footer(home, "Left", "Right");
		footer.setStrLeftTxt("L");
		footer.setStrRightTxt("R");
		assertEquals("L", text(R.id.txtViewLeft));
		assertEquals("R", text(R.id.txtViewRight));
		final List<Integer> clicked = new ArrayList<Integer>();
		// Clicking before any listener is set must not throw, and the click is not recorded in the
		// list.
		view(R.id.layoutLeft).performClick();
		footer.setOnClickListner(new Footer.OnClickListner()
		{
			public void onClickFooter(View v)
			{
				clicked.add(v.getId());
			}
		});
		view(R.id.layoutLeft).performClick();
		view(R.id.layoutRight).performClick();
		assertEquals(Arrays.asList(R.id.layoutLeft, R.id.layoutRight), clicked);
	}
}
