/*
 * Holds three public static int fields; m_nLoadMax starts at 513.
 */
package kr.co.torlenia.util;

public class SImage
{
	public	static int m_nLoadMax		= 257 + 256;
	public	static int m_nLoadState;
	public	static int m_nLoadIdx;
};
