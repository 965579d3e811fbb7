/*
 * Holds a shared static random generator and a channel limit of 8.
 */
package kr.co.torlenia.ftycoon;

import java.util.Random;

public class Global {

	static Random rand = new Random(); // 난수 발생기
	static int MAX_channel = 8;
}
