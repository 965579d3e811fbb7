/*
 * Wraps a host Activity rather than extending it. The host passes its lifecycle, key and purchase
 * calls here, and they are forwarded to the game's GLView and its game thread. onCreate must run
 * first, because it builds the screen and the GLView that the other methods dereference. The
 * screen is a RelativeLayout with a full-screen background image at index 0, the GLView centred
 * above it and an FHView on top. Both views get mHandlerMain, which maps integer codes in msg.what
 * to layout changes, app exit or a forward to the purchase handler.
 */
package kr.co.torlenia.ftycoon;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import kr.co.torlenia.util.FHView;
import kr.co.torlenia.util.PhoneInfo;

public class MainActivity {
    Activity mActivity;
    Handler mHandlerPurchase;
    /**
     * Static, so the GLView and its thread are shared by every instance of this class.
     */
    public static GLView mViewGL;
    RelativeLayout mRLMain;
    FHView mViewFH;
    public static GLView.GameThread mThread;

    AudioManager mAudio;

    Handler mHandlerMain;

    int mnMarket;
    int nBackupVolumeControlStream;

    public MainActivity(Activity activity, Handler hdPurchase, int nMarket) {
        mActivity = activity;
        mHandlerPurchase = hdPurchase;
        mnMarket = nMarket;

        PhoneInfo.m_strGameName = mActivity.getResources().getString(R.string.url_gamefolder);
    }

    public void onCreate(Bundle savedInstanceState) {

        mAudio = (AudioManager)mActivity.getSystemService(mActivity.AUDIO_SERVICE);
        // Runs on the thread that called onCreate. Codes 100 and 200 both close the FHView and
        // finish the host, and -1 is passed on as a fresh message to mHandlerPurchase.
        mHandlerMain = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        removeView();
                        break;
                    case 2:
                        mViewGL.setCletState(0);
                        break;
                    case 100:
                    case 200:
                        // 종료
                        mViewFH.removeView();
                        mRLMain.removeView(mViewFH);
                        mActivity.moveTaskToBack(true);
                        mActivity.finish();
                        break;
                    case -1:
                        mHandlerPurchase.sendMessage(mHandlerPurchase
                                .obtainMessage(-1));
                        break;
                    case 101:
                        mViewFH.removeView();
                        break;
                    case 65536:
                        mViewFH.viewInterstitialBanner(msg.arg1);
                        break;
                    case 102:
                        mViewFH.set(msg.arg1, 0, 0, null);
                        break;
                    case 103:
                        if (msg.obj instanceof RelativeLayout) {
                            mViewFH.removeRelativeLayout((RelativeLayout)msg.obj);
                        } else {
                            mViewFH.removeView((View)msg.obj);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // 메인 레이아웃
        mRLMain = new RelativeLayout(mActivity);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int nReSolution = 240;
        int nTopBarHeight = AdSize.SMART_BANNER.getHeightInPixels(mActivity);
        int nNaviHeight = 0;

        // 네비게이션 바 높이
        Resources resources = mActivity.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, leaving nNaviHeight at
        // 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            nNaviHeight = resources.getDimensionPixelSize(resourceId);
        }

        // Makes the background taller than the reported display height by the navigation bar
        // height; e.g. 1920 plus 126 gives a 2046-pixel-tall bitmap.
        int nHeight = point.y + nNaviHeight;

        ImageView iv = new ImageView(mActivity);
        iv.setImageBitmap(Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg), point.x,
                nHeight, true));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, nHeight);
        mRLMain.addView(iv, params);

        mViewGL = new GLView(mActivity, mHandlerMain, mHandlerPurchase);

        mViewGL.setVisibility(View.VISIBLE);
        // Sizes the GLView to a 240:320 width-to-height ratio plus the smart banner height.
        // Multiplying before dividing keeps integer precision, so a 720-pixel-wide screen gives
        // 720 * 320 / 240 = 960 plus the banner.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(point.x, point.x
                * 320 / nReSolution + nTopBarHeight);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRLMain.addView(mViewGL, params1);

        mViewFH = new FHView(mActivity, mHandlerMain);
        mRLMain.addView(mViewFH);

        mActivity.setContentView(mRLMain);
    }

    /**
     * Keeps child 0, the background, and removes every later child, including the GLView and
     * FHView added in onCreate. Before removal, AdViews are destroyed and WebViews are stopped
     * with their caches cleared. With fewer than two children nothing follows the background, so
     * it returns at once.
     */
    void removeView() {
        if (mRLMain.getChildCount() < 2)
            return;
        for (int i = 1; i < mRLMain.getChildCount(); i++) {
            mRLMain.getChildAt(i).destroyDrawingCache();
            if (mRLMain.getChildAt(i) instanceof AdView) {
                ((AdView)mRLMain.getChildAt(i)).destroy();
            } else {
                if (mRLMain.getChildAt(i) instanceof WebView) {
                    ((WebView)mRLMain.getChildAt(i)).stopLoading();
                    ((WebView)mRLMain.getChildAt(i)).clearCache(true);
                }
            }
        }
        mRLMain.removeViews(1, mRLMain.getChildCount() - 1);
    }

    public void onDestroy() {
        removeView();
    }

    public void onPause() {
        // Restores the stream saved by onResume; before any onResume the field still holds 0.
        mActivity.setVolumeControlStream(nBackupVolumeControlStream);
        mViewGL.mThreadGame.pauseThread();
    }

    public void onResume() {
        // Saves the host's stream first so onPause can put it back, then points the volume keys at
        // STREAM_MUSIC.
        nBackupVolumeControlStream = mActivity.getVolumeControlStream();
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mViewGL.mThreadGame.resumeThread();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mViewGL != null)
            mViewGL.onKeyDown(keyCode, event);
        // Always reports the key as not handled, whatever the GLView did with it.
        return false;
    }

    public void onPurchaseComplete(int nID) {
        mViewGL.onPurchaseComplete(nID);
    }

    public void onPurchaseCancle() {
        mViewGL.onPurchaseCancle();
    }
}
