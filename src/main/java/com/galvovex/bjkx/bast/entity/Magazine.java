/*
 * Describes one magazine or newspaper issue through three groups of fields. Catalogue data covers
 * names, product id and date, price, cover, description, subscription and frequency. Download
 * bookkeeping covers task, start and finish times, failure count, size, url and file path. Reading
 * state covers the lock, the last read time and the last read position. It extends Cache, from
 * which toString takes id, and implements IFileStatus. The lock and last-read accessors are
 * overrides, and isRead is computed from lastReadTime rather than stored. The block of fields
 * after the cover resource id holds extra package attributes that are read and written only
 * through plain accessors.
 */
package com.galvovex.bjkx.bast.entity;

import com.galvovex.bjkx.bast.xmlparser.data.XmlClass;
import com.galvovex.bjkx.file.IFileStatus;

public class Magazine extends Cache implements IFileStatus {

    /**
     * 所有可以往序列化到硬盘的类，都要定义此字段
     */
    private static final long serialVersionUID = -7021467493035818552L;

    // 杂志名称
    private String magazineName;
    // 杂志的产品名称
    private String productName;
    // 杂志的产品代号
    private String productId;
    // 杂志的文件存储地址(磁盘上)
    private String filePath;
    // 更新时间
    private String productDate;
    // 任务创建时间
    private long createTaskTime;
    // 开始下载的时间
    private long startDownloadTime;
    // 完成下载时间
    private long finishDownloadTime;
    // 下载失败的次数
    private int failureTimes;
    // 字节=速度*时间
    private long fileSize;
    // 杂志下载链接地址
    private String url;
    // 杂志的发表时间
    private long pubTime;
    // 是否锁定
    private boolean lock;
    // 最后阅读时间
    private long lastReadTime;
    // 价格
    private float price;
    // 封面路径
    private String coverPath;
    // 描述
    private String description;
    // 是否已经订阅
    private int subcribed;
    
    // 此期杂志的上一次阅读进度（报纸按电子版格式时使用）
    private int lastReadPosition = 0;

    // 订阅频率
    private String frequency;

    // 是否订阅过报纸的
    private boolean check;

    /**
     * Kept as an int rather than a boolean; this class places no limit on its range.
     */
    public void setSubcribed(int subcribed) {
        this.subcribed = subcribed;
    }

    public int getSubcribed() {
        return subcribed;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String updateFrequency) {
        this.frequency = updateFrequency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    /**
     * Task creation, download start and download finish times are plain longs that this class
     * never compares or orders, so callers must keep them consistent.
     */
    public long getCreateTaskTime() {
        return createTaskTime;
    }

    public void setCreateTaskTime(long createTaskTime) {
        this.createTaskTime = createTaskTime;
    }

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public long getFinishDownloadTime() {
        return finishDownloadTime;
    }

    public void setFinishDownloadTime(long finishDownloadTime) {
        this.finishDownloadTime = finishDownloadTime;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    /**
     * Overwrites the count as given; nothing here increments or caps it, so retry code must read
     * it, add one and set it back.
     */
    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    /**
     * Overrides a method of Cache or IFileStatus, so code holding the object as either type can
     * lock it; toString also reports this flag.
     */
    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public boolean isLock() {
        return lock;
    }

    @Override
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    @Override
    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Computed, not stored: any positive lastReadTime counts as read, so 0 or a negative value
     * means unread. For example, setLastReadTime(0) makes the issue report unread again.
     */
    @Override
    public boolean isRead() {
        return ((lastReadTime > 0));
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Defaults to 0 and sits beside coverPath; the class itself never chooses between the two
     * cover sources.
     */
    private int coverResId; // 封面的资源图片id
    private XmlClass xmlClass;// 报纸的xmlclass

    public int getCoverResId() {
        return coverResId;
    }

    public void setCoverResId(int resId) {
        this.coverResId = resId;
    }

    public XmlClass getXmlClass() {
        return xmlClass;
    }

    public void setXmlClass(XmlClass xmlClass) {
        this.xmlClass = xmlClass;
    }


    // 区分 期包，天包，月包(扩展属性)
    private String vType;
    // 包类型(扩展属性)
    private int pt;
    // 包内文件(扩展属性)
    private int repeat;
    // 点击查看次数(扩展属性)
    private int point;
    // 对应系列的独有的skinid(扩展属性)
    private String skinId;

    public String getvType() {
        return vType;
    }

    public void setvType(String vType) {
        this.vType = vType;
    }

    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }
    
    /**
     * Starts at 0 and is independent of lastReadTime, so isRead ignores it.
     */
    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public String toString() {
        // getClass() yields the runtime class, so a subclass prints its own name.
        String className = this.getClass().getName();

        // id is inherited from Cache, and productName is printed rather than magazineName.
        String id = "id=" + this.id;
        String name = " , productName=" + productName;
        String cover = " , coverPath=" + coverPath;
        // The locals price and lock shadow the fields, hence this.price and this.lock on the
        // right-hand side.
        String price = " , price=" + this.price;
        String lock = " , lock=" + this.lock;

        // For id 7, productName Weekly, coverPath null, price 2.0 and lock false, this returns the
        // class name followed by @[id=7 , productName=Weekly , coverPath=null , price=2.0 ,
        // lock=false].
        return className + "@[" + id + name + cover + price + lock + "]";
    }
}
