/*
 * A full-screen busy indicator View that its own thread redraws about every 50 ms until remove()
 * is called. Each onDraw advances a frame counter. While the state is 0, it dims the screen and
 * draws image 0 from progress.pkg eight times, rotated in 45-degree steps around one point. One
 * copy is lit per frame, so the bright copy walks around the circle. State and counter are static,
 * so all instances share them and setState affects every one.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Random;

public class CustomProgress extends View implements Runnable
{
	static Activity mActivity;
	boolean isThread = false;
	Thread thread;
	PKGImage2 pkgImage ;
	Rect srcRect;
	Rect desRect;

	int m_nRandImage;
	int m_nRandMsg;
	static long m_lTime;
	static int m_nState;
	static int m_nCount;
	
	Handler mHandler;
	int m_nLCDWidth;
	int m_nLCDHeight;
	Paint m_pntMain;
	
	Typeface typeFace;
	
	private static HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();

	/**
	 * Returns Typeface.DEFAULT for the name "DEFAULT" without caching it. Any other asset font is
	 * loaded on its first request, and the same object is returned from the static map after that.
	 */
	public static Typeface getTypeface(Context context, String fontFileName) {
		if ("DEFAULT".equals(fontFileName)) { return Typeface.DEFAULT;
		} else if (typefaceMap.get(fontFileName) != null) { return typefaceMap.get(fontFileName);
		} else {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
			typefaceMap.put(fontFileName, typeface);
			return typeface;
		}
	}

	ProgressDialog pdialog;
	public CustomProgress(Activity a, Handler mHandler,int nState)
	{
		super(a);
		mActivity=a;
		this.mHandler=mHandler;
		pdialog=new ProgressDialog(a);
		
		WindowManager wm = (WindowManager)a.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// Width is the shorter display side and height the longer one, so layout uses portrait
		// sizes whatever the current rotation.
		m_nLCDWidth = Math.min(d.getWidth(), d.getHeight());
		m_nLCDHeight = Math.max(d.getWidth(), d.getHeight());
		m_pntMain = new Paint(Paint.FILTER_BITMAP_FLAG);

		typeFace = getTypeface(a, "DEFAULT");
		
		m_pntMain.setTypeface(typeFace);
		
		m_pntMain.setAntiAlias(true);
		m_nCount = 0;
		Random rd = new Random(System.currentTimeMillis());
		m_nRandImage = Math.abs(rd.nextInt())%5;
		srcRect = new Rect();
		desRect = new Rect();
		pkgImage=new PKGImage2(mActivity,"progress.pkg",m_nLCDWidth,m_nLCDHeight);
		// The state is set before the thread starts, so the first redraw already sees the
		// requested state and a zero count.
		setState(nState);
		thread=new Thread(this);
		isThread=true;
		thread.start();
	}
	public void remove()
	{
		isThread=false;
		pkgImage.remove();
		pkgImage=null;
		typeFace=null;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns true for every action, so all touches stop here and never reach the views
		// beneath the indicator.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {}
		return true;
	}
	public void run()
	{
		// isThread is checked once per 50 ms cycle. Exceptions from sleep are swallowed, so only
		// remove() ends the loop.
		while(isThread){
			try {
				Thread.sleep(50);
				postInvalidate();
				
			}catch(Exception e){}
		}
	}
	protected void onDraw(Canvas canvas)
	{
		m_nCount++;

		if (m_nState == 0) {
			canvas.drawARGB(100, 0, 0, 0);
			// 8개의 조각을 돌려 그리며 하나씩 밝게 표시
			for (int i = 0; i < 8; i++) {
				// With m_nCount at 11, 11 % 8 = 3, so copy 3 (rotated 135 degrees) is opaque and
				// the other seven are drawn at alpha 136.
				if (m_nCount % 8 == i) {
					m_pntMain.setAlpha(255);
				} else {
					m_pntMain.setAlpha(136);
				}
				canvas.save();
				// The pivot scales the point 315,516 of a 600x1000 layout using integer math; a
				// width of 1080 gives 1080*315/600 = 567.
				canvas.rotate(((i * 45) % 360), m_nLCDWidth*315/600, m_nLCDHeight*516/1000);
				draw(canvas, 0, 310, 469, m_pntMain);
				canvas.restore();
			}
			m_pntMain.setAlpha(255);
		}
		
		
		super.onDraw(canvas);
	}

	/**
	 * putIntJava and getIntJava use big-endian order, the others little-endian. For bytes 00 00 01
	 * 02, getIntJava returns 258 and getInt returns 0x02010000.
	 */
	void putIntJava(byte[] cArray, int nBase, int nValue)
	{
		cArray[nBase+3] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+2] = (byte)((nValue>>>8) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>16) & 0xFF);
		cArray[nBase+0] = (byte)((nValue>>>24) & 0xFF);
	}
	int getIntJava(byte[] cArray, int nBase)
	{
		return (((int)(cArray[nBase+3]&0xFF))<<0) | (((int)(cArray[nBase+2]<<8)&0xFF00)) | (((int)(cArray[nBase+1]<<16)&0xFF0000)) | (((int)(cArray[nBase+0]<<24)&0xFF000000));
	}
	void putInt(byte[] cArray, int nBase, int nValue)
	{
		cArray[nBase+0] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>8) & 0xFF);
		cArray[nBase+2] = (byte)((nValue>>>16) & 0xFF);
		cArray[nBase+3] = (byte)((nValue>>>24) & 0xFF);
	}

	void putShort(byte[] cArray, int nBase, int nValue)
	{
		cArray[nBase+0] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>8) & 0xFF);
	}

	int getInt(byte[] cArray, int nBase)
	{
		return (((int)(cArray[nBase+0]&0xFF)) | ((int)(cArray[nBase+1]<<8)&0xFF00) | ((int)(cArray[nBase+2]<<16)&0xFF0000) | ((int)(cArray[nBase+3]<<24)&0xFF000000));
	}

	short getShort(byte[] cArray, int nBase)
	{
		return (short)(((short)(cArray[nBase+0]&0xFF)) | ((short)(cArray[nBase+1]<<8)&0xFF00));
	}

	static void setState(int nState)
	{
		m_lTime = System.currentTimeMillis();
		m_nCount = 0;
		m_nState = nState;
	}
	/**
	 * Scales both the design coordinates and the bitmap's own size by width/600 and height/1000.
	 * With width 1080, x 310 lands at 558 and a 100-pixel-wide image spans 180 pixels.
	 */
	void draw(Canvas canvas, int nIndex, float nX, float nY, Paint pnt)
	{
		Rect r = new Rect();
		RectF rf = new RectF();
		r.set(0, 0, pkgImage.get(nIndex).getWidth(), pkgImage.get(nIndex).getHeight());
		// 600x1000 기준 좌표를 화면 크기에 맞춘다
		rf.set(nX*m_nLCDWidth/600f, nY*m_nLCDHeight/1000f, (nX+pkgImage.get(nIndex).getWidth())*m_nLCDWidth/600f, (nY+pkgImage.get(nIndex).getHeight())*m_nLCDHeight/1000f);
		canvas.drawBitmap(pkgImage.get(nIndex), r, rf, pnt);
	}
}
