/*
 * Loads a packed asset of several images and rebuilds each entry into a byte stream that
 * BitmapFactory can decode. Each image is scaled to the screen and kept in order for get(index).
 * Each entry stores its chunks with a 4-byte big-endian length and a 1-byte index into cnDataType
 * in place of the 4-byte type, and it leaves out the header and the closing block. load restores
 * all three: the header from sgnPNG, the types and the block from cnTypeIEND. remove() recycles
 * every bitmap and empties the list.
 */
package kr.co.torlenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PKGImage
{
	private int m_nLCDWidth;
	private int m_nLCDHeight;

	private static final byte []sgnPNG=new byte[]{(byte)0x89,0x50,0x4E,0x47,0x0D,0x0A,0x1A,0x0A};
	private static final byte []cnTypeIEND=new byte[]{0x00,0x00,0x00,0x00,0x49,0x45,0x4E,0x44,(byte)0xAE,0x42,0x60,(byte)0x82};// type IEND 및 CRC
	private static final byte []cnDataType[]=new byte[][]{{0x49,0x48,0x44,0x52},{0x50,0x4C,0x54,0x45},{0x49,0x44,0x41,0x54}};//IHDR, PLTE, IDAT
	ArrayList<Bitmap> bmpImage ;


	public PKGImage(Context c,String strFileName) {
		bmpImage = new ArrayList<Bitmap>();
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		load(c,strFileName,d.getWidth(),d.getHeight());
	}
	public PKGImage(Context c,String strFileName,int width,int height) {
		bmpImage = new ArrayList<Bitmap>();
		load(c,strFileName,width,height);
	}
	
	/**
	 * The first 4-byte value goes to nCount. Entries follow, each a 4-byte big-endian length and
	 * that many bytes, until read returns no data. An IOException is printed, and the bitmaps
	 * added so far are kept.
	 */
	public void load(Context c,String s,int nLCDWidth,int nLCDHeight){
		m_nLCDWidth=nLCDWidth;
		m_nLCDHeight=nLCDHeight;
		try (InputStream is=c.getAssets().open(s)) {
			byte []bufLength=new byte[4];
			is.read(bufLength);
			int nCount=getIntJava(bufLength,0);
			int i,k,nLengthI;
			while(is.read(bufLength)>0){
				int nLengthData=getIntJava(bufLength,0);
				byte []bufData=new byte[nLengthData];
				new DataInputStream(is).readFully(bufData);
				// The loop only counts records, each a 4-byte length L followed by L bytes. For
				// example, one record with L = 18 takes 22 input bytes, so k = 1 and the buffer is
				// 8 + 3 + 22 + 12 = 45, which matches 8 + (4 + 4 + 17) + 12.
				k=0;
				for(i=0;i<nLengthData;i+=(nLengthI+4),k++)//for문으로 청크 개수만 센다
					nLengthI=getIntJava(bufData,i);

				// 청크마다 길이(4)+타입(4)이 붙고 타입 인덱스(1)가 빠진다
				byte []bufPng=new byte[8+3*k+nLengthData+12];//PNG BUFFER
				System.arraycopy(sgnPNG,0,bufPng,0,sgnPNG.length);
				int nPointer1=8,nPointer2=0;
				while(nPointer2<nLengthData){
					nLengthI=getIntJava(bufData,nPointer2);
					nPointer2+=4;
					// The stored L counts the index byte, the data and four trailing bytes. So the
					// written length is L - 5, while L - 1 bytes are copied after the type.
					putIntJava(bufPng,nPointer1,nLengthI-5);
					nPointer1+=4;
					System.arraycopy(cnDataType[bufData[nPointer2]],0,bufPng,nPointer1,4);
					nPointer1+=4;
					nPointer2++;
					nLengthI--;
					System.arraycopy(bufData,nPointer2,bufPng,nPointer1,nLengthI);
					nPointer1+=nLengthI;
					nPointer2+=nLengthI;
				}
				System.arraycopy(cnTypeIEND,0,bufPng,nPointer1,cnTypeIEND.length);
				nPointer1+=cnTypeIEND.length;
				Bitmap b=BitmapFactory.decodeByteArray(bufPng,0,bufPng.length);
				// Integer scaling from an 800x533 base: a 100-pixel-wide image on a 1080-wide
				// screen becomes 135. The unscaled bitmap is recycled only when a new one was
				// made.
				Bitmap bmpScaled=Bitmap.createScaledBitmap(b,b.getWidth()*m_nLCDWidth/800,b.getHeight()*m_nLCDHeight/533,true);//800 533 기준
				if(bmpScaled!=b)
					b.recycle();

				bmpImage.add(bmpScaled);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Throws IndexOutOfBoundsException for an index outside the loaded list, including any index
	 * after remove().
	 */
	public Bitmap get(int index){
		return bmpImage.get(index);
	}
	public void remove(){
		for(int i=0;i<bmpImage.size();i++){
			bmpImage.get(i).recycle();
		}
		bmpImage.clear();
	}
	void putIntJava(byte[] cArray, int nBase, int nValue){
		cArray[nBase+3] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+2] = (byte)((nValue>>>8) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>16) & 0xFF);
		cArray[nBase+0] = (byte)((nValue>>>24) & 0xFF);
	}
	/**
	 * Big-endian read: bytes 00 00 01 02 give 258. getInt and getShort read in little-endian
	 * order.
	 */
	int getIntJava(byte[] cArray, int nBase){
		return (((int)(cArray[nBase+3]&0xFF))<<0) | (((int)(cArray[nBase+2]<<8)&0xFF00)) | (((int)(cArray[nBase+1]<<16)&0xFF0000)) | (((int)(cArray[nBase+0]<<24)&0xFF000000));
	}
	void putInt(byte[] cArray, int nBase, int nValue){
		cArray[nBase+0] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>8) & 0xFF);
		cArray[nBase+2] = (byte)((nValue>>>16) & 0xFF);
		cArray[nBase+3] = (byte)((nValue>>>24) & 0xFF);
	}
	void putShort(byte[] cArray, int nBase, int nValue){
		cArray[nBase+0] = (byte)((nValue>>>0) & 0xFF);
		cArray[nBase+1] = (byte)((nValue>>>8) & 0xFF);
	}
	int getInt(byte[] cArray, int nBase){
		return (((int)(cArray[nBase+0]&0xFF)) | ((int)(cArray[nBase+1]<<8)&0xFF00) | ((int)(cArray[nBase+2]<<16)&0xFF0000) | ((int)(cArray[nBase+3]<<24)&0xFF000000));
	}
	short getShort(byte[] cArray, int nBase){
		return (short)(((short)(cArray[nBase+0]&0xFF)) | ((short)(cArray[nBase+1]<<8)&0xFF00));
	}
};
