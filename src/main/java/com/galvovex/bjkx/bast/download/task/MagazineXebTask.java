/*
 * Describes a download of one magazine issue file: its local path, bytes fetched so far (range)
 * against the total fileSize, and issue data such as names, dates, price, points and a lock flag.
 * It travels between Android components as a Parcelable. writeToParcel flattens the base task
 * fields and then its own, and CREATOR rebuilds an instance through the private Parcel
 * constructor, which reads them back in the same order. The read-tracking methods it provides
 * return fixed values and keep no state.
 */
package com.galvovex.bjkx.bast.download.task;

import android.os.Parcel;

import com.galvovex.bjkx.file.IFileStatus;

/**
 * XEB杂志文件下载Task
 *
 */
public class MagazineXebTask extends DownloadTask implements IFileStatus
{
	
	private static final long serialVersionUID = 2159058115553402869L;
	
	/**
	 * 文件的本地绝对路径
	 */
	private String filePath;
	
	/**
	 *  文件的当前下载量和下载后的文件总大小
	 */
	private long range;
	private long fileSize;
	
	// 所属杂志表的字段
	/**
	 * 杂志名称
	 */
	private String magazineName;

	/**
	 * 杂志期数
	 */
	private String productName;
	/**
	 * 杂志期号
	 */
	private String productId;
	
	/**
	 * 期号日期
	 */
	private String productDate;
	
	private String description;
	
	/**
	 * 发布日期
	 */
	private long pubTime;
	
	/**
	 * 状态：是否已经被锁定
	 */
	protected boolean lock;
	
	/**
	 * 价格
	 */
	private int price;
	
	/**
	 * 积分
	 */
	private int point;
	
	/**
	 * 包标识id
	 */
	private int pt;
	
	/**
	 * 包标识类型
	 */
	private String vType;
	
	/**
	 * 是否可重复
	 */
	private int repeat;
	
	/**
	 * 皮肤id
	 */
	private String skinId;
	
	/**
	 * The strings set here start empty rather than null, but vType and skinId are not set and stay
	 * null, while point, pt and repeat keep Java's default of zero.
	 */
	public MagazineXebTask() {
		super();
		this.filePath = "";
		this.range = 0L;
		this.fileSize = 0L;

		this.magazineName = "";
		this.productName = "";
		this.productId = "";
		this.productDate = "";
		this.description = "";
		this.pubTime = 0L;
		this.lock = false;
		this.price = 0;
	}
	
	/**
	 * Parcelable.Creator实现
	 */
	public static final Creator<MagazineXebTask> CREATOR = new Creator<MagazineXebTask>() 
	{
		public MagazineXebTask[] newArray(int size) 
		{
			return new MagazineXebTask[size]; 
		}
		
		// Android finds this public static CREATOR by name when unparcelling; each call builds a
		// fresh task starting from the parcel's current read position.
		public MagazineXebTask createFromParcel(Parcel source) 
		{
			return new MagazineXebTask(source);
		}
	};
	
	/**
	 * 内嵌对象机制
	 * @param in
	 */
	private MagazineXebTask(Parcel in)
	{
		// Reads must follow writeToParcel field by field with matching types, base task fields
		// first; if one read is moved or skipped, every later value is taken from the wrong bytes.
		this.id = in.readString();
		this.url = in.readString();
		this.status = in.readInt();
		this.createTaskTime = in.readLong();
		this.startDownloadTime = in.readLong();
		this.finishDownloadTime = in.readLong();
		this.failureTimes = in.readInt();
		this.speed = in.readInt();
		
		this.filePath = in.readString();
		
		this.magazineName = in.readString();
		this.productName = in.readString();
		this.productId = in.readString();
		this.productDate = in.readString();
		this.description = in.readString();
		
		this.range = in.readLong();
		this.fileSize = in.readLong();
		this.pubTime = in.readLong();
		// The lock flag is stored as an int, 1 or 0; any positive value reads back as locked.
		this.lock = in.readInt()>0;
		// point, pt, vType, repeat and skinId follow price.
		this.price = in.readInt();
		this.point = in.readInt();
		this.pt = in.readInt();
		this.vType = in.readString();
		this.repeat = in.readInt();
		this.skinId = in.readString();
		
		
	}
	
	/**
	 * Returning 0 declares that the flattened form holds no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * The flag argument is ignored and the same sequence is written every time; a new field must
	 * be added at the same position here and in the Parcel constructor.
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
		
		dest.writeString(this.magazineName);
		dest.writeString(this.productName);
		dest.writeString(this.productId);
		dest.writeString(this.productDate);
		dest.writeString(this.description);
		// Here range, fileSize and pubTime come after the text fields, whereas MusicFileTask
		// writes range and fileSize straight after filePath, so the two parcel layouts differ.
		dest.writeLong(this.range);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.pubTime);
		dest.writeInt(this.lock?1:0);
		dest.writeInt(this.price);
		dest.writeInt(this.point);
		dest.writeInt(this.pt);
		dest.writeString(this.vType);
		dest.writeInt(this.repeat);
		dest.writeString(this.skinId);
	}

	public void setLock(boolean lock)
	{
		this.lock = lock;
	}
	
	public boolean isLock()
	{
		return this.lock;
	}
	
	
	
	
	/**
	 * The time passed in is discarded, so getLastReadTime always gives 0 and isRead always gives
	 * false, whatever was set.
	 */
	public void setLastReadTime(long t){}
	public long getLastReadTime()
	{
		return 0;
	}
	public boolean isRead()
	{
		return false;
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
	
	public String getProductId()
	{
		return productId;
	}
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	
	public String getMagazineName()
	{
		return magazineName;
	}
	public void setMagazineName(String magazineName)
	{
		this.magazineName = magazineName;
	}
	
	public String getProductName()
	{
		return productName;
	}
	public void setProductName(String productName)
	{
		this.productName = productName;
	}
	
	public long getPubTime()
	{
		return pubTime;
	}
	public void setPubTime(long pubTime)
	{
		this.pubTime = pubTime;
	}

	public String getProductDate()
	{
		return productDate;
	}
	public void setProductDate(String productDate)
	{
		this.productDate = productDate;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	
	public int getPt() {
		return pt;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getvType() {
		return vType;
	}

	public void setvType(String vType) {
		this.vType = vType;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getSkinId() {
		return skinId;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	/**
	 * Builds the class name followed by id and productName; with id "7" and productName "May", the
	 * result ends in MagazineXebTask@[id=7 , productName=May].
	 */
	@Override
	public String toString()
	{
		String clsName = this.getClass().getName();
	    String info = "id="+this.id;
		info += " , productName="+this.productName;
		return clsName+"@["+info+"]";
	}

}
