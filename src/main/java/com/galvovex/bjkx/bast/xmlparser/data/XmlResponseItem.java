package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * response节点的item
 *
 */
public class XmlResponseItem extends XmlObject {
	//升级类型：可选
	public final static int UPDATE_TYPE_OPTIONAL = 0;
	
	//升级类型：必选
	public final static int UPDATE_TYPE_COMPULSORILY = 1;
	
	//消息标识
	private String msgId = "";

	//产品标识
	private String productId = "";

	//产品名称
	private String productName = "";
	
	//期刊名称
	private String paperTitle = "";

	//期刊日期
	private String pubTime = "";
	
	//报刊链接
	private String paperUrl = "";
	
	//版本名称
	private String title = "";

	//文件大小
	private long fileSize = 1;
	
	//皮肤ID
	private int skinId = 0;
	
	//升级类型
	private int updateType = UPDATE_TYPE_OPTIONAL;
	
	//版本描述信息
	public String info = "";
	
	//下载地址
	private String downloadUrl = "";
	
	/**
	 * pt, repeat and point start at 0 and vType at null, unlike the string fields above, which
	 * start as empty strings.
	 */
	private int pt;
	
	private int repeat;
	private int point;
	private String vType;

	private String doggerelDetailUrl="";
	
	private String protrait="";

	/**
	 * Passes 9 to XmlObject. Each class here passes a different number: 1, 2, 9, 12, 13 and 15 to
	 * 22.
	 */
	public XmlResponseItem() {
		super(9);
	}
	
	/**
	 * Fields not taken here keep their defaults: title, info and downloadUrl are "", fileSize is
	 * 1, skinId is 0 and updateType is UPDATE_TYPE_OPTIONAL.
	 */
	public XmlResponseItem(String msgId, String productId, String productName, 
			String paperTitle, String pubTime, String paperUrl) {
		
		// Must stay first so the XmlObject setup in the no-arg constructor runs before the fields
		// are set.
		this();
		
		this.msgId = msgId;
		this.productId = productId;
		this.productName = productName;
		this.paperTitle = paperTitle;
		this.pubTime = pubTime;
		this.paperUrl = paperUrl;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getPaperUrl() {
		return paperUrl;
	}

	public void setPaperUrl(String paperUrl) {
		this.paperUrl = paperUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUpdateType() {
		return updateType;
	}

	/**
	 * The value is stored as given; nothing limits it to UPDATE_TYPE_OPTIONAL or
	 * UPDATE_TYPE_COMPULSORILY.
	 */
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		// No check is made here, so 0 or a negative size can replace the default of 1.
		this.fileSize = fileSize;
	}

	/**
	 * @return the skinId
	 */
	public int getSkinId() {
		return skinId;
	}

	/**
	 * @param skinId the skinId to set
	 */
	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	/**
	 * @return the pt
	 */
	public int getPt() {
		return pt;
	}

	/**
	 * @param pt the pt to set
	 */
	public void setPt(int pt) {
		this.pt = pt;
	}

	/**
	 * @return the repeat
	 */
	public int getRepeat() {
		return repeat;
	}

	/**
	 * @param repeat the repeat to set
	 */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * @return the point
	 */
	public int getPoint() {
		return point;
	}

	/**
	 * @param point the point to set
	 */
	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * @return the vType
	 */
	public String getvType() {
		return vType;
	}

	/**
	 * @param vType the vType to set
	 */
	public void setvType(String vType) {
		this.vType = vType;
	}

	/**
	 * @return the doggerelDetailUrl
	 */
	public String getDoggerelDetailUrl() {
		return doggerelDetailUrl;
	}

	/**
	 * @param doggerelDetailUrl the doggerelDetailUrl to set
	 */
	public void setDoggerelDetailUrl(String doggerelDetailUrl) {
		this.doggerelDetailUrl = doggerelDetailUrl;
	}
	
	public String getProtrait() {
		return protrait;
	}
	
	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}


}
