/*
 * Exercises the app's main screen under Robolectric, one test per feature, by building
 * MainActivity, tapping its views by id and checking the toasts, dialogs, started intents,
 * preferences, alarms, notifications and widget views it leaves behind through Robolectric
 * shadows. Each test first clears the static ClockPrefs instance and rebuilds it on the test
 * application, because a static field outlives the per-test application. The helpers chain: start
 * builds the activity, click taps a view, next takes the next started intent and checks its target
 * class, and open builds that target screen from the intent.
 */
package org.garvivo.android.mochipananalogclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.garvivo.android.mochipananalogclock.activity.*;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Controller of the MainActivity most recently built by start; tests recreate, pause and
     * resume this same instance through it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Must be read again from the controller after recreate, because recreate replaces the
     * activity object.
     */
    private MainActivity activity;
    private ClockPrefs prefs;

    @Before
    public void setUp() {
        // テストごとに新しいアプリケーションの設定を使う
        ReflectionHelpers.setStaticField(ClockPrefs.class, "instance", null);
        // init has to follow the reset of the static instance so that getInstance returns
        // preferences bound to this test's application rather than to an earlier one.
        app = RuntimeEnvironment.getApplication();
        ClockPrefs.init(app);
        prefs = ClockPrefs.getInstance();
        // Notification permission is granted up front; tests that need notifications blocked turn
        // them off through the NotificationManager shadow or the gacha preference instead.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void start(Intent intent) {
        // setup drives create, start, resume and makes the window visible, so views have been laid
        // out and measured before any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void start() {
        start(new Intent(app, MainActivity.class));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call consumes one queued launch, so two calls need two launches, and the assertion
     * fails unless this launch targets expected.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 次に起動された画面を開きます。 */
    private <T extends Activity> T open(Class<T> type) {
        // Builds the screen from the exact intent the app launched, so any extras it carries reach
        // the new activity.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    private String nextLink() {
        // Consumes the next started intent and returns only its data URI, which is how the tests
        // check opened links.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private static ViewGroup list(Activity kisekae) {
        return kisekae.findViewById(R.id.LayoutKisekaeList);
    }

    private static int resId(Drawable drawable) {
        // Gives the resource id the drawable was loaded from, so the tests compare images by
        // resource id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int image(View view) {
        return resId(((ImageView) view).getDrawable());
    }

    /** View以下にあるAnalogClockの文字盤のリソースID */
    private static int dial(View view) {
        // Descends through first children only, so the clock must be the first child at every
        // level; the loop stops at the first view that is not a group.
        while(view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        // Reads the AnalogClock's private mDial field, since the dial drawable has no public
        // getter.
        return resId(ReflectionHelpers.<Drawable>getField(view, "mDial"));
    }

    /** View以下の全ての文言 */
    private static String texts(View view) {
        // Collects each TextView's text depth first, one per line, so a dialog's title, message
        // and buttons can be searched as one string.
        String text = (view instanceof TextView) ? ((TextView) view).getText() + "\n" : "";
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private boolean dialogShows(int stringId) {
        // Looks only at the most recently shown dialog, so an earlier dialog with the same text
        // doesn't count.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(stringId));
    }

    private int bottomColor() {
        // The cast assumes the bottom layout's background is a plain colour drawable, as set by
        // the background colour choice.
        return ((ColorDrawable) activity.findViewById(R.id.LayoutBottom).getBackground()).getColor();
    }

    /** アプリの起動: ランチャーと同じIntentでメイン画面を開き、target/main_screen.png に保存します。 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsDefaultScreenAndSavesPicture() throws Exception {
        // The launcher's intent is used so the test covers the exact entry path a user takes.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view, so window coordinates from getLocationInWindow index
        // it directly.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // when the test runs.
        try(FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // 壁紙0のTop背景、背景色0、時計0の文字盤、スター5つ
        assertEquals(0xFFD7CCC8, pixel(bitmap, activity.findViewById(R.id.LayoutTop), 318, 2));
        // The pixel is compared with the base colour resource, checking that background colour 0
        // is really drawn and not just set on the view.
        assertEquals(app.getColor(R.color.base), pixel(bitmap, activity.findViewById(R.id.LayoutBottom), 1, 1));
        // 針の届かない文字盤の下端
        assertEquals(0xFFFFFFFF, pixel(bitmap, ((ViewGroup) activity.findViewById(R.id.LayoutClock)).getChildAt(0), 100, 190));
        for(int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4, R.id.ImageStar5}) {
            // Samples each star at 12,12; all five must show, matching the full count of 5 read in
            // the gacha test.
            assertEquals(0xFFFFC107, pixel(bitmap, activity.findViewById(id), 12, 12));
        }
    }

    /** Viewの左上からの位置の画素を返します。 */
    private static int pixel(Bitmap bitmap, View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Adds the view's window offset, so x and y are measured from the view's own top-left
        // corner.
        return bitmap.getPixel(location[0] + x, location[1] + y);
    }

    @Test
    public void alarmWithoutAlarmAppShowsToast() {
        // With activity checking on, a start with no matching activity throws
        // ActivityNotFoundException, which drives the no-alarm-app toast path.
        shadowOf(app).checkActivities(true);
        start();
        click(R.id.LayoutAlarm);
        assertEquals(app.getString(R.string.no_alarm_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangeColourAndTogglesThatHoldAfterRecreate() {
        start();
        click(R.id.LayoutSetting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Colour button 03 corresponds to the bg_blue resource, and the bottom bar changes at
        // once, before any recreate.
        dialog.findViewById(R.id.ImageMenuButtonBgColor03).performClick();
        assertEquals(app.getColor(R.color.bg_blue), bottomColor());
        // Each click flips a toggle; since both read unchecked after recreate, the sound and gacha
        // notification toggles start checked.
        dialog.findViewById(R.id.ToggleSound).performClick();
        dialog.findViewById(R.id.ToggleGachaNotification).performClick();

        // Recreate destroys and rebuilds the activity, proving the colour and toggles come back
        // from stored preferences and not from view state.
        controller.recreate();
        activity = controller.get();
        assertEquals(app.getColor(R.color.bg_blue), bottomColor());
        click(R.id.LayoutSetting);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(((ToggleButton) dialog.findViewById(R.id.ToggleSound)).isChecked());
        ToggleButton gacha = dialog.findViewById(R.id.ToggleGachaNotification);
        assertFalse(gacha.isChecked());

        // アプリの通知がOFFならONにできず、通知設定画面を開く
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With app notifications off, the tap must not turn the toggle on: it stays unchecked, the
        // preference stays false, and the app notification settings screen opens instead.
        gacha.performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(gacha.isChecked());
        assertFalse(prefs.isGachaNotificationEnabled());
    }

    @Test
    public void menuTapPlaysClickOnlyWhenSoundAndVibrationAreOn() {
        start();
        // The private soundPool field is read so its shadow can report which sound resources were
        // played.
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        click(R.id.LayoutSetting);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertTrue(vibrator.isVibrating());

        shadowOf(pool).clearPlayed();
        // Advances the main looper by one second so the first tap's vibration has ended before the
        // second tap is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        prefs.setSoundEnabled(false);
        prefs.setVibrationEnabled(false);
        click(R.id.LayoutSetting);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void clockKisekaeChoosesUnlockedFaceAndClearsBadge() {
        // Unlocks face 2 only; the list below shows face 1 still locked.
        StampData.getInstance().setClockUnlocked(2, true);
        prefs.setClockBadge(true);
        start();
        click(R.id.LayoutClock);
        // Consumes the launch caused by tapping the clock, so open below takes the launch from the
        // kisekae button instead.
        next(ClockKisekaeActivity.class);
        click(R.id.LayoutClockKisekae);
        assertEquals(View.GONE, activity.findViewById(R.id.ImageBadgeClockKisekae).getVisibility());
        assertFalse(prefs.hasClockBadge());

        ClockKisekaeActivity kisekae = open(ClockKisekaeActivity.class);
        // The clock kisekae list has 6 faces.
        assertEquals(6, list(kisekae).getChildCount());
        // 未解放は鍵で、選べない
        assertEquals(R.drawable.lock, image(list(kisekae).getChildAt(1)));
        // A locked face ignores the tap and leaves the screen open, while the unlocked face 2
        // finishes it.
        list(kisekae).getChildAt(1).performClick();
        assertFalse(kisekae.isFinishing());
        list(kisekae).getChildAt(2).performClick();
        assertTrue(kisekae.isFinishing());

        // Pausing and resuming makes MainActivity reload the chosen face, since the choice was
        // made on another screen.
        controller.pause().resume();
        // Column 0 of clockResIds is the dial drawn on the main screen, and column 3 is the image
        // shown as the gacha result.
        assertEquals(StampData.clockResIds[2][0], dial(activity.findViewById(R.id.LayoutClock)));
    }

    @Test
    public void wallpaperKisekaeChangesTopBackground() {
        StampData.getInstance().setWallpaperUnlocked(3, true);
        start();
        click(R.id.LayoutWallpaperKisekae);
        WallpaperKisekaeActivity kisekae = open(WallpaperKisekaeActivity.class);
        // Column 2 of wallpaperResIds is the list thumbnail, column 0 the main screen's top
        // background, and column 1 the widget background.
        assertEquals(StampData.wallpaperResIds[0][2], image(list(kisekae).getChildAt(0)));
        list(kisekae).getChildAt(3).performClick();

        controller.pause().resume();
        assertEquals(StampData.wallpaperResIds[3][0], resId(activity.findViewById(R.id.LayoutTop).getBackground()));
    }

    @Test
    public void gachaIsFreeFirstThenSpendsStarAndUnlocksNewFace() {
        start();
        click(R.id.LayoutGacha);
        assertTrue(dialogShows(R.string.gacha_first_message));
        // The first play is free, so the count stays at 5 and the first-time message is shown.
        assertEquals(5, prefs.getStarCount());

        // 満タンで10分過ごした時間は回復に数えない
        prefs.setLastStarUpdateTime(System.currentTimeMillis() - 600000);
        // The star count drops from 5 to 4, so the fifth star image disappears.
        click(R.id.LayoutGacha);
        assertEquals(View.GONE, activity.findViewById(R.id.ImageStar5).getVisibility());
        ClockGachaActivity gacha = open(ClockGachaActivity.class);
        controller.pause().resume();
        assertEquals(4, prefs.getStarCount());
        int face = 0;
        // Scans from face 0 for the face flagged new by the gacha just played.
        while(!StampData.getInstance().isClockNew(face)) {
            face++;
        }
        assertTrue(prefs.hasClockBadge());
        assertEquals(StampData.clockResIds[face][3], image(gacha.findViewById(R.id.ImageStamp01)));

        // キセカエでは新着の印が付き、選べる
        View item = list(Robolectric.setupActivity(ClockKisekaeActivity.class)).getChildAt(face);
        // The new face's list item carries the badge_new background while it is still new.
        assertEquals(R.drawable.badge_new, resId(item.getBackground()));
        item.performClick();
        // Clock type 0 belongs to the main screen; widgets store their own by widget id.
        assertEquals(face, prefs.getClockType(0));

        // スター0でリワードも3時間以内なら足りないダイアログ
        prefs.setStarCount(0);
        // Stars are 0 and a reward was just taken, so neither path can pay and the not-enough
        // dialog appears.
        prefs.setLastRewardTime(System.currentTimeMillis());
        click(R.id.LayoutGacha);
        assertTrue(dialogShows(R.string.not_enough_star_message));
    }

    @Test
    public void rewardAdGivesFiveStarsAndShowsMessageOnce() {
        prefs.setStarCount(0);
        prefs.setLastStarUpdateTime(System.currentTimeMillis());
        // Built without setup, so nothing queued on the main looper runs until the test idles it.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        View button = activity.findViewById(R.id.ImageGacha);
        // The button's tag records which drawable it shows; the reward button starts disabled.
        assertEquals(R.drawable.btn_reward_disable, button.getTag());
        click(R.id.LayoutGacha);
        // A tap while the reward is not ready opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Idling runs the messages queued on the main looper; only after that does the button
        // switch to the enabled reward image.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.btn_reward, button.getTag());
        click(R.id.LayoutGacha);
        // Taking the reward raises the star count from 0 to 5.
        assertEquals(5, prefs.getStarCount());

        controller.pause().resume();
        assertTrue(dialogShows(R.string.reward_rewarded_meesage));
        assertEquals(R.drawable.btn_gachya, button.getTag());
        controller.pause().resume();
        // A second resume shows no new dialog, so the reward message appears only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannerShowsImageAndTextAndOpensLink() {
        start();
        assertEquals(R.drawable.ad_banner, image(activity.findViewById(R.id.ImageAd)));
        assertEquals(app.getString(R.string.ad_banner_text), ((TextView) activity.findViewById(R.id.TextAd)).getText().toString());
        click(R.id.ImageAd);
        assertEquals(app.getString(R.string.ad_banner_url), nextLink());
    }

    @Test
    public void gameOpensLinkOrShowsToast() {
        start();
        click(R.id.LayoutGame);
        assertEquals(app.getString(R.string.game_url), nextLink());
        shadowOf(app).checkActivities(true);
        click(R.id.LayoutGame);
        // The second tap finds no app to open the link and shows a toast instead.
        assertEquals(app.getString(R.string.no_link_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinWidgetAsksLauncherOrShowsToast() {
        start();
        click(R.id.LayoutPinAppWidget);
        assertEquals(app.getString(R.string.pin_not_supported), ShadowToast.getTextOfLatestToast());
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        click(R.id.LayoutPinAppWidget);
        // The toast count stays at 1, so the supported path asks the launcher without another
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void infoShowsVersionAndComicMarkedNewOnlyFromBadge() {
        start();
        // 水曜日のBadgeが付いている状態
        activity.findViewById(R.id.ImageBadgeInfo).setVisibility(View.VISIBLE);
        click(R.id.LayoutInfo);
        assertEquals(View.GONE, activity.findViewById(R.id.ImageBadgeInfo).getVisibility());
        InfoActivity info = open(InfoActivity.class);
        // The comic is marked new only when info was opened while the badge showed; the second
        // open, without the badge, hides it.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ImageBadgeComic).getVisibility());
        assertTrue(texts(info.findViewById(R.id.TextVersion)).contains("1.0"));

        click(R.id.LayoutInfo);
        assertEquals(View.GONE, open(InfoActivity.class).findViewById(R.id.ImageBadgeComic).getVisibility());
    }

    /** リマインダのアラームを発火させ、投稿された通知のタップで開くIntentを返します。 */
    private Intent fireReminder() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The reminder must be scheduled more than 23 hours ahead, in milliseconds.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 60 * 60 * 1000L);
        alarms.fireAlarm(alarm);
        // Idling lets the fired alarm's broadcast and its posted work run before notifications are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 次のアラームも設定される
        assertNotNull(alarms.peekNextScheduledAlarm());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Notification id 1 is the reminder; null means nothing was posted, otherwise its tap
        // intent is returned.
        return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void firstDayReminderGrantsFourClocksAndItsGachaButtonPlaysGacha() {
        start();
        // Starts MainActivity again from the notification's tap intent, as a user tapping it
        // would.
        start(fireReminder());
        List<Integer> picks = BonusManager.getLastPicks();
        // The first day grants 4 distinct clock faces; putting the picks in a set catches
        // duplicates.
        assertEquals(4, new HashSet<>(picks).size());
        for(int pick : picks) {
            assertTrue(StampData.getInstance().isClockUnlocked(pick));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageBadgeClockKisekae).getVisibility());
        assertTrue(dialogShows(R.string.dialog_bouns_1day_title));
        // The fourth stamp image exists only in the first-day dialog; the later-day dialog lacks
        // it.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp04));

        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonGacha).performClick();
        assertTrue(dialogShows(R.string.gacha_first_message));
        // 回転などの再生成では再付与しない
        controller.recreate();
        // Two dialogs in all, the bonus and the first gacha message; recreate must add none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterDayGrantsOneWallpaperAndNothingIsPostedWhenNotificationsAreOff() {
        // Marks bonus day 1 as saved, so the next reminder grants the later-day bonus of one
        // wallpaper.
        BonusManager.saveBonusDay(1);
        start();
        start(fireReminder());
        assertTrue(StampData.getInstance().isWallpaperUnlocked(BonusManager.getLastPicks().get(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        assertTrue(dialogShows(R.string.dialog_bouns_title));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp04));

        // Clearing earlier notifications makes a null result prove that nothing new was posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        prefs.setGachaNotificationEnabled(false);
        assertNull(fireReminder());
    }

    /** 最新バージョンを返すサーバーを立ててアプリを起動し、アップグレード通知を返します。 */
    private Notification startWithLatestVersion(String version) throws Exception {
        URL url = new URL(app.getString(R.string.version_check_url));
        // The server binds to the host and port from version_check_url, so the app's check reaches
        // it.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        // One-element array used as a counter the handler lambda can change.
        final int[] served = {0};
        server.createContext(url.getPath(), exchange -> {
            served[0]++;
            // Content length uses the string length, which matches the byte count for ASCII
            // version strings like these.
            exchange.sendResponseHeaders(200, version.length());
            exchange.getResponseBody().write(version.getBytes());
            exchange.close();
        });
        server.start();
        start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls every 100 ms for up to 5 seconds; it stops once a notification appears, or once
        // the server has answered and at least 5 polls have passed, leaving a short wait for a
        // notification that may never come.
        for(int i = 0; i < 50 && (served[0] == 0 || i < 5) && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(100);
        }
        server.stop(0);
        assertTrue(served[0] > 0);
        // Notification id 2 is the upgrade notice; null when none was posted.
        return shadowOf(manager).getNotification(2);
    }

    @Test
    public void newerVersionPostsUpgradeNotificationThatOpensStore() throws Exception {
        // The served version "2" is newer than the app's, so an upgrade notice is posted, and
        // opening it leads to the store page.
        start(shadowOf(startWithLatestVersion("2").contentIntent).getSavedIntent());
        assertEquals("market://details?id=" + app.getPackageName(), nextLink());
    }

    @Test
    public void sameVersionPostsNothing() throws Exception {
        // The served version "1" matches the app's, so no notice is posted.
        assertNull(startWithLatestVersion("1"));
    }

    @Test
    public void widgetsDrawOwnFaceOverWallpaperAndOpenMainForThatWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(PesoSmallWidgetProvider.class, R.layout.widget_clock);
        int big = widgets.createWidget(PesoBigWidgetProvider.class, R.layout.widget_clock);
        // Clock types are stored per widget id, independently of the main screen's type 0.
        prefs.setClockType(small, 1);
        prefs.setClockType(big, 3);
        prefs.setWallpaperIndex(2);
        StampData.getInstance().setClockUnlocked(4, true);
        start();

        assertEquals(StampData.clockResIds[1][0], dial(widgets.getViewFor(small)));
        assertEquals(StampData.clockResIds[3][0], dial(widgets.getViewFor(big)));
        // The small widget draws wallpaper 2 using column 1, the widget variant.
        assertEquals(StampData.wallpaperResIds[2][1], resId(widgets.getViewFor(small).getBackground()));

        // Tapping a widget launches MainActivity for that widget, and the face picked there is
        // stored for that widget only.
        widgets.getViewFor(small).performClick();
        start(next(MainActivity.class));
        click(R.id.LayoutClockKisekae);
        list(open(ClockKisekaeActivity.class)).getChildAt(4).performClick();
        assertEquals(4, prefs.getClockType(small));
        assertEquals(3, prefs.getClockType(big));
        // The main screen keeps face 0, and the big widget keeps face 3.
        assertEquals(0, prefs.getClockType(0));
        // The small widget is redrawn with face 4 right after the choice, without any manual
        // refresh.
        assertEquals(StampData.clockResIds[4][0], dial(widgets.getViewFor(small)));
    }
}
