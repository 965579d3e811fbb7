/*
 * Rebuilds PNG images from a compact package in the app's assets and keeps them as decoded Bitmaps
 * in a list. Both constructors create the list and then call load, which reads a 4-byte big-endian
 * header and then handles each record in turn. For each record it restores the signature, expands
 * every chunk's one-byte type index to a 4-byte type, appends a fixed IEND chunk and decodes the
 * result. get returns images in package order, and remove recycles and drops them all. getIntJava
 * and putIntJava handle big-endian values, while getInt, putInt, putShort and getShort handle
 * little-endian ones.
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

public class PKGImage2
{
	private final static byte[] sgnPNG		= { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
	private final static byte[] cnTypeIEND	= { 0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };
	private final static byte[][] cnDataType = { { 0x49, 0x48, 0x44, 0x52 }, { 0x50, 0x4C, 0x54, 0x45 }, { 0x49, 0x44, 0x41, 0x54 } };
	
	/**
	 * Decoded images in package order. load only appends, so calling it again adds new images
	 * after the existing ones, and only remove recycles them.
	 */
	ArrayList<Bitmap> bmpImage;
	
	private int m_nLCDWidth;
	private int m_nLCDHeight;
	
    public PKGImage2(Context context, String filename)
    {
    	bmpImage = new ArrayList<Bitmap>();
    	Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    	int width = display.getWidth(); 
    	int height = display.getHeight();
    	load(context, filename, width, height);
    }
    public PKGImage2(Context context, String filename, int width, int height)
    {
    	bmpImage = new ArrayList<Bitmap>();
    	load(context, filename, width, height);
    }
    
    public void load(Context context, String filename, int width, int height)
    {
    	m_nLCDWidth = width;
    	m_nLCDHeight = height;
    	
    	try (InputStream in = context.getAssets().open(filename))
    	{
    		
    		int size = 0;
    		byte[] buf;
    		
    		buf = new byte[4];
    		size = in.read(buf);
    		
    		int bmpCount = getIntJava(buf, 0);
    		
    		// Each record starts with its 4-byte big-endian byte count, and the loop ends when
    		// read returns -1 at the end of the stream.
    		while((size = in.read(buf)) > 0)
    		{
    			size = getIntJava(buf, 0);
    			
    			byte[] buf2 = new byte[size];
    			new DataInputStream(in).readFully(buf2);
    			
    			int subIDX	= 0;
    			int rIndex	= 0;
    			int wIndex	= 0;
    			int chunkCount = 0;
    			int chunkSize;
    			
    			// This first pass only counts chunks: each stored chunk is a 4-byte value n
    			// followed by n bytes.
    			while(subIDX < size)
    			{
    				chunkSize = getIntJava(buf2, subIDX);
    				
    				subIDX += chunkSize + 4;
    				
    				chunkCount++;
    			}
    			
    			// 8: PNG signature, 3 per chunk: 1-byte type index expands to 4-byte type, 12: IEND Chunk
    			int pngSize = size + 8 + chunkCount * 3 + 12;
    			
    			byte[] pPNGImg = new byte[pngSize];
    			System.arraycopy(sgnPNG, 0, pPNGImg, wIndex, sgnPNG.length);
    			wIndex += 8;
    			
    			// The n bytes hold a type index, the chunk data and its 4-byte CRC, so the PNG
    			// length field is n-5. For example, n = 30 takes 34 stored bytes and yields
    			// 4+4+25+4 = 37 output bytes, which is the 3 extra bytes per chunk counted above.
    			while(rIndex < size)
    			{
    				chunkSize = getIntJava(buf2, rIndex);
    				rIndex += 4;
    				
    				// Chunk Length
    				putIntJava(pPNGImg, wIndex, chunkSize-5);
    				wIndex += 4;
    				
    				// Chunk type
    				System.arraycopy(cnDataType[buf2[rIndex]], 0, pPNGImg, wIndex, 4);
    				wIndex += 4;
    				// Skips the type index. An index outside 0..2 has already thrown
    				// ArrayIndexOutOfBoundsException, which escapes the IOException handler.
    				rIndex += 1;
    				
    				// copy Chunk data
    				System.arraycopy(buf2, rIndex, pPNGImg, wIndex, chunkSize-1);
    				// Data and CRC are copied together, so the stored CRC is reused unchanged.
    				rIndex += chunkSize - 1;
    				wIndex += chunkSize - 1;
    			}
    			
    			// Chunk Length, Chunk type CRC
    			System.arraycopy(cnTypeIEND, 0, pPNGImg, wIndex, cnTypeIEND.length);
    			wIndex += cnTypeIEND.length;
    			
    			Bitmap pngImg = BitmapFactory.decodeByteArray(pPNGImg, 0, pPNGImg.length);

    			// Scaling to the bitmap's own size may return the same object, hence the identity
    			// check before the source is recycled.
    			Bitmap pngImg_scale = Bitmap.createScaledBitmap(pngImg, pngImg.getWidth(), pngImg.getHeight(), true);
    			
    			if(pngImg_scale!=pngImg) pngImg.recycle();
    			
    			bmpImage.add(pngImg_scale);
    		}
    	}
    	catch (IOException e) { e.printStackTrace(); }
    }
    
    /**
     * The index follows package order, and an index out of range throws IndexOutOfBoundsException.
     */
    public Bitmap get(int index)
    {
    	return bmpImage.get(index);
    }

    /**
     * Bitmaps already handed out by get are recycled too and must not be drawn afterwards.
     */
    public void remove()
    {
    	for(int idx=0; idx<bmpImage.size(); idx++)
    	{
    		bmpImage.get(idx).recycle();
    	}
    	bmpImage.clear();
    }
    
    void putIntJava(byte[] buf, int ind, int value)
	{
		buf[ind+3] = (byte)((value>>> 0) & 0xFF);
		buf[ind+2] = (byte)((value>>> 8) & 0xFF);
		buf[ind+1] = (byte)((value>>> 16) & 0xFF);
		buf[ind+0] = (byte)((value>>> 24) & 0xFF);
	}
	/**
	 * Reads big-endian; masking after each shift stops sign extension, so bytes 00 00 01 2C give
	 * 300.
	 */
	int getIntJava(byte[] buf, int ind)
	{
    	return	(0x000000FF & (int)buf[ind+3]) |
    			(0x0000FF00 & ((int)buf[ind+2] << 8)) |
    			(0x00FF0000 & ((int)buf[ind+1] << 16)) |
    			(0xFF000000 & ((int)buf[ind+0] << 24));
	}
	
	void putInt(byte[] buf, int ind, int value)
	{
		buf[ind+0] = (byte)((value>>> 0) & 0xFF);
		buf[ind+1] = (byte)((value>>> 8) & 0xFF);
		buf[ind+2] = (byte)((value>>> 16) & 0xFF);
		buf[ind+3] = (byte)((value>>> 24) & 0xFF);
	}
	
	void putShort(byte[] buf, int ind, int value)
	{
		buf[ind+0] = (byte)((value>>> 0) & 0xFF);
		buf[ind+1] = (byte)((value>>> 8) & 0xFF);
	}
	
	/**
	 * Little-endian counterpart of getIntJava.
	 */
	int getInt(byte[] buf, int ind)
	{
    	return	(0x000000FF & (int)buf[ind+0]) |
    			(0x0000FF00 & ((int)buf[ind+1] << 8)) |
    			(0x00FF0000 & ((int)buf[ind+2] << 16)) |
    			(0xFF000000 & ((int)buf[ind+3] << 24));
	}
	
	/**
	 * The result is signed, so bytes FF FF give -1.
	 */
	short getShort(byte[] buf, int ind)
	{
		return	(short)((0x000000FF & (int)buf[ind+0]) |
    			(0x0000FF00 & ((int)buf[ind+1] << 8)));
	}
	
}
