/*
 * Music task kinds as ints, plus a three-entry label array.
 */
package com.galvovex.bjkx.bast.download.task;

public interface IMusicTaskType
{
	public static int MUSICTYPE_RING = 1;
	public static int MUSICTYPE_SONG = 2;
	
	public static String[] MUSICFILETYPE={"未知","振铃" ,"歌曲"};
}
