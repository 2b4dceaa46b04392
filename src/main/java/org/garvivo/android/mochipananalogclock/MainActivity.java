/*
 * Runs the main screen of the clock app. It shows the chosen clock face, the top wallpaper, the
 * bottom colour, a five-star counter and badges, plus a menu for alarms, the clock and wallpaper
 * dressing screens, a game, widget pinning and a gacha. On each resume, refreshScreen first
 * credits one star for every five minutes that have passed. It then picks the gacha button state
 * (plain gacha, reward ad loading, or reward ready) from the star count and the last reward time.
 * Every gacha play after the free first one spends a star, and an earned reward ad refills all
 * five. Notification intents start an upgrade flow or a login bonus that unlocks the saved picks
 * and sets badges, while a widget id taken from the intent's data URI selects the clock type shown
 * and is passed on to the dressing screens.
 */
package org.garvivo.android.mochipananalogclock;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Calendar;
import java.util.List;

import org.garvivo.android.mochipananalogclock.activity.BaseClockActivity;
import org.garvivo.android.mochipananalogclock.activity.ClockGachaActivity;
import org.garvivo.android.mochipananalogclock.activity.ClockKisekaeActivity;
import org.garvivo.android.mochipananalogclock.activity.InfoActivity;
import org.garvivo.android.mochipananalogclock.activity.WallpaperKisekaeActivity;
import org.garvivo.android.mochipananalogclock.util.AdBanner;
import org.garvivo.android.mochipananalogclock.util.AdInitializer;
import org.garvivo.android.mochipananalogclock.util.ArtsPinAppWidgetUtils;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;
import org.garvivo.android.mochipananalogclock.util.CustomDialog;
import org.garvivo.android.mochipananalogclock.util.EventTracker;
import org.garvivo.android.mochipananalogclock.util.GameLauncher;
import org.garvivo.android.mochipananalogclock.util.ReminderScheduler;
import org.garvivo.android.mochipananalogclock.util.RewardAdManager;
import org.garvivo.android.mochipananalogclock.util.StartupChecker;

/**
 * メイン画面のActivityクラスです。
 */
public class MainActivity extends BaseClockActivity {

    // 背景色ボタンのリソースID
    private static final int[] imageMenuButtonIds = new int[] {
            R.id.ImageMenuButtonBgColor01, R.id.ImageMenuButtonBgColor02, R.id.ImageMenuButtonBgColor03,
            R.id.ImageMenuButtonBgColor04, R.id.ImageMenuButtonBgColor05, R.id.ImageMenuButtonBgColor06,
            R.id.ImageMenuButtonBgColor07,
    };
    /**
     * Container whose content refreshScreen removes and refills with the current clock face layout
     * on every resume; it is assigned in setupClockClick.
     */
    private LinearLayout clockLayout = null;
    /**
     * Created in initViews and reused by refreshScreen and the dialogs, so it must be set before
     * onResume runs.
     */
    private LayoutInflater inflater = null;

    /**
     * Widget id parsed from the intent's data URI, or 0 when there is none; it selects the clock
     * type in refreshScreen and is passed to both dressing screens.
     */
    private int appWidgetId = 0;

    /**
     * onResume reads getIntent only while this is false, so once onNewIntent has parsed a newer
     * intent its widget id is not replaced by the launch intent's.
     */
    private boolean newIntentReceived = false;

    // 背景色のリソースID
    private final int[] bgColorResIds = {
            R.color.base, R.color.bg_pink, R.color.bg_blue, R.color.bg_light_blue, R.color.bg_yellow,
            R.color.bg_orange, R.color.bg_green,
    };

    /**
     * The theme is set before super.onCreate so it applies to the window and the views created
     * afterwards; the widget id is not read here but in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ActionBarなしのテーマに変更
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        initViews();
        // Must follow initViews because the ad banner looks up its views by id, and findViewById
        // finds nothing before setContentView.
        initServices();
        // Runs after initViews because a bonus intent can open a dialog and change badges that
        // need the views to exist. A recreated activity has already handled its intent.
        if(savedInstanceState == null) {
            handleIntent(getIntent());
        }

        // リマインダの実行
        ReminderScheduler.schedule(this);

        NotificationPermissionHelper.setup(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        parseWidgetId(intent);

        // 来たことをフラグで保持
        newIntentReceived = true;

        // Unlike onCreate, every new intent is handled here, so each notification tap while the
        // activity exists runs its upgrade or bonus; onResume then follows and redraws the badges
        // a bonus sets.
        handleIntent(intent);
    }

    /**
     * Stars recover with time and the dressing screens change the face and wallpaper while another
     * screen is on top, so the whole screen is rebuilt on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onNewIntentが来ていなければ起動時のIntentから読み込む
        if(!newIntentReceived) {
            parseWidgetId(getIntent());
        }

        // 画面更新
        refreshScreen();

        // ウィジェットを更新
        AppWidgetRefresher.updateAll(getApplicationContext());
    }

    /**
     * Viewを初期化します。
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        inflater = LayoutInflater.from(this);

        // Draws the saved wallpaper and colour at creation; refreshScreen redraws the top
        // wallpaper later, but the bottom colour is updated only here and by the settings dialog.
        updateBackgrounds();

        // メニューボタンのイベント
        setupMenuListeners();

        // 情報 / 設定ボタンのイベント
        setupInfoAndSettings();

        // 時計部分のイベント
        setupClockClick();
    }

    /**
     * 背景色を更新します。
     */
    private void updateBackgrounds() {
        // Topエリアの背景
        int stampBg = ClockPrefs.getInstance().getWallpaperIndex();
        // Column 0 of the wallpaper row is the image used for this top background; the saved index
        // must be a valid row of StampData.wallpaperResIds.
        findViewById(R.id.LayoutTop).setBackgroundResource(StampData.wallpaperResIds[stampBg][0]);

        // 背景色
        int bgColor = ClockPrefs.getInstance().getBgColorIndex();
        // The saved colour index selects from bgColorResIds, whose order matches
        // imageMenuButtonIds in the settings dialog, so index i is both colour i and button i.
        findViewById(R.id.LayoutBottom).setBackgroundResource(bgColorResIds[bgColor]);
    }

    /**
     * メニューボタンにイベントを設定します。
     */
    private void setupMenuListeners() {
        // One listener instance serves all six menu areas and dispatches on the id of the clicked
        // view.
        MenuClickListener menuListener = new MenuClickListener();

        findViewById(R.id.LayoutAlarm).setOnClickListener(menuListener);
        findViewById(R.id.LayoutClockKisekae).setOnClickListener(menuListener);
        findViewById(R.id.LayoutWallpaperKisekae).setOnClickListener(menuListener);
        findViewById(R.id.LayoutGame).setOnClickListener(menuListener);
        findViewById(R.id.LayoutGacha).setOnClickListener(menuListener);
        findViewById(R.id.LayoutPinAppWidget).setOnClickListener(menuListener);
    }

    /**
     * メニューボタンを押したときのイベントのOnClickListenerクラスです。
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each branch plays the click sound before acting; an id that matches none of the six
            // does nothing.
            int id = v.getId();
            if(id == R.id.LayoutAlarm) {
                playClickSound();
                openAlarms();
            }
            else if(id == R.id.LayoutClockKisekae) {
                playClickSound();
                openClockKisekae();
            }
            else if(id == R.id.LayoutWallpaperKisekae) {
                playClickSound();
                openWallpaperKisekae();
            }
            else if(id == R.id.LayoutGame) {
                playClickSound();
                openGame();
            }
            else if(id == R.id.LayoutGacha) {
                playClickSound();
                onGachaClicked();
            }
            else if(id == R.id.LayoutPinAppWidget) {
                playClickSound();
                ArtsPinAppWidgetUtils.requestPinAppWidget(MainActivity.this);
            }
        }

    }

    /**
     * Gameを起動します。
     */
    private void openGame() {
        GameLauncher.launch(this);
    }

    /**
     * ガチャボタンを押した際のイベントです。
     */
    private void onGachaClicked() {
        // The tag holds the drawable id last set by showGachaButton, showRewardButton or
        // showRewardDisabledButton, so it records which of the three button states is on screen.
        Object obj = findViewById(R.id.ImageGacha).getTag();
        // With no tag yet the id stays 0, which matches neither reward drawable, so the tap falls
        // through to playGacha.
        int imageId = 0;
        if(obj != null) {
            imageId = (Integer) obj;
        }

        // With the ready reward button the ad is shown, and the stars are refilled only if the
        // user earns the reward; the disabled button, shown while the ad loads, ignores taps.
        if(imageId == R.drawable.btn_reward) {
            // リワードの読み込み済みボタンを表示していた場合
            RewardAdManager.getInstance().showAd(this, new OnUserEarnedRewardListener() {
                // The rewarded flag is read and cleared by showRewardedMessage on the next
                // refreshScreen, and the saved time starts the three-hour wait checked in
                // isFreeGachaAvailable.
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // リワード取得済みにする
                    RewardAdManager.getInstance().markRewarded();

                    // スターを 5 つにする
                    ClockPrefs.getInstance().setStarCount(5);

                    // リワード取得時刻を保存
                    ClockPrefs.getInstance().setLastRewardTime(System.currentTimeMillis());
                }
            });
        }
        else if(imageId != R.drawable.btn_reward_disable) {
            // リワード以外のガチャを遊ぶ場合
            playGacha();
        }
    }

    /**
     * AlarmClockを起動します。
     */
    private void openAlarms() {
        // ACTION_SHOW_ALARMS needs another app to handle it; when startActivity throws, for
        // example because no such app exists, the catch shows a toast instead.
        try {
            Intent alarmIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            startActivity(alarmIntent);
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_alarm_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 時計部分のイベントを設定します。
     */
    private void setupClockClick() {
        // Kept in a field because refreshScreen swaps the clock face inside this layout; a tap
        // anywhere on it opens clock dressing without the click sound that the menu item plays.
        clockLayout = findViewById(R.id.LayoutClock);
        clockLayout.setOnClickListener(new ClockClickListener());
    }

    private class ClockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openClockKisekae();
        }
    }

    /**
     * 時計キセカエ画面を表示します。
     */
    private void openClockKisekae() {
        // Badgeを非表示にする
        View badgeView = findViewById(R.id.ImageBadgeClockKisekae);
        // The badge pref is cleared only when the badge was on screen, and updateBadges redraws
        // the badge from that pref on the next resume.
        if(badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);

            // 非表示にしたのでBadgeのFlagをfalseにする
            ClockPrefs.getInstance().setClockBadge(false);
        }

        // Activityを起動
        Intent i = new Intent(getApplicationContext(), ClockKisekaeActivity.class);
        // Forwards the widget id so the dressing screen knows which widget the choice is for; the
        // value is 0 when the activity was not opened with a widget URI.
        i.putExtra("extra_key_appwidgetid", appWidgetId);
        startActivity(i);
    }

    /**
     * 壁紙キセカエ画面を表示します。
     */
    private void openWallpaperKisekae() {
        // Badgeを非表示にする
        View badgeView = findViewById(R.id.ImageBadgeWallpaperKisekae);
        // Same pattern as openClockKisekae, using the wallpaper badge view and the wallpaper badge
        // pref.
        if(badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);

            // 非表示にしたのでBadgeのFlagをfalseにする
            ClockPrefs.getInstance().setWallpaperBadge(false);
        }

        // Activityを起動
        Intent i = new Intent(getApplicationContext(), WallpaperKisekaeActivity.class);
        i.putExtra("extra_key_appwidgetid", appWidgetId);
        startActivity(i);
    }

    /**
     * ガチャ画面を表示します。
     */
    private void openClockGacha() {
        // Started only from playGacha, after a star has been spent.
        startActivity(new Intent(getApplicationContext(), ClockGachaActivity.class));
    }

    /**
     * 情報ボタンと設定ボタンのイベントを設定します。
     */
    private void setupInfoAndSettings() {
        // Read once when the views are built, so the comic badge is decided at creation and not
        // checked again on resume.
        final Calendar calendar = Calendar.getInstance();

        // 水曜日で今日まだ開いていない場合漫画Badgeを表示
        final ImageView imageBadgeInfo = findViewById(R.id.ImageBadgeInfo);
        imageBadgeInfo.setVisibility(View.GONE);
        // Shown only on a Wednesday and only when the saved day-of-year differs from today's. Once
        // the badge has been opened today, the saved value equals today's day and the badge stays
        // hidden until a later Wednesday.
        if(Calendar.WEDNESDAY == calendar.get(Calendar.DAY_OF_WEEK) && ClockPrefs.getInstance().getComicBadgeDay() != calendar.get(Calendar.DAY_OF_YEAR)) {
            imageBadgeInfo.setVisibility(View.VISIBLE);
        }

        // 情報コンテンツのボタン
        findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                // 情報画面
                Intent i = new Intent(getApplicationContext(), InfoActivity.class);

                // Opening with the badge visible hides it, tells InfoActivity through the extra,
                // and saves today's day-of-year so the check above keeps the badge hidden for the
                // rest of the day.
                if(imageBadgeInfo.getVisibility() == View.VISIBLE) {
                    // Badgeが付いている状態ならFlagをsetする
                    imageBadgeInfo.setVisibility(View.GONE);
                    i.putExtra("extra_comic_badge", true);

                    Calendar now = Calendar.getInstance();

                    // Badgeを開いた日の更新
                    ClockPrefs.getInstance().setComicBadgeDay(now.get(Calendar.DAY_OF_YEAR));
                }
                else {
                    i.putExtra("extra_comic_badge", false);
                }
                startActivity(i);
            }
        });

        // 設定ボタンにイベントを設定
        findViewById(R.id.LayoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                showSettingsDialog();
            }
        });
    }

    /**
     * 設定画面を表示します。
     */
    @SuppressLint("InflateParams")
    private void showSettingsDialog() {
        // 設定画面を表示
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_pref, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(v);

        // 閉じるボタン
        View btnClose = v.findViewById(R.id.ButtonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                dialog.cancel();
            }
        });

        // 背景色のボタン
        final int btnLen = imageMenuButtonIds.length;
        // Holds each colour button so that a click can clear the highlight at the previously saved
        // index; the saved colour index must lie between 0 and 6 to index this array.
        final ImageView[] colorViews = new ImageView[btnLen];
        for(int i = 0; i < btnLen; i++) {
            colorViews[i] = v.findViewById(imageMenuButtonIds[i]);
            // The tag is the button's position, which is also its index into bgColorResIds.
            colorViews[i].setTag(i);
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 前の選択を非選択にする
                    int oldBgColor = ClockPrefs.getInstance().getBgColorIndex();
                    // The old index comes from prefs rather than from the last click, so the
                    // highlight always follows the saved value.
                    colorViews[oldBgColor].setBackgroundColor(Color.TRANSPARENT);

                    // 背景色を更新する
                    int newBgColor = (Integer) v.getTag();
                    ClockPrefs.getInstance().setBgColorIndex(newBgColor);
                    // Applies the colour at once to the bottom layout behind the dialog, in
                    // addition to saving it.
                    findViewById(R.id.LayoutBottom).setBackgroundResource(bgColorResIds[newBgColor]);
                    colorViews[newBgColor].setBackgroundColor(Color.parseColor("#DDDDDD"));

                }
            });
        }
        // 現在選択されているボタンに背景
        colorViews[ClockPrefs.getInstance().getBgColorIndex()].setBackgroundColor(Color.parseColor("#DDDDDD"));

        // SoundのToggleを初期化
        final ToggleButton toggleSound = v.findViewById(R.id.ToggleSound);
        // Each toggle starts from the saved value and writes straight back to prefs on every
        // change; there is no separate save step when the dialog closes.
        toggleSound.setChecked(ClockPrefs.getInstance().isSoundEnabled());
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockPrefs.getInstance().setSoundEnabled(isChecked);
            }
        });

        // VibrationのToggleを初期化
        final ToggleButton toggleVibration = v.findViewById(R.id.ToggleVibration);
        toggleVibration.setChecked(ClockPrefs.getInstance().isVibrationEnabled());
        toggleVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockPrefs.getInstance().setVibrationEnabled(isChecked);
            }
        });

        // Gachaの通知 のToggleを初期化
        final ToggleButton toggleGacha = v.findViewById(R.id.ToggleGachaNotification);

        // 通知Prefsを読み込んでおく
        if(NotificationPermissionHelper.hasNotificationPermission(this) && NotificationPermissionHelper.areNotificationsEnabled(getApplicationContext())){
            // 通知可能時はPrefsの値を有効化
            toggleGacha.setChecked(ClockPrefs.getInstance().isGachaNotificationEnabled());
        } else {
            // 通知不可(アプリ通知OFF, ユーザー承認が得られていない)時
            // 無理なのでChecked=falseにする
            toggleGacha.setChecked(false);
        }

        // When app notifications are off, the user is sent to system settings (code 1); when
        // permission is missing, a permission request is made (code 2). In both cases the toggle
        // is then unchecked, and the pref is written only when both checks pass.
        toggleGacha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The system setting is checked before the permission, so a device lacking both
                // goes down the settings path first.
                if(!NotificationPermissionHelper.areNotificationsEnabled(getApplicationContext())){
                    // Android の通知自体が OFF になっている
                    // 設定画面遷移を表示する
                    NotificationPermissionHelper.requestNotificationSetting(MainActivity.this, 1);

                    // ON のままにならないようにリセット
                    toggleGacha.setChecked(false);
                } else if(!NotificationPermissionHelper.hasNotificationPermission(MainActivity.this)){
                    // パーミッションがまだなければここでパーミッションの許可をとる
                    NotificationPermissionHelper.requestNotificationSetting(MainActivity.this, 2);

                    // ON のままにならないようにリセット
                    toggleGacha.setChecked(false);
                }
                else {
                    // 全部終わっているので、通知の ON/OFF のみを変更する
                    ClockPrefs.getInstance().setGachaNotificationEnabled(isChecked);
                }
            }
        });

        dialog.show();
    }

    /**
     * 初回ガチャのダイアログを表示します。
     */
    @SuppressLint("InflateParams")
    private void showFirstGachaDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gacha_first, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        // Back and outside touches cannot dismiss this dialog, which leaves the close button as
        // the only way out.
        dialog.setCancelable(false);
        dialog.show();
        // The listener is attached after show; it only needs to be in place before the user can
        // tap.
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                playClickSound();
            }
        });
    }

    /**
     * 無効状態のRewardボタンを表示します。
     */
    private void showRewardDisabledButton() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward_disable);
        // The drawable id is also stored as the tag so that onGachaClicked can recognise this
        // waiting state and ignore taps until the ad loads.
        imageGacha.setTag(R.drawable.btn_reward_disable);

        TextView textGacha = findViewById(R.id.TextGacha);
        textGacha.setText(R.string.reward_loaded);
    }

    /**
     * Rewardのボタンを表示します。
     */
    private void showRewardButton() {
        // Unlike the other two states, the label is left as set by showRewardDisabledButton.
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward);
        imageGacha.setTag(R.drawable.btn_reward);
    }

    /**
     * ガチャボタンを表示します。
     */
    private void showGachaButton() {
        final ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_gachya);
        // Plain gacha state; its tag matches neither reward drawable, so a tap runs playGacha.
        imageGacha.setTag(R.drawable.btn_gachya);

        TextView textGacha = findViewById(R.id.TextGacha);
        textGacha.setText(R.string.btn_gacha);
    }

    /**
     * スターが足りない場合のダイアログを表示します。
     */
    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        // Shown by playGacha when the star count is 0 or less; no star is spent and the gacha
        // screen is not opened.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_not_enogh_star, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.show();
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                playClickSound();
            }
        });
    }

    /**
     * ボーナスダイアログを表示します。
     */
    private void showBonusDialog(List<Integer> lastPicks, int bonusType, boolean isSingle) {
        // Read before the view is built because it decides the title, and it is saved through
        // BonusManager after the dialog is shown.
        int bonusDay = ClockPrefs.getInstance().getBonusDayCount();

        View bonusDialogView = null;
        // isSingle picks the layout: four stamp slots for a full bonus and one for a single bonus,
        // so lastPicks must hold at least that many indices.
        if(!isSingle) {
            bonusDialogView = inflater.inflate(R.layout.dialog_4bonus_kisekae, null);

            // Pickされているスタンプを表示する
            if(bonusType == 1) {
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp01)).setImageResource(StampData.clockResIds[lastPicks.get(0)][3]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp02)).setImageResource(StampData.clockResIds[lastPicks.get(1)][3]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp03)).setImageResource(StampData.clockResIds[lastPicks.get(2)][3]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp04)).setImageResource(StampData.clockResIds[lastPicks.get(3)][3]);
            }
            else{
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp01)).setImageResource(StampData.wallpaperResIds[lastPicks.get(0)][2]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp02)).setImageResource(StampData.wallpaperResIds[lastPicks.get(1)][2]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp03)).setImageResource(StampData.wallpaperResIds[lastPicks.get(2)][2]);
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp04)).setImageResource(StampData.wallpaperResIds[lastPicks.get(3)][2]);
            }
        }
        else {
            bonusDialogView = inflater.inflate(R.layout.dialog_1bonus_kisekae, null);

            // Bonus type 1 shows clock images from column 3 of clockResIds, and any other type
            // shows wallpaper images from column 2 of wallpaperResIds, matching the kind of item
            // grantBonus unlocked.
            if(bonusType == 1) {
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp01)).setImageResource(StampData.clockResIds[lastPicks.get(0)][3]);
            }
            else {
                ((ImageView) bonusDialogView.findViewById(R.id.ImageStamp01)).setImageResource(StampData.wallpaperResIds[lastPicks.get(0)][2]);
            }
        }

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(bonusDialogView);

        // ボーナスタイトル
        ((TextView) bonusDialogView.findViewById(R.id.TextBonusTitle)).setText(
                (bonusDay == 1) ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title
        );

        // 閉じるボタン
        bonusDialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // ガチャボタン
        bonusDialogView.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the gacha under the same first-gacha and star rules as the menu button,
                // then closes the dialog.
                playGacha();
                dialog.cancel();
            }
        });

        // これは背景クリックキャンセルをさせない
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 表示したボーナス日数を保存
        BonusManager.saveBonusDay(bonusDay);
    }

    /**
     * 広告などを初期化します。
     */
    private void initServices() {
        // Ads are initialised before the banner asks for one.
        new AdInitializer(this).initialize();
        // The banner draws into the ImageAd and TextAd views, which exist only because initViews
        // ran first.
        new AdBanner().show(
                this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd)
        );

        new StartupChecker().check(this);
    }

    /**
     * IntentからWidgetIdを取得します。
     *
     * @param intent Intent
     */
    private void parseWidgetId(Intent intent) {
        // A null intent, or one without data, resets the id to 0 instead of keeping the previous
        // value.
        if(intent != null) {

            Uri data = intent.getData();
            if(data != null)  {
                // ContentUris.parseId reads the last path segment of the URI as a number, and the
                // long is narrowed to int; for example, a URI ending in /42 gives 42.
                appWidgetId = (int) ContentUris.parseId(data);
                return;
            }
        }
        appWidgetId = 0;
    }

    /**
     * 表示画面を再描画します。
     */
    private void refreshScreen() {
        // The clock type saved for this widget id picks the layout from StampData.clockLayoutIds.
        // Stars are recovered before refreshGachaState runs because the free-gacha test reads the
        // star count that was just updated.
        int clockType = ClockPrefs.getInstance().getClockType(appWidgetId);

        // The old face is removed first so that repeated resumes do not stack faces in the
        // container.
        clockLayout.removeAllViews();
        View v = inflater.inflate(StampData.clockLayoutIds[clockType], null);
        clockLayout.addView(v);

        // TOPの背景を更新
        int stampBg = ClockPrefs.getInstance().getWallpaperIndex();
        // Repeated here, unlike the bottom colour, so a wallpaper picked in the dressing screen
        // shows on return.
        findViewById(R.id.LayoutTop).setBackgroundResource(StampData.wallpaperResIds[stampBg][0]);

        // スター画像の更新
        updateStarRecovery();

        // Badgeを更新する
        updateBadges();

        // ガチャボタンの状態を更新
        refreshGachaState();

        // Rewardメッセージを表示
        showRewardedMessage();
    }

    /**
     * With a free gacha due, the disabled reward button shows while RewardAdManager loads the ad.
     * The callback then swaps in the ready reward button, or the plain gacha button if loading
     * fails.
     */
    private void refreshGachaState() {
        // True only with zero stars and more than three hours since the last reward; otherwise the
        // plain button is shown and no ad is loaded.
        if(isFreeGachaAvailable())
        {
            // 広告の読み込みが終わるまで無効状態のボタンを表示する
            showRewardDisabledButton();

            RewardAdManager.RewardAdCallback callback = new RewardAdManager.RewardAdCallback() {
                @Override
                public void onAdLoadFailed() {
                    // 広告読み込み失敗時の処理
                    showGachaButton(); // ガチャボタンにする
                }
                @Override
                public void onAdLoaded() {
                    // 広告が読み込まれたことを通知
                    showRewardButton();
                }
            };

            RewardAdManager.getInstance().loadAd(this, callback);
        }
        else
        {
            // 無料ガチャがない時
            showGachaButton(); // ガチャボタンにする
        }
    }
    /**
     * The flag set in onGachaClicked is cleared before the dialog is built, so each earned reward
     * shows this message once and a later refresh does not show it again.
     */
    private void showRewardedMessage() {
        if(RewardAdManager.getInstance().isRewarded())
        {
            RewardAdManager.getInstance().clearRewarded();
            final CustomDialog dialog = new CustomDialog(this);
            View mv = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogView(mv);
            TextView msgCtrl = mv.findViewById(R.id.TextMessage);
            msgCtrl.setText(R.string.reward_rewarded_meesage);
            Button nextButton = mv.findViewById(R.id.ButtonPositive);
            nextButton.setText(R.string.reward_dialog_close);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**  スター管理/回復 **/
    /**
     * スターの回復状態を更新します。
     */
    private void updateStarRecovery() {
        // The same now is used for the elapsed time and as the new last update time, so no time
        // between the two readings is lost or counted twice.
        long now = System.currentTimeMillis();
        int starCount = ClockPrefs.getInstance().getStarCount();

        // 1. 現在のスターを回復が必要かチェックする
        // a. スター回復上限の場合、回復の残り時間を0にする
        if(starCount == 5) {
            // At the cap nothing is banked, so time spent full is not turned into stars.
            ClockPrefs.getInstance().setStarRecoveryRemainder(0L);
        }
        else {
            // b. スター回復の計算(最終更新時刻からの差分をMiliSec単位で計算)

            // 最終更新時刻
            long lastUpdateTime = ClockPrefs.getInstance().getLastStarUpdateTime();
            // 残り経過時間と最終更新時刻からの差分を加算
            long newLeft = ClockPrefs.getInstance().getStarRecoveryRemainder() + Math.abs(now-lastUpdateTime);

            // 5分ごとに1つ回復
            starCount += (int)(newLeft / (5*60*1000));
            // Worked case: 2 stars, 120000 ms banked and 540000 ms since the last update give
            // newLeft 660000. That adds 2 stars for a total of 4, and 60000 ms stays banked toward
            // the next star. Math.abs makes a clock set backwards count as elapsed time.
            if(starCount >= 5) {
                // 5回復したら切り捨て時間も0にリセット
                ClockPrefs.getInstance().setStarRecoveryRemainder(0L);

                // Caps the count at five after a long absence; the leftover time is dropped.
                starCount = 5;
            }
            else {
                // 5分に満たない経過時間を保存
                ClockPrefs.getInstance().setStarRecoveryRemainder(newLeft % (5 * 60 * 1000));
            }
            ClockPrefs.getInstance().setStarCount(starCount);
        }

        // 2. 最終更新時刻の記録
        ClockPrefs.getInstance().setLastStarUpdateTime(now);

        // 3. 画面反映
        updateStars(starCount);
    }

    /**
     * スターの個数を反映します。
     *
     * @param starCount スターの個数
     */
    private void updateStars(int starCount) {
        final ImageView star1 = findViewById(R.id.ImageStar1);
        final ImageView star2 = findViewById(R.id.ImageStar2);
        final ImageView star3 = findViewById(R.id.ImageStar3);
        final ImageView star4 = findViewById(R.id.ImageStar4);
        final ImageView star5 = findViewById(R.id.ImageStar5);

        // Cases 0 to 4 set stars one to four and break, so the fifth is hidden after the switch.
        // The default case returns early: it shows all five for counts of 5 or more and leaves the
        // views unchanged for negative counts.
        switch(starCount) {
            case 0:
                star1.setVisibility(View.GONE);
                star2.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            case 1:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            case 2:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            case 3:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.GONE);
                break;
            case 4:
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.VISIBLE);
                break;
            default:
                if(starCount >= 5) {
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);
                }
                return;
        }

        // 0~4の場合は5つ目を非表示にする
        star5.setVisibility(View.GONE);
    }

    /**
     * Mirrors both badge prefs onto their views on every refresh, so badges set by grantBonus
     * appear and badges cleared in openClockKisekae or openWallpaperKisekae stay hidden.
     */
    private void updateBadges() {
        if(ClockPrefs.getInstance().hasClockBadge()) {
            // 時計のボーナスがある場合
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.GONE);
        }

        if(ClockPrefs.getInstance().hasWallpaperBadge()) {
            // 壁紙のボーナスがある場合
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.GONE);
        }
    }

    /**
     * ガチャを実行します。
     */
    private void playGacha() {

        /* 初回 */
        // 1-1. 初回フラグがあるかチェックし、あった場合のみ処理を行う
        if(ClockPrefs.getInstance().isFirstGacha()) {
            // 1-2. 初回フラグを落とす
            ClockPrefs.getInstance().setFirstGacha(false);

            // 1-3. 初回ガチャのダイアログを表示する
            showFirstGachaDialog();
        }

        /* 2回目以降はガチャスター消費 */
        else {
            int starCount = ClockPrefs.getInstance().getStarCount();
            // A count of 0 or less shows the not-enough-stars dialog and spends nothing.
            if(starCount <= 0) {
                // スターが足りていない場合
                showNotEnoughStarDialog();
            }
            else {
                // スター消費してガチャ実行(満タンからは今から回復を数える)
                if(starCount == 5) {
                    // While full, updateStarRecovery banks no time, but the stored update time
                    // dates from the last resume; resetting it here keeps that idle time from
                    // counting toward the first recovered star.
                    ClockPrefs.getInstance().setLastStarUpdateTime(System.currentTimeMillis());
                }
                starCount--;
                ClockPrefs.getInstance().setStarCount(starCount);
                // Redrawn at once so the spent star disappears before the gacha screen covers this
                // one.
                updateStars(starCount);
                openClockGacha();
            }
        }
    }

    /**
     * ボーナスを付与する処理です。
     * @param bonusType 1 ≡ 時計, それ以外 ≡ 壁紙
     * @param isSingle 1つだけ付与する場合true
     */
    private void grantBonus(int bonusType, boolean isSingle) {
        // The picks saved by BonusManager are the item indices this bonus unlocks; both paths
        // return without unlocking anything or showing a dialog unless the list exists and holds
        // exactly four.
        List<Integer> lastPicks = BonusManager.getLastPicks();

        if(isSingle) {
            if(lastPicks == null) {
                // キックされる想定のない状態
                return;
            }

            if(lastPicks.size() != 4) {
                // キックされる想定のない状態
                return;
            }

            // A single bonus unlocks only the first pick, yet the list must still hold all four.
            int firstPick = lastPicks.get(0);
            if(bonusType == 1) {
                StampData.getInstance().setClockUnlocked(firstPick, true);
                StampData.getInstance().setClockNew(firstPick, true);
                // Setting the badge pref is enough, because updateBadges shows the badge on the
                // resume that follows.
                ClockPrefs.getInstance().setClockBadge(true);
            }
            else {
                StampData.getInstance().setWallpaperUnlocked(firstPick, true);
                StampData.getInstance().setWallpaperNew(firstPick, true);
                ClockPrefs.getInstance().setWallpaperBadge(true);
            }
        }
        else {
            if(lastPicks == null) {
                // キックされる想定のない状態
                return;
            }

            if(lastPicks.size() != 4) {
                // キックされる想定のない状態
                return;
            }

            // Each of the four picks is unlocked and marked new; for example, picks [3, 7, 1, 9]
            // with type 1 unlock clocks 3, 7, 1 and 9.
            if(bonusType == 1) {
                for(int i=0; i < 4; i++) {
                    int idx = lastPicks.get(i);
                    StampData.getInstance().setClockUnlocked(idx, true);
                    StampData.getInstance().setClockNew(idx, true);
                }

                // 時計のBadge
                ClockPrefs.getInstance().setClockBadge(true);
            }
            else {
                for(int i=0; i < 4; i++) {
                    int idx = lastPicks.get(i);
                    StampData.getInstance().setWallpaperUnlocked(idx, true);
                    StampData.getInstance().setWallpaperNew(idx, true);
                }

                // 壁紙のBadge
                ClockPrefs.getInstance().setWallpaperBadge(true);
            }
        }

        // Reached only after the unlocks, so the dialog shows items the user already owns.
        showBonusDialog(lastPicks, bonusType, isSingle);
    }

    /**
     * Worked case: with 0 stars and the last reward 3 hours 1 minute ago, the difference is
     * 10860000 ms, which is above 10800000, so the reward ad is offered. With any other star count
     * the method returns false at once.
     */
    private boolean isFreeGachaAvailable() {
        boolean ret = false;
        int starCount = ClockPrefs.getInstance().getStarCount();
        if(starCount == 0) {
            long now = System.currentTimeMillis();
            long lastTime = ClockPrefs.getInstance().getLastRewardTime();
            if(Math.abs(now - lastTime) > (3 * 60 * 60 * 1000)) {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * Acts on only two actions; a null intent or any other action does nothing. Missing bonus
     * extras default to type 1 (clock) and a single item.
     */
    private void handleIntent(Intent intent) {
        // TOP画面に望むIntentがあるか確認する
        if(intent != null) {
            String action = intent.getAction();
            if("action_upgrade_notify".equals(action)) {
                // アップグレードの実施
                EventTracker.getInstance().logEvent("from_launch", "upgrade_notification");
                UpgradeNotifier.startUpgrade(this);
            }
            else if("action_local_push_bouns".equals(action)) {
                // ログインボーナスの付与
                grantBonus(intent.getIntExtra("extra_key_bonus_type", 1), intent.getBooleanExtra("extra_key_is_single", true));
            }
        }
    }

}
