/*
 * Hosts a native game on an OpenGL surface. Frames, surface size, touches and keys go to native
 * methods, and nativeMessage turns integer command codes into sound, vibration, SQLite saves and
 * loads, network threads, and messages for the main and purchase handlers. The render mode is
 * when-dirty, so frames are drawn only when GameThread calls requestRender, at an interval set by
 * m_nOption[2]. m_nOption is shared by volume control, frame pacing and the option table. The
 * download thread reports success or failure back through netStateChange.
 */
package kr.co.torlenia.ftycoon;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdSize;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.co.torlenia.util.DLog;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer
{

	boolean nSoundIsPlaying;
	/**
	 * Index of the effect currently loaded in mpEFF, or -1 when none; a repeated index reuses that
	 * player instead of creating a new one.
	 */
	int nPlaySound = -1;
	private MediaPlayer mpBGM;
	private MediaPlayer mpEFF;
	
	private long mCurrentTime; 
	private long mLastTime; 
	public boolean isRun;
	public boolean isWait;
	
	/**
	 * Set to true once a player is released, so isPlaying is not queried on a released player; set
	 * back to false whenever it starts again.
	 */
	private boolean isReleaseBGM = false;
	private boolean isReleaseEFF = false;
	public static final String DB_NAME = "ftycoon.db";
	/**
	 * Table index used across the DB methods: 0 and 1 load into 2048 ints, 2 into 37, and 3 into
	 * the three option values.
	 */
	public final String[] TABLE_NAME = {"savedata0","savedata1","saveroot","saveoption", };

	public static final int DB_VERSION = 1;
	public static final String DBDATA = "Data";
	public static final String HOSTIP = "203.0.113.10";
	public static final int HOSTPORT = 61000;

	public static final int[] m_nCItemPrice = {2000,2000,2000,2000,2000,2000,2000,2000,3000,4000,3000,1000,4000,6000,7000,7800,1000,5000,6000,1000,5000,6000,1000,5000,6000,1000,2000,4000,1000 };

	/**
	 * Entries 0 to 15 are looked up directly by nativeMessage case 10; the last two are reached by
	 * case 11 as 16 plus its argument.
	 */
	public static final int[] res_ids = {
		R.string.achievement0
		, R.string.achievement1
		, R.string.achievement2
		, R.string.achievement3
		, R.string.achievement4
		, R.string.achievement5
		, R.string.achievement6
		, R.string.achievement7
		, R.string.achievement8
		, R.string.achievement9
		, R.string.achievement10
		, R.string.achievement11
		, R.string.achievement12
		, R.string.achievement13
		, R.string.achievement14
		, R.string.achievement15
		,R.string.leaderboard0		// Leaderboard
		,R.string.leaderboard1		
	};
	
	DBDataHelper dbHelper;
	Context context;

	int m_nSubState;
	public int m_nState;
	public GameThread mThreadGame;
	Handler mHandler;
	Handler mHandlerMain;
	Handler mHandlerPurchase;
	public ProgressDialog mProgressDialog;
	boolean isAd = false;
	float mfDensity;
	String apkFilePath = null;
	int nRingerMode;
	private KeyguardManager km;
	/**
	 * [0] is the volume level scaled by 0.25 in setVolume; [2] stretches the frame interval in
	 * GameThread; case 2 sets defaults 2, 1, 1 before table 3 is loaded.
	 */
	int m_nOption[] = new int[3];
	private String m_strPhNum;
	private String m_strPhModel;
	private String m_strMCCMNC;
	private Vibrator vibe;
	private int mItemNo;
	
	/**
	 * setRenderer must come before setRenderMode, which GLSurfaceView rejects without a renderer;
	 * the game thread starts last, after every handler and player source it touches exists.
	 */
	public GLView(Activity context, Handler handler, Handler handlerPurchase)
	{
		super(context);
		this.context = context;

		setRenderer(this);
		
		
		requestFocus();
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusableInTouchMode(true);
		mHandlerMain = handler;
		mHandlerPurchase = handlerPurchase;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mfDensity = displayMetrics.density;
		PackageManager manager = this.context.getPackageManager();
		ApplicationInfo info;
		// apk 경로 알아내는 코드.
		try 
		{
			info = manager.getApplicationInfo(this.context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		// Handed to nativeCreated when the GL surface is created.
		apkFilePath = info.sourceDir;
		
		mProgressDialog = new ProgressDialog(this.context);
		// Created here, so messages run on the constructor's thread; message 0 carries a base URL,
		// shows a spinner and starts a download thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what==0)
				{
					HttpManagerJNI httpManager = new HttpManagerJNI((String)msg.obj);
					mProgressDialog.setMessage("데이터를 수신중입니다.");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();
					httpManager.start();
				}
			}
		};


		vibe = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		mThreadGame = new GameThread(this.context);
		mThreadGame.start();
	}

	public void onDrawFrame(GL10 gl) 
	{
		nativeUpdateGame();
	}

	/**
	 * The game area is a 3:4 box plus room for a banner. Example: 1080x1920 gives 1920 - 1440 =
	 * 480 spare pixels; if the banner height fits in 480, the map height passed on is 1920 minus
	 * the banner height.
	 */
	public void onSurfaceChanged(GL10 gl, int nWidth, int nHeight) 
	{
		int nBannerHeight;
		nBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(context);
		  
		if((nHeight-(nWidth*4.0f/3.0f))>=nBannerHeight)
			isAd = true;
		else
			isAd = false;
		
		if(isAd)
			nativeChanged(nWidth, nHeight, nWidth, nHeight-nBannerHeight);
		else
			nativeChanged(nWidth, nHeight, nWidth, nHeight);
	}

	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1)
	{
		nativeCreated(apkFilePath);
		
		// Notifies the main handler with code 65536, arg1 0; the back key sends the same code with
		// arg1 1.
		Message msg = mHandlerMain.obtainMessage(65536,0,0);
		mHandlerMain.sendMessage(msg);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		int nBannerHeight;
		nBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(context);

		// With a banner, y is shifted by its height so native code sees coordinates relative to
		// the reduced map height given in onSurfaceChanged.
		if(isAd) {
			nativeOnTouchEvent(
					(int) event.getX(),
					((int) event.getY()-nBannerHeight),
					event.getAction()
			);
		}else {
			nativeOnTouchEvent(
					(int) event.getX(),
					(int) event.getY(),
					event.getAction()
			);
		}
		
		return true;
	}
	/**
	 * Back is consumed and sent to native code as key 5; other codes go through unchanged and then
	 * to default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyPressed(5);
			Message msg = mHandlerMain.obtainMessage(65536,1,0);
			mHandlerMain.sendMessage(msg);
			return true;
		}
		else
		{
			DLog.e("test", "keyCode:"+keyCode);
			keyPressed(keyCode);
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up is consumed too, so default handling sees neither half of the press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}
	/**
	 * Reads an asset into a buffer sized by available() and hands it to resLoad; on IOException
	 * the trace is printed and resLoad is not called.
	 */
	private void onResLoad(String strName)
	{
		try {
			InputStream in = context.getAssets().open(strName);
			byte[] buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer, 0, buffer.length);
			
			resLoad(buffer);
			
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void onFileLoad(String strName)
	{
		try {
			FileInputStream in = context.openFileInput(strName);
			// One extra byte is kept as a zero terminator after the file contents, which the asset
			// loader above does not add.
			byte[] buffer = new byte[in.available()+1];
			in.read(buffer, 0, buffer.length-1);
			buffer[buffer.length-1] = 0;
			
			resLoad(buffer);
			
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only case 0 sets the return value: chkDB's 1 when the table exists, -1 otherwise; every
	 * other code returns 0.
	 */
	private int nativeMessage(int what, int arg0, int arg1)
	{
		
		int nRet = 0;
		switch(what)
		{
			// File/Resource Load/Save Message
			case 0 : 
			{
				nRet = chkDB(arg0);
			}
			break;
			case 1 :
				playSound(arg0, arg1);
				break;
			case 2:
			{				
				if(arg0 == 3)
				{
					// option table: reset to defaults before loading
					m_nOption[0] = 2;
					m_nOption[1] = 1;
					m_nOption[2] = 1;
				}
				// Load only when the table exists, so the defaults above survive a first run.
				if(chkDB(arg0)>=0)
				{
					loadData(arg0);
				}
			}
			break;
			case 3:
				{
					// Argument -1 only logs the native debug text and leaves the state untouched.
					if(arg0 == -1)
					{
						String strDebug = debugView();
						DLog.d("Debug",strDebug);
						break;
					}
					// m_nState is written by saveData as the first row of every table.
					m_nState = arg0;
					m_nSubState = arg1;
				}
				break;
			case 4:
				m_nOption[0] = arg0;
				setVolume(m_nOption[0]);
				break;
			case 5:
				// Divided by 5 to give milliseconds: an argument of 100 vibrates for 20 ms.
				playVibrator(arg0/5);
				break;
			// Socket Manager
			case 6 :
			case 7 :
			{
				// Code 6 starts mode 0, code 7 mode 1.
				SocketManager socketManager = new SocketManager(what == 6 ? 0 : 1, m_strPhNum, m_strPhModel, m_strMCCMNC);
				socketManager.start();
			}
			break;
			case 8:
			{
				mItemNo = arg0;
				// The purchase handler gets code 10 with the item number in arg1.
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(10,arg0,0));
			}
			break;
			
			case 9:
			{ 
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(-1));
			}
			break;
			case 10:
			{ 
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(203,res_ids[arg0],0));
			}
			break;
			case 11:
			{ 
				// arg0 picks leaderboard 0 or 1, that is res_ids[16] or res_ids[17]; the score in
				// arg1 goes as a string with code 202, followed by code 200 for the same id.
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(202,res_ids[16+arg0],0,""+arg1));
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(200,res_ids[16+arg0],0));
			}
			break;
			case 12:
			{ 
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(201));
			}
			break;
			case 13:
			{ 
				mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(204));
			}
			break;
			
			case 101:
			case 102:
				// Codes 101 and 102 pass to the main handler with their arguments unchanged.
				Message msg = mHandlerMain.obtainMessage(what, arg0, arg1);
				mHandlerMain.sendMessage(msg);
			break;
		}
		return nRet;
	}
	private void netHttpConnect(String strURL)
	{
		DLog.e("test", "netHttpConnect:"+strURL);
		// Posted rather than run here, so the dialog and the thread start on mHandler's thread.
		Message msg = mHandler.obtainMessage(0, strURL);
		mHandler.sendMessage(msg);

	}
	
	private void convString(String strStr)
	{
		// Encodes as EUC-KR and appends a zero byte: two Hangul syllables give 4 bytes plus the
		// terminator, a 5-byte buffer.
		ByteBuffer byBuff = Charset.forName("euc-kr").encode(strStr);
		int capacity = byBuff.remaining();
		byte[] buffer = new byte[capacity+1];
		byBuff.get(buffer, 0, capacity);
		buffer[buffer.length-1] = 0;
		resLoad(buffer);
	}
	
	private void saveJavaData(int nTableIdx, int[] nParam)
	{
		// Keeps the in-memory options in step with what is stored for table 3.
		if(nTableIdx == 3)
		{
			m_nOption[0] = nParam[0];
			m_nOption[1] = nParam[1];
			m_nOption[2] = nParam[2];
		}
		saveData(nTableIdx, nParam);
	}
	/**
	 * Downloads base URL plus counter for counters 0 to 5 into files jum0.dat to jum5.dat. After
	 * the sixth success ++state reaches 6, the loop ends with result 1 and reports 12. Any
	 * exception ends it with result 0 and reports 17.
	 */
	public class HttpManagerJNI extends Thread
	{
		private String httpURL;
		private int state;
		private int result;
		
		HttpManagerJNI(String strURL)
		{
			this.httpURL = strURL;
			this.state = 0;
			this.result = 0;
		}
		public void run()
		{
			while(true)
			{
				try 
				{
					Thread.sleep(100);
					URL url = new URL(httpURL+state);
					HttpURLConnection huc = (HttpURLConnection)url.openConnection();
					InputStream is = huc.getInputStream();
					byte[] buf = new byte[2048];
					FileOutputStream fos = context.openFileOutput("jum"+state+".dat",Context.MODE_PRIVATE);
					int read = 0;
					// Copies until read returns -1; zero-length reads write nothing.
					while(read != -1)
					{
						read = is.read(buf);
						if(read > 0)
							fos.write(buf, 0, read);
					}
					is.close();
					huc.disconnect();
					fos.close();
					result = 1;
				} catch (Exception e) {
					result = 0;
				}
				if(result == 1)
				{
					if(++state>5){
						break;
					}
				}
				else
					break;
			}
			if(result != 1)
				netStateChange(17); // 점수 다운로드 실패처리
			else
				netStateChange(12); // 점수 다운로드 성공처리
			mProgressDialog.dismiss();
		}
	}
	/**
	 * threadState starts at 0, so the do-while sleeps 25 ms once and then reports state 18.
	 */
	public class SocketManager extends Thread
	{
		private Socket socket;
		private OutputStream om;
		private InputStream im;

		private byte[] buf;
		private int state;
		private int threadState;
		private int telecomNo;
		private int result;

		private String phNum;			// 전화번호
		private String phModel;
		private String telecomCode;
		private String CCode;
		private String ICode;
		private int money;

		SocketManager(int num, String phNumData, String phModelData, String telecomCodeData)
		{
			this.state = num;
			this.phNum = phNumData;
			this.phModel = phModelData;
			this.telecomCode = telecomCodeData;
		}
		SocketManager(int num, String phNumData, String phModelData, String telecomCodeData, String CCodeData, String ICodeData, int moneyData)
		{
			this.state = num;
			this.phNum = phNumData;
			this.phModel = phModelData;
			this.telecomCode = telecomCodeData;
			this.CCode = CCodeData;
			this.ICode = ICodeData;
			this.money = moneyData;
		}
		public void closeSocket() throws IOException
		{
			// Each resource is closed only if it was opened.
			if(socket!=null)		socket.close();
			if(om!=null)			om.close();
			if(im!=null)			im.close();
		}
		public void run()
		{
			do{
				try{Thread.sleep(25);}catch(Exception e){}
			}while(threadState!=0);
			netStateChange(18);
		}
	}
	/**
	 * One helper per table index. All tables share one database file, and onCreate runs only when
	 * that file is new, so it creates just the table for the index used at that moment; saveData
	 * creates the others itself.
	 */
	public class DBDataHelper extends SQLiteOpenHelper
	{
		int status;
		static final String TAG = "DBDataHelper";

		public DBDataHelper(Context context, int status)
		{
			super(context, DB_NAME, null, DB_VERSION);
			this.status = status;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Each table holds a single integer column, read back in insertion order.
			db.execSQL("CREATE TABLE "+TABLE_NAME[this.status]+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+DBDATA+" integer not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			DLog.w(TAG, "Version mismatch :" + oldVersion + " to " + newVersion);
			// Only this helper's table is dropped and recreated.
			db.execSQL("DROP TABLE " + TABLE_NAME[this.status]);
			onCreate(db);
		}
	}

	public void setVolume(int nVolume)
	{
		// Level times 0.25, and music at half of that: level 2 gives effects 0.5 and music 0.25;
		// level 4 gives 1.0 and 0.5.
		float vol = nVolume*0.25f;
		if(mpBGM!=null)
			mpBGM.setVolume(vol*0.5f, vol*0.5f);
		if(mpEFF!=null)
			mpEFF.setVolume(vol, vol);
	}
	/**
	 * Modes: -1 restarts eff02 as looping music and frees the effect player; -2 pauses music and
	 * records whether a player existed; -3 resumes it; 0 swaps in track bgmNN; 1 plays effect
	 * effNN.
	 */
	public void playSound(int nMode, int nIdx)
	{
		if(nMode == -1)
		{
			if(mpBGM!=null)
			{
				if(!isReleaseBGM&&mpBGM.isPlaying())
					mpBGM.stop();
				mpBGM.release();
				isReleaseBGM = true;
				mpBGM = null;
			}
			mpBGM = MediaPlayer.create(getContext(), R.raw.eff02);
			mpBGM.setLooping(true);
			setVolume(m_nOption[0]);
			mpBGM.seekTo(0);
			mpBGM.start();
			isReleaseBGM = false;
			
			if(mpEFF!=null)
			{
				if(!isReleaseEFF&&mpEFF.isPlaying())
					mpEFF.stop();
				mpEFF.release();
				isReleaseEFF = true;
				mpEFF = null;
				nPlaySound = -1;
			}
		}
		else 
		if(nMode == -2)
		{
			nSoundIsPlaying = false;
			if(mpBGM!=null){
				nSoundIsPlaying = true;
				if(!isReleaseBGM&&mpBGM.isPlaying()){
					mpBGM.pause();
				}
			}
		}
		else 
		if(nMode == -3)
		{
			if(mpBGM!=null)
			{
				// Resumes after a -2 pause that found a player, or whenever the volume level is 0.
				if(nSoundIsPlaying||m_nOption[0]==0)
				{
					setVolume(m_nOption[0]);
					mpBGM.start();
					isReleaseBGM = false;
				}
			}
		}
		else
		if(nMode == 0)
		{
			if(mpBGM!=null)
			{
				if(!isReleaseBGM&&mpBGM.isPlaying())
					mpBGM.stop();
				mpBGM.release();
				isReleaseBGM = true;
				mpBGM = null;
			}
		}
		// Mode 0 falls through here after releasing the old player; negative modes match neither
		// branch below.
		if(nMode == 0)
		{
			// raw resource by name (bgm00, bgm01, ...): none for an index out of range
			int nRes = getResources().getIdentifier((nIdx < 10 ? "bgm0" : "bgm") + nIdx, "raw", getContext().getPackageName());
			if(nRes == 0) return;
			mpBGM = MediaPlayer.create(getContext(), nRes);
			mpBGM.setLooping(true);
			setVolume(m_nOption[0]);
			mpBGM.seekTo(0);
			mpBGM.start();
			isReleaseBGM = false;
		}
		else if(nMode == 1)
		{
			// A new player is built only for a different index; the same index rewinds the
			// existing one.
			if(nPlaySound!=nIdx)
			{
				// raw resource by name (eff00, eff01, ...): none for an index out of range
				int nRes = getResources().getIdentifier((nIdx < 10 ? "eff0" : "eff") + nIdx, "raw", getContext().getPackageName());
				if(nRes == 0) return;
				if(mpEFF!=null)
				{
					if(!isReleaseEFF&&mpEFF.isPlaying())
						mpEFF.stop();		
					mpEFF.release();
					isReleaseEFF = true;
					mpEFF = null;
				}
				mpEFF = MediaPlayer.create(getContext(), nRes);
				mpEFF.setLooping(false);
			}
			// Covers the case of a matching index with no player left to play.
			if(mpEFF==null) return;
			mpEFF.seekTo(0);
			setVolume(m_nOption[0]);
			mpEFF.start();
			isReleaseEFF = false;
			nPlaySound = nIdx;
		}
	}

	public void playVibrator(int Value)
	{
		vibe.vibrate(Value);
	}

	/**
	 * Returns the first row (the saved m_nState), or -1 for an empty table. The remaining rows
	 * fill a fixed-size array, and the whole array, zeros included past the last row, goes to
	 * loadJavaData.
	 */
	int loadData(int nTableIdx)
	{
		dbHelper = new DBDataHelper(context, nTableIdx);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+DBDATA+" FROM "+TABLE_NAME[nTableIdx], null);
		int nRet = -1;
		int[] nData;
		switch(nTableIdx)
		{
			case 0:
			case 1:
				nData = new int[2048];
				break;
			case 2:
				nData = new int[37];
				break;
			case 3:
				nData = new int[3];
				break;
			default:
				return -1;
		}
		if(cursor.moveToFirst())
		{
			// the first row holds the saved state, the rest is the data
			nRet = cursor.getInt(0);
			int nIdx = 0;
			// The table must hold no more data rows than the array size chosen above.
			while(cursor.moveToNext())
			{
				nData[nIdx] = cursor.getInt(0);
				nIdx++;
			}
			loadJavaData(nTableIdx, nData);
			if(nTableIdx == 3)
			{
				m_nOption[0] = nData[0];
				m_nOption[1] = nData[1];
				m_nOption[2] = nData[2];
			}
		}
		cursor.close();
		db.close();
		return nRet;
	}

	void saveData(int nTableIdx, int[] nParam)
	{
		// Checked before the writable database is opened, since chkDB opens and closes its own.
		int nChk = chkDB(nTableIdx);
		dbHelper = new DBDataHelper(context, nTableIdx);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The drop, create and inserts commit together, so a table is replaced as a whole.
		db.execSQL("begin;");
		if(nChk >= 0)
		{
			db.execSQL("DROP TABLE "+TABLE_NAME[nTableIdx]+";");
		}
		db.execSQL("CREATE TABLE "+TABLE_NAME[nTableIdx]+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+DBDATA+" integer not null);");
		// Row order is the contract with loadData: state first, then nParam in order.
		db.execSQL("INSERT INTO "+TABLE_NAME[nTableIdx]+" VALUES (null, "+m_nState+");");
		for(int nIdx=0;nIdx<nParam.length;nIdx++)
		{
			db.execSQL("INSERT INTO "+TABLE_NAME[nTableIdx]+" VALUES (null, "+nParam[nIdx]+");");
		}
		db.execSQL("commit;");
		db.close();
	}

	int chkDB(int nTableIdx)
	{
		// Opening the database here creates the file, and this index's table, if the file does not
		// exist yet.
		dbHelper = new DBDataHelper(context, nTableIdx);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		int nRet = -1;
		if(cursor.moveToFirst())
		{
			// the first row is not compared
			while(cursor.moveToNext())
			{
				if(cursor.getString(0).compareToIgnoreCase(TABLE_NAME[nTableIdx]) == 0)
				{
					nRet = 1;
					break;
				}
			}
		}
		cursor.close();
		db.close();
		return nRet;
	}

	// little-endian writers
	void putInt(byte[] buffer, int nOffset, int nValue)
	{
		buffer[nOffset+0] = (byte)((nValue>>>0)&0xff);
		buffer[nOffset+1] = (byte)((nValue>>>8)&0xff);
		buffer[nOffset+2] = (byte)((nValue>>>16)&0xff);
		buffer[nOffset+3] = (byte)((nValue>>>24)&0xff);
	}

	void putShort(byte[] buffer, int nOffset, int nValue)
	{
		// Only the low 16 bits are kept: 0x12345 writes 45 23.
		buffer[nOffset+0] = (byte)((nValue>>>0)&0xff);
		buffer[nOffset+1] = (byte)((nValue>>>8)&0xff);
	}

	// writes nLen bytes, padding with zeros past the end of the string
	void putChar(byte[] buffer, int nOffset, String strStr, int nLen)
	{
		int nStrLen = strStr.length();
		// Each char keeps its low 8 bits; "AB" with nLen 4 writes 41 42 00 00, and longer strings
		// are cut at nLen.
		for(int nIdx=0;nIdx<nLen;nIdx++)
		{
			if(nIdx<nStrLen)
				buffer[nOffset+nIdx] = (byte)strStr.charAt(nIdx);
			else
				buffer[nOffset+nIdx] = 0;
		}
	}
	
	public class GameThread extends Thread{ 

        public GameThread(final Context context) 
        { 
                GLView.this.isRun = true; 
                GLView.this.isWait = false; 
        } 
         
        public void run() { 
        	while(GLView.this.isRun) 
            { 
                try { 
                        mCurrentTime = System.currentTimeMillis(); 
                        GLView.this.requestRender(); 
                        // Frame period is 25 + 25 * option ms minus the time already spent: option
                        // 1 gives 50 ms, so 5 ms of work leaves a 45 ms sleep.
                        mLastTime = (25+25*m_nOption[2]) - (System.currentTimeMillis() - mCurrentTime); 
                        if(mLastTime>0) Thread.sleep(mLastTime); 
                } catch (InterruptedException e) { 
                        e.printStackTrace(); 
                } 
                                 
                // Blocks on this thread object while paused; pauseThread and resumeThread notify
                // on the same monitor.
                synchronized(this){ 
                        if(isWait){ 
                                try {wait();} 
                                catch (Exception e) {} 
                        } 
                } 
            } 
               super.run(); 
        } 
         
        /**
         * Pauses both players and the native side before setting isWait, so the loop stops at its
         * next check.
         */
        public void pauseThread() 
        {
			DLog.e("test", "Pause Sound:"+isReleaseBGM);
			if(mpBGM!=null&&!isReleaseBGM&&mpBGM.isPlaying()) mpBGM.pause();
			if(mpEFF!=null&&!isReleaseEFF&&mpEFF.isPlaying()) mpEFF.pause();
			
			nativePaused();
        	
        	isWait = true; 
        	synchronized (this) 
            { 
                    notify(); 
            }   
        } 
         
        public void resumeThread() 
        { 
        	// Only looping players restart; effects are created non-looping, so a paused effect
        	// stays paused.
        	if(mpBGM!=null&&mpBGM.isLooping()) { mpBGM.start();isReleaseBGM =false;}
        	if(mpEFF!=null&&mpEFF.isLooping()) { mpEFF.start();isReleaseEFF =false;}
        	
        	nativeResumed();
        	
        	isWait = false; 
        	synchronized (this) 
            { 
                    notify(); 
            } 
        } 
         
        
	} 
	
	
	public native void startClet(int iState);
	public native String debugView();
	public native void destroyClet();
	public native void setCletState(int iState);
	public native short[] CBTimer();
	
	
	
	public native void resLoad(byte[] arrByteFile);
	public native void loadJavaData(int nIdx, int[] nArray);
	public native void keyPressed(int nKey);
	public native void nativeChanged(int nWidth,int nHeight, int nMapW, int nMapH);
	public native void nativeCreated(String strPath);
	public native void nativeOnTouchEvent(int nX,int nY, int nAction);
	public native void nativePaused();
	public native void nativeResumed();
	public native void nativeUpdateGame();
	public native void netStateChange(int nState);
	
	public native void setChargeItem(int nItemNo);
	/**
	 * Passes the item number on; a cancel passes -1 instead.
	 */
	public void onPurchaseComplete(int nItemNo)
	{
		DLog.d("libDonGo", "purchase:"+nItemNo);
		setChargeItem(nItemNo);
	}
	public void onPurchaseCancle()
	{
		setChargeItem(-1);
	}
	
	// Load
	static
	{
		// Runs at class load, before any native method above can be called.
		System.loadLibrary("nativeJNI");
	}

}
