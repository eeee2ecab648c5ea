/*
 * Builds sample MusicFileTask objects for tests, alternating between two fixed song records on
 * successive calls.
 */
package com.galvovex.bjkx.bast.test;

import com.galvovex.bjkx.bast.download.task.MusicFileTask;

public class TestMusicFile {
	/**
	 * Call counter shared by all instances; its parity picks the record, e.g. 0 gives the first, 1
	 * the second, 2 the first again.
	 */
	static int t=0;
	
	public MusicFileTask getMusicFileTask(){
		MusicFileTask task = new MusicFileTask();
		if(t%2==0){
		task.setSong_name("归来");
		task.setSinger("我是歌手-黄绮珊");
		task.setId("343434343433");
		task.setContentid("12121212");
		task.setCopyright("示例出品");
		// Creation time is the current clock, while finish time and failure count start at zero,
		// describing a task not yet downloaded.
		task.setCreateTaskTime(System.currentTimeMillis());
		task.setFinishDownloadTime(0);
		task.setFailureTimes(0);
		task.setFileSize(3225334);
		task.setUrl("http://tingge.5nd.com/20060919//2010/2010b/2013-3-4/58868/1.Mp3");
		task.setType(1);
		
		}else{
		task.setSong_name("海豚音");
		task.setSinger("我是歌手-林志炫");
		task.setId("23213123");
		task.setContentid("123123123");
		task.setCopyright("示例出品");
		task.setCreateTaskTime(System.currentTimeMillis());
		task.setFinishDownloadTime(0);
		task.setFailureTimes(0);
		task.setFileSize(2323102);
		task.setUrl("http://small.cdn.baidupcs.com/file/62399a75eacefbe45bbcaf31f40e4a8b?fid=4061161477-250528-1838951142&time=1362627650&sign=SIGNATURE_PLACEHOLDER&expires=8h&sh=1&response-cache-control=private&xcode=XCODE_PLACEHOLDER&redirect");
		}
		// Incremented after building, so the next call from any instance gets the other record.
		t++;
		return task;
	}
	
}
