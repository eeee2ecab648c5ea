package com.galvovex.bjkx.bast.download.task;

import android.os.Parcel;

public class MusicFileTask extends DownloadTask
{
	private static final long serialVersionUID = 1344761739225303490L;
	/**
	 *  文件的本地绝对路径
	 */
	private String filePath;
	
	/**
	 *  文件的当前下载量和下载后的文件总大小
	 */
	private long range;
	private long fileSize;

	/**
	 * 歌曲对应ID
	 */
	private String songid;	   
	
	/**
	 * 歌曲名称
	 */
	private String song_name;   
	
	/**
	 * 演唱者
	 */
	private String singer;        
	
	/**
	 * 歌曲试听链接地址
	 */
	private String song_preview_url;
	
	
	private String song_page_url;   
	
	/**copyright（版权方,描述许可信息
	*/
	private String copyright;     
	
	/**
	 * 压缩包id
	 */
	private String contentid;  
	/**
	 * 图片地址
	 */
	private String img;   
	/**
	 * 1:彩铃,2:歌曲
	 */
	private int  type;
	
	/**
	 * 版权限制标识
	 */
	private int limit;
	
	/**
	 * 能否做铃声
	 */
	private int asRingTone;
	
	/**
	 * song_page_url is not set here and stays null, and limit keeps its default 0; the other
	 * strings start empty.
	 */
	public MusicFileTask() {
		super();
		this.filePath = "";
		this.range = 0L;
		this.fileSize = 0L;

		this.songid = "";
		this.song_name = "";
		this.singer = "";
		this.song_preview_url = "";
		this.copyright = "";
		this.contentid = "";
		this.img = "";
		this.type = 0;
		this.asRingTone = 0;
	}
	
	/**
	 * Parcelable.Creator实现
	 */
	public static final Creator<MusicFileTask> CREATOR = new Creator<MusicFileTask>() 
	{
		public MusicFileTask[] newArray(int size) 
		{
			return new MusicFileTask[size]; 
		}
		
		// Called through CREATOR when unparcelling; it hands the parcel to the private
		// constructor.
		public MusicFileTask createFromParcel(Parcel source) 
		{
			return new MusicFileTask(source);
		}
	};
	
	/**
	 * 内嵌对象机制
	 * @param in
	 */
	private MusicFileTask(Parcel in)
	{
		// The read order mirrors writeToParcel exactly: base fields, filePath, range and fileSize,
		// the song strings, then the three ints; changing one side alone corrupts every later
		// field.
		this.id = in.readString();
		this.url = in.readString();
		this.status = in.readInt();
		this.createTaskTime = in.readLong();
		this.startDownloadTime = in.readLong();
		this.finishDownloadTime = in.readLong();
		this.failureTimes = in.readInt();
		this.speed = in.readInt();
		
		this.filePath = in.readString();
		
		this.range = in.readLong();
		this.fileSize = in.readLong();
		

		this.songid = in.readString();
		this.song_name = in.readString();
		this.singer = in.readString();
		this.song_preview_url = in.readString();
		this.song_page_url = in.readString();
		this.copyright = in.readString();
		
		this.contentid = in.readString();
		this.img = in.readString();
		this.type = in.readInt();
		this.limit = in.readInt();
		this.asRingTone = in.readInt();
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * flag is unused; the write order here is the contract the Parcel constructor reads against.
	 */
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(this.id);
		dest.writeString(this.url);
		dest.writeInt(this.status);
		dest.writeLong(this.createTaskTime);
		dest.writeLong(this.startDownloadTime);
		dest.writeLong(this.finishDownloadTime);
		dest.writeInt(this.failureTimes);
		dest.writeInt(this.speed);
		
		dest.writeString(this.filePath);
		dest.writeLong(this.range);
		dest.writeLong(this.fileSize);

		dest.writeString(this.songid);
		dest.writeString(this.song_name);
		dest.writeString(this.singer);
		dest.writeString(this.song_preview_url);
		dest.writeString(this.song_page_url);
		
		dest.writeString(this.copyright);
		dest.writeString(this.contentid);
		dest.writeString(this.img);
		dest.writeInt(this.type);
		dest.writeInt(this.limit);
		dest.writeInt(this.asRingTone);
	}


	/**
	 * Only the class name and id are shown; for example, id "42" gives a string ending in
	 * MusicFileTask@[id=42].
	 */
	@Override
	public String toString()
	{
		String clsName = this.getClass().getName();
	    String info = "id="+this.id;
		return clsName+"@["+info+"]";
	}

	// the getter/setter methods
	
	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	public long getRange()
	{
		return range;
	}

	public void setRange(long range)
	{
		this.range = range;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public String getSongid()
	{
		return songid;
	}

	public void setSongid(String songid)
	{
		this.songid = songid;
	}

	public String getSong_name()
	{
		return song_name;
	}

	public void setSong_name(String song_name)
	{
		this.song_name = song_name;
	}

	public String getSinger()
	{
		return singer;
	}

	public void setSinger(String singer)
	{
		this.singer = singer;
	}

	public String getSong_preview_url()
	{
		return song_preview_url;
	}

	public void setSong_preview_url(String song_preview_url)
	{
		this.song_preview_url = song_preview_url;
	}

	public String getCopyright()
	{
		return copyright;
	}

	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

	public String getContentid()
	{
		return contentid;
	}

	public void setContentid(String contentid)
	{
		this.contentid = contentid;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Any int is stored without checking; the values 1 and 2 equal IMusicTaskType's MUSICTYPE_RING
	 * and MUSICTYPE_SONG.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	public String getSong_page_url() {
		return song_page_url;
	}

	public void setSong_page_url(String song_page_url) {
		this.song_page_url = song_page_url;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public int getAsRingTone() {
		return asRingTone;
	}

	public void setAsRingTone(int asRingTone) {
		this.asRingTone = asRingTone;
	}


	
}
