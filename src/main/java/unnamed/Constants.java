/*
 * Shared tables: lyric row y positions, image byte lengths and two labels.
 */
package unnamed;

public class Constants {

	public final static int lyricRowY[] = { 92, 110 };
	public final static int frameSizes[] = { 8294, 7967, 8382, 6705, 0 };
	public static String labels[] = { "ฉัน", "เธอ" };
}
