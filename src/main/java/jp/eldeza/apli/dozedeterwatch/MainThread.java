/*
 * Draws a clock screen on a SurfaceView from its own loop and runs a drowsiness alarm around it.
 * After a random delay of 15 to 29 minutes, a timer flashes the screen yellow and black every 500
 * ms and plays a sound on each yellow phase. After 120 ticks the activity switches to an
 * arithmetic keypad that must be answered correctly to stop the alarm. The drawing loop, the timer
 * thread and UI callbacks share plain fields (blinkingFlg, blinkFlg, soundFlg, mp), and only the
 * player release is guarded by the holder lock. The volume position, the vibration switch and
 * wakeUpflg persist in preferences, and wakeUpflg makes dspTopLayout reopen the keypad.
 */
package jp.eldeza.apli.dozedeterwatch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainThread extends Thread {
	// ラベルから参照するための定数
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	// アクティビティ
	private Activity context = null;

	// サーフェイスホルダー
	private SurfaceHolder holder = null;

	// スクリーンサイズ
	private int SCREEN_WIDTH = 0;
	/**
	 * Read once from the default display; the background fill covers this full area each frame.
	 */
	private int SCREEN_HEIGHT = 0;
	/**
	 * Horizontal centre used to place the date, the time, the vibration box and the volume
	 * triangle, and for the matching touch hit boxes.
	 */
	private int CENTER_X = 0;

	// メインループフラグ
	private volatile boolean loopFlg = true;
	
	//時間
	private Calendar nowCal = null;

	//表示画面フラグ
	public static final int SCRN_MAIN = 0;
	public static final int SCRN_SET = 1;
	/**
	 * Set to SCRN_SET while the keypad is shown; onTouchEvent acts only in SCRN_MAIN.
	 */
	private int scrn = SCRN_MAIN;

	/**
	 * vol is the music stream level; volPos is the slider offset in pixels, from 0 to 200,
	 * measured from CENTER_X - 100; volMax is the stream maximum.
	 */
	private float vol = 0;
	private float volPos = 100;
	private float volMax = 0;

	private AudioManager am = null;
	/**
	 * Vertical centre of the volume triangle, shared by drawing and touch hit testing.
	 */
	private int volumePosY = 0;
	/**
	 * Music volume captured in onResume and put back in onPause.
	 */
	private int ringVolume = 0;
	
	//振動フラグ
	boolean vibFlg = false;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	
	
	//ペイント
	private Paint pBLACK = null;
	private Paint pWHITE = null;
	private Paint pWHITE2 = null;
	private Paint pWHITE3 = null;
	private Paint pWHITE4 = null;
	private Paint pYELLOW = null;
	private Paint pRED = null;
	/**
	 * blinkingFlg stays true from the first timer tick until a touch or a correct answer; blinkFlg
	 * flips on each tick and picks the yellow or black phase.
	 */
	private boolean blinkingFlg = false;
	private boolean blinkFlg = false;
	private Timer timerBlink = null;
	private TimerTask taskBlink = null;
	/**
	 * Timer ticks since the last setBlinkStartTime; 120 ends the flashing.
	 */
	private int limitCnt = 0; 
	
	private TextView quest = null;
	private TextView anser = null;
	
	/**
	 * ansNum is the typed answer; setNum numbers the digit buttons 1 to 9 as they are created.
	 */
	private int ansNum = 0;
	private int setNum = 0;
	
	//掛け算種類
	private int type = 0;
	/**
	 * Operands of the question, each from 1 to 8; ansRgt holds the answer that the submit button
	 * compares against.
	 */
	private int operandA = 0;
	private int operandB = 0;
	private int operandC = 0;
	private int operandD = 0;
	private int ansRgt = 0;
	private TableLayout setLayout = null;
	/**
	 * The top view, kept so a correct answer can return to it.
	 */
	private View viewTop = null;
	/**
	 * Service started when the alarm escalates and stopped on a correct answer; while it is null,
	 * both calls are skipped.
	 */
	private IMainService ims = null;
	
	/**
	 * Set on a black phase so the next yellow phase creates and starts one new player, then
	 * cleared so that phase plays only once.
	 */
	private boolean soundFlg = false;
	private MediaPlayer mp = new MediaPlayer();
	
	/**
	 * コンストラクタ
	 * 
	 * @param holder
	 * @param context
	 * @param toastHandler
	 * @param questHandler
	 */
	public MainThread(SurfaceHolder holder, Activity context, Handler toastHandler,
			Handler questHandler) {
		this.holder = holder;
		this.context = context;
		// Both run UI work off this thread.
		this.toastHandler = toastHandler;
		this.questHandler = questHandler;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		SCREEN_WIDTH = disp.getWidth();
		SCREEN_HEIGHT = disp.getHeight();
		CENTER_X = (SCREEN_WIDTH / 2);
		
		// Volume triangle centre y; the touch box spans 30 px above and below it.
		volumePosY = 340;
		
		preferences = context.getApplicationContext().getSharedPreferences(
				"dozedeterwatch", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		volPos = preferences.getFloat("volPos", 100);
		// Converts the saved position to a stream level: volMax 15 and volPos 100 give 7.5, cast
		// to 7.
		vol = volMax * volPos / 200;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vol, 0);
		
		vibFlg = preferences.getBoolean("vibFlg", false);
		
		nowCal = Calendar.getInstance();
	}

	// スレッド処理
	@Override
	public void run() {

		// 初期化
		init();

		// lockCanvas reassigns this on every pass, so the finally block unlocks only a canvas that
		// was actually locked.
		Canvas canvas = null;

		while (loopFlg) {

			try {
				// キャンバスのロック
				canvas = holder.lockCanvas();
				// While the surface is not ready, lockCanvas returns null and the loop retries at
				// once through the finally block.
				if (canvas == null) {
					continue;
				}
				// The touch handler's player release and setThreadLoop take the same lock, so they
				// never fall in the middle of a frame.
				synchronized (holder) {
					// メイン処理
					mainProc(canvas);
				}
			} catch (Exception e) {
				// A failed frame is printed and the loop goes on with the next one.
				e.printStackTrace();
			} finally {
				// キャンバスのロック解除
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	// 初期化
	public void init() {
		
	}

	// スレッドのオン/オフ
	public void setThreadLoop(boolean loopFlg) {
		// The flag changes only between frames; the loop ends after the current frame completes.
		synchronized (holder) {
			this.loopFlg = loopFlg;
		}
	}

	private String tstMsg = null;
	private int toastTime = 0;
	LinearLayout topLayout = null;
	Handler toastHandler;
	Handler questHandler;
	
	// Toast表示
	private void showToastMessage(String msg, int time) {
		// The posted Runnable reads these fields when it runs, so it shows whatever the most
		// recent call stored.
		tstMsg = msg;
		toastTime = time;
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, tstMsg, toastTime).show();
			}
		});
	}

	// 計算問題表示
	private void showQuest() {
		// Swaps the activity content to the keypad on the handler's thread, and only if the keypad
		// has been built.
		questHandler.post(new Runnable() {
			@Override
			public void run() {
				if (setLayout != null) {
					context.setContentView(setLayout);
				}
			}
		});
	}

	// タッチ処理
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int act = event.getAction();
			float vpos = 200;
			float px = 0;

			// Only a press on the main screen counts; the keypad screen ignores surface touches.
			if (act == MotionEvent.ACTION_DOWN && scrn == SCRN_MAIN) {
				// スクリーンをタッチした場合
				if (blinkingFlg) {
					blinkingFlg = false;
					blinkFlg = false;
					soundFlg = false;
					// Under the frame lock, so the drawing thread is not using the player meanwhile.
					synchronized (holder) {
						if(mp!=null){
							mp.reset();
							mp.release();
							mp = null;
						}
					}
					setBlinkStartTime();
				} else if (event.getX() >= ((CENTER_X) - 120)
						&& event.getX() <= ((CENTER_X) + 120)
						&& event.getY() >= (volumePosY - 30)
						&& event.getY() <= (volumePosY + 30)) {
					// 音量タッチ処理
					if (event.getX() > ((CENTER_X) + (vpos / 2))) {
						px = ((CENTER_X) + (vpos / 2)) - (CENTER_X - (vpos / 2));
					} else if (event.getX() < ((CENTER_X) - (vpos / 2))) {
						px = ((CENTER_X - (vpos / 2)))
								- ((CENTER_X) - (vpos / 2));
					} else {
						px = event.getX() - (CENTER_X - (vpos / 2));
					}

					// Guards the slider range before saving and applying it; volPos 150 gives
					// volMax × 0.75.
					if (vpos >= px && px >= 0) {
						// タッチした座標からボリューム設定
						volPos = px;

						editor.putFloat("volPos", volPos);
						editor.commit();

						vol = volMax * volPos / 200;
						//ユーザ音量設定
						am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vol,
								0);
					}

				} else if (event.getX() >= (CENTER_X) - (pWHITE.getTextSize() * 6 / 4)
						&& event.getX() <= (CENTER_X)
								+ (pWHITE.getTextSize() * 6 / 4)
						&& event.getY() >= 240
						&& event.getY() <= 280) {
					vibFlg = !vibFlg;
					editor.putBoolean("vibFlg", vibFlg);
					editor.commit();
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	// メイン処理
	private void mainProc(Canvas canvas) throws Exception {
		
		// Paints are rebuilt every frame; pWHITE's size 40 also sizes the vibration hit box in
		// onTouchEvent.
		pBLACK = new Paint();
		pBLACK.setColor(Color.BLACK);

		pWHITE = new Paint();
		pWHITE.setColor(Color.WHITE);
		pWHITE.setTextSize(40);

		pWHITE2 = new Paint();
		pWHITE2.setColor(Color.WHITE);
		pWHITE2.setTextSize(60);

		pWHITE3 = new Paint();
		pWHITE3.setColor(Color.WHITE);
		pWHITE3.setTextSize(36);

		pWHITE4 = new Paint();
		pWHITE4.setColor(Color.WHITE);
		pWHITE4.setStrokeWidth((float) 2.0);
		pWHITE4.setStyle(Style.STROKE);

		pYELLOW = new Paint();
		pYELLOW.setColor(Color.YELLOW);
		pYELLOW.setTextSize(80);
		
		pRED = new Paint();
		pRED.setColor(Color.RED);
		pRED.setTextSize(40);
		
		// Sound starts only on a yellow phase that follows a black one, so the first yellow tick
		// after start or a touch is silent.
		if (blinkingFlg) {
			if (blinkFlg) {
				canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pYELLOW);
				if(soundFlg){
					mp = MediaPlayer.create(
							context.getApplicationContext(),
							R.raw.sound2);
					mp.start();
					soundFlg = false;
				}
			} else {
				soundFlg = true;
				//SEストップ
				if(mp!=null){
					mp.release();
					mp = null;
				}
				canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);
			}
		} else {
			canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);
		}

		// Refreshed once per frame; every date and time getter reads this snapshot.
		nowCal = Calendar.getInstance();
		// Month and day are padded with a space and hour, minute and second with a zero: 3 becomes
		// " 3" and 7 becomes "07".
		String month = "" + getMonth();
		if (month.length() == 1) {
			month = " " + month;
		}
		String day = "" + getDay();
		if (day.length() == 1) {
			day = " " + day;
		}
		String hour = "" + getHour();
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		String minute = "" + getMinute();
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		String second = "" + getSecond();
		if (second.length() == 1) {
			second = "0" + second;
		}
		
		String date = getYear() + "/" + month + "/" + day + "  ("
				+ getYoubi() + ")";
		
		// Centring assumes a text width of length × size / 2: "12 : 05" at size 60 shifts left by
		// 7 × 60 / 4 = 105 px.
		canvas.drawText(date, CENTER_X - ((date.length() * pWHITE.getTextSize()) / 4), 80, pWHITE);

		String time = hour + " : " + minute;
		canvas.drawText(time, CENTER_X - ((time.length() * pWHITE2.getTextSize()) / 4), 150, pWHITE2);
		// Seconds go in the smaller paint just past that estimated right edge, plus 5 px.
		canvas.drawText("" + second, CENTER_X + ((time.length() * pWHITE2.getTextSize()) / 4) + 5, 150, pWHITE3);
		
		// The vibration switch and the volume slider are hidden while the screen flashes.
		if(!blinkingFlg){
			
			String vib = null;
			if(vibFlg){
				canvas.drawRect((CENTER_X) - (pWHITE.getTextSize() * 6 / 4), 240, (CENTER_X)
						+ (pWHITE.getTextSize() * 6 / 4), 280, pYELLOW);
				vib = "振動ＯＮ";
				canvas.drawText(vib, CENTER_X - (pRED.getTextSize() * vib.length() / 2), 225, pRED);
			}else{
				canvas.drawRect((CENTER_X) - (pWHITE.getTextSize() * 6 / 4), 240, (CENTER_X)
						+ (pWHITE.getTextSize() * 6 / 4), 280, pWHITE);
				vib = "振動ＯＦＦ";
				canvas.drawText(vib, CENTER_X - (pWHITE.getTextSize() * vib.length() / 2), 225, pWHITE);
			}
			String vi = "振動";
			// The label is drawn in black over the filled box, using pBLACK's default text size.
			canvas.drawText(vi, CENTER_X - (pBLACK.getTextSize() * vi.length() / 2), 265, pBLACK);
			// The half-height grows by 0.15 px per slider pixel, so volPos 200 reaches ±30,
			// matching the outline.
			float adjust = (float) 3 / 20;
			
			Path volumePath = new Path();
			volumePath.moveTo((CENTER_X - 100), volumePosY);
			volumePath.lineTo((CENTER_X - 100) + volPos, volumePosY - (adjust * volPos));
			volumePath.lineTo((CENTER_X - 100) + volPos, volumePosY + (adjust * volPos));
			volumePath.lineTo((CENTER_X - 100), volumePosY);
			canvas.drawPath(volumePath, pYELLOW);
			
			Path outlinePath = new Path();
			outlinePath.moveTo((CENTER_X - 100), volumePosY);
			outlinePath.lineTo((CENTER_X + 100), (volumePosY - 30));
			outlinePath.lineTo((CENTER_X + 100), (volumePosY + 30));
			outlinePath.lineTo((CENTER_X - 100), volumePosY);
			canvas.drawPath(outlinePath, pWHITE4);
					
		}

	}

	/**
	 * 状態復元関数
	 */
	public void onResume() {
		// Pairs with onPause, which restores this level so that the app's own volume setting
		// applies only while it is shown.
		ringVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 状態保存関数
	 */
	public void onPause() {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume, 0);
		// No alarm fires while paused; only setBlinkStartTime schedules it again.
		if(timerBlink != null){
			timerBlink.cancel();
			timerBlink = null;
		}
		
		if(mp!=null){
			mp.reset();
			mp.release();
			mp = null;
		}
	}

	// 起床判定表示
	private void dspSet() {
		// Resetting setNum lets the digit buttons take 1 to 9 again in creation order.
		setNum = 0;
		ansNum = 0;
		
		scrn = SCRN_SET;
		setLayout = new TableLayout(context);
		setLayout.setBackgroundColor(Color.WHITE);
		setLayout.setGravity(Gravity.CENTER);
		quest = new TextView(context);
		quest.setText("問題 ： ");
		quest.setGravity(Gravity.CENTER);
		quest.setSingleLine();
		quest.setBackgroundColor(Color.WHITE);
		quest.setTextColor(Color.BLACK);
		quest.setTextSize(20);
		setLayout.addView(quest);
		
		TextView quest2 = new TextView(context);
		quest2.setText("");
		quest2.setSingleLine();
		setLayout.addView(quest2);
		
		quest2 = new TextView(context);
		quest2.setText("答 ： " + ansNum);
		quest2.setGravity(Gravity.CENTER);
		quest2.setSingleLine();
		quest2.setBackgroundColor(Color.GREEN);
		quest2.setTextColor(Color.BLACK);
		quest2.setTextSize(20);
		setLayout.addView(quest2);
		// Every keypad listener writes its result into this answer row.
		anser = quest2;
		
		// Must come after quest exists, since selShiki writes the question text into it.
		makeQuest();
		
		TextView quest3 = new TextView(context);
		quest3.setText("");
		quest3.setSingleLine();
		setLayout.addView(quest3);
		
		TextView quest4 = new TextView(context);
		quest4.setText("");
		quest4.setSingleLine();
		setLayout.addView(quest4);
		
		String[][] tables = { { " １ ", " ２ ", " ３ ", "－" },
				{ " ４ ", " ５ ", " ６ ", "クリア" }, { " ７ ", " ８ ", " ９ ", "→" },
				{ " ０ ", " 決定 " } };

		for (int i = 0; i < 3; i++) {
			TableRow tablerow = new TableRow(context);
			tablerow.setLayoutParams(new TableRow.LayoutParams(FP, WC));
			tablerow.setGravity(Gravity.CENTER);
			setLayout.addView(tablerow);
			for (int j = 0; j < 4; j++) {
				Button button = new Button(context);
				button.setText(tables[i][j]);
				// The fourth column holds the sign flip in row 0, clear in row 1 and backspace in
				// row 2.
				if (j == 3) {
					switch (i) {
					case 0:
						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								//－　正負の変更
								ansNum = ansNum * -1;
								anser.setText("答 ： " + ansNum);
							}
						});
						break;
					case 1:
						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								//クリア
								ansNum = 0;
								anser.setText("答 ： " + ansNum);
							}
						});
						break;
					case 2:
						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								//戻る　一文字削除
								String strNum = "" + ansNum;
								String backNum = "0";
								if (strNum.length() == 1) {
									backNum = "0";
								} else {
									backNum = strNum.substring(0,
											strNum.length() - 1);
								}
								// 負の一桁から削除した場合は符号だけが残る
								if (backNum.equals("-")) {
									backNum = "0";
								}
								ansNum = Integer.parseInt(backNum);
								anser.setText("答 ： " + ansNum);
							}
						});
						break;

					default:
						break;
					}
				} else {
					// Incremented before the listener is built, so its field captures 1, 2, 3 in
					// row 0, then 4 to 6 and 7 to 9.
					setNum++;
					button.setOnClickListener(new OnClickListener() {
						String strNum = "" + setNum;

						public void onClick(View v) {
							// 数値の変更
							String backNum = "" + ansNum;
							backNum = backNum + strNum;
							// Caps the text at six characters, sign included, which keeps parseInt
							// within int: 0 then 5 gives "05", which parses to 5.
							if (backNum.length() > 6)
								return;
							ansNum = Integer.parseInt(backNum);
							anser.setText("答 ： " + ansNum);

						}
					});
				}
				tablerow.addView(button);
			}
		}

		TableRow tablerow = new TableRow(context);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(FP, WC);
		Button button = new Button(context);
		button.setText(tables[3][0]);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//０　数値の変更
				String backNum = "" + ansNum;
				backNum = backNum + "0";
				if (backNum.length() > 6)
					return;
				ansNum = Integer.parseInt(backNum);
				anser.setText("答 ： " + ansNum);

			}
		});
		tablerow.addView(button, lp);

		tablerow.setGravity(Gravity.CENTER);

		TableRow.LayoutParams lp1 = new TableRow.LayoutParams(FP, WC);
		// Spans three columns so the submit button fills the row beside 0.
		lp1.span = 3;
		button = new Button(context);
		button.setText(tables[3][1]);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A correct answer clears wakeUpflg so a restart does not reopen the keypad, stops
				// the service, and returns to the top view, which also schedules the next alarm.
				if (ansRgt != ansNum) {
					showToastMessage("答えが違います", Toast.LENGTH_SHORT);
				} else {
					editor.putBoolean("wakeUpflg", false);
					editor.commit();
					blinkingFlg = false;
					
					if(ims!=null){
						try {
							ims.stop();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					dspTopLayout(viewTop);
				}
			}
		});
		tablerow.addView(button, lp1);
		setLayout.addView(tablerow);

		showQuest();
	}

	/**
	 * トップ画面表示
	 * @param v
	 */
	public void dspTopLayout(View v) {
		// A null v keeps the earlier viewTop; topLayout is built and given v only on the first
		// call.
		scrn = SCRN_MAIN;
		if(v!=null){
			viewTop = v;
		}
		// A persisted wakeUpflg means an alarm escalated without a correct answer, so the keypad
		// is shown again.
		if (preferences.getBoolean("wakeUpflg", false)) {
			dspSet();
		} else {
			if(topLayout == null){
				topLayout = new LinearLayout(context);
				topLayout.setOrientation(LinearLayout.VERTICAL);
				topLayout.addView(v);
			}
			
			context.setContentView(topLayout);

			setBlinkStartTime();
		}
	}

	/**
	 * 年取得
	 * 
	 * @return　年
	 */
	public int getYear() {
		return nowCal.get(Calendar.YEAR);
	}

	/**
	 * 月取得
	 * 
	 * @return　月
	 */
	public int getMonth() {
		// カレンダー表示、月は０から始まるため+1
		return nowCal.get(Calendar.MONTH) + 1;
	}

	/**
	 * 日取得
	 * 
	 * @return　日
	 */
	public int getDay() {
		return nowCal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 曜日取得
	 * 
	 * @return　一文字曜日
	 */
	public String getYoubi() {
		return getYoubiString(nowCal.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * 曜日一文字変換
	 * @param y
	 * @return	一文字曜日
	 */
	public String getYoubiString(int y) {
		// Maps Calendar.DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) to one character; any other
		// value returns null.
		String ret = null;
		switch (y) {
			case 1:ret = "日";break;
			case 2:ret = "月";break;
			case 3:ret = "火";break;
			case 4:ret = "水";break;
			case 5:ret = "木";break;
			case 6:ret = "金";break;
			case 7:ret = "土";break;
		}
	
		return ret; 
	}
	
	/**
	 * 時取得（24時間表示）
	 */
	public int getHour() {
		return nowCal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 分取得
	 */
	public int getMinute() {
		return nowCal.get(Calendar.MINUTE);
	}

	/**
	 * 秒取得
	 */
	public int getSecond() {
		return nowCal.get(Calendar.SECOND);
	}
	
	/**
	 * 点滅開始時間設定
	 */
	public void setBlinkStartTime(){
		// The delay is 15 to 29 minutes: minute 4 gives 19 × 60000 = 1,140,000 ms before the first
		// tick.
		Random r = new Random();
		final int minute = r.nextInt(15);
		limitCnt = 0;
		
		// Cancelling the previous timer leaves only one alarm schedule active.
		if(timerBlink!=null){
			timerBlink.cancel();
			timerBlink = null;
		}
		
		final Timer timer = new Timer();
		timerBlink = timer;
		taskBlink = new TimerTask() {
			@Override
			public void run() {
				blinkingFlg = true;
				blinkFlg = !blinkFlg;
				limitCnt++;
				
				//120回（約60秒）点滅したら起床判定へ
				if(limitCnt >= 120){
					// Its own timer: onPause or a touch may have cleared or replaced the field by now.
					timer.cancel();
					if(timerBlink == timer){
						timerBlink = null;
					}
					
					// After the keypad is up, wakeUpflg is saved and the service started with the
					// current vibration setting.
					dspSet();
					
					editor.putBoolean("wakeUpflg", true);
					editor.commit();
					
					if(ims!=null){
						try {
							ims.start(vibFlg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// After the delay, ticks every 500 ms until the 120th tick cancels the timer.
		timerBlink.schedule(taskBlink, (minute + 15) * 60000, 500);
	}

	/**
	 * 計算問題作成
	 */
	public void makeQuest() {
		Random r = new Random();

		// type picks one of six formulas from 0 to 5; each operand is nextInt(8) + 1, giving 1 to
		// 8.
		type = r.nextInt(6);
		operandA = r.nextInt(8) + 1;
		operandB = r.nextInt(8) + 1;
		operandC = r.nextInt(8) + 1;
		operandD = r.nextInt(8) + 1;
		selShiki();
	}

	/**
	 * 表示式選択
	 */
	public void selShiki() {
		// Java precedence evaluates multiplication first, as the text shows. Answers range from
		// -62 in case 2 (1 − 8 × 8 + 1) to 71 in case 0 (8 × 8 + 8 − 1), so the sign key is
		// needed. Example: case 0 with 3, 4, 5, 2 gives 15.
		switch (type) {
		case 0:
			quest.setText("問題 ： " + operandA + " × " + operandB
					+ " ＋ " + operandC + " － " + operandD);
			ansRgt = operandA * operandB + operandC - operandD;
			break;
		case 1:
			quest.setText("問題 ： " + operandA + " － " + operandB
					+ " ＋ " + operandC + " × " + operandD);
			ansRgt = operandA - operandB + operandC * operandD;
			break;
		case 2:
			quest.setText("問題 ： " + operandA + " － " + operandB
					+ " × " + operandC + " ＋ " + operandD);
			ansRgt = operandA - operandB * operandC + operandD;
			break;
		case 3:
			quest.setText("問題 ： " + operandA + " ＋ " + operandB
					+ " × " + operandC + " － " + operandD);
			ansRgt = operandA + operandB * operandC - operandD;
			break;
		case 4:
			quest.setText("問題 ： " + operandA + " ＋ " + operandB
					+ " － " + operandC + " × " + operandD);
			ansRgt = operandA + operandB - operandC * operandD;
			break;
		case 5:
			quest.setText("問題 ： " + operandA + " × " + operandB
					+ " － " + operandC + " ＋ " + operandD);
			ansRgt = operandA * operandB - operandC + operandD;
			break;

		default:
			break;
		}

	}

	/**
	 * Passing null makes the alarm skip its service calls.
	 */
	public void accessService(IMainService s) {
		ims = s;
	}
	
	public void exit(){
		
	}
}
