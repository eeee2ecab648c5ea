/*
 * A Parcelable record of one collected news item, holding id, titles, publish time, image and link
 * addresses, pin flag, channel id and like count, so it can be passed between Android components.
 * writeToParcel flattens the fields in a fixed order. CREATOR rebuilds a fresh instance through
 * the no-argument constructor and the setters, reading in that same order. The Parcel stores no
 * field names, so the write and read sequences must change together.
 */
package com.galvovex.bjkx.bast.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCollection implements Parcelable {

    Integer newsId;//id
    String title;//标题
    String subTitle;//副标题
    String pubTime;//发布时间
    String img;//图片地址
    /**
     * Kept as a nullable Integer; a null survives the Parcel round trip because it is written with
     * writeValue and read with readValue.
     */
    Integer istop;//是否置顶，0不置顶，1置顶
    String href;//点击打开页面的地址
    String topimg;//置顶区图片地址

    String doggerelDetailUrl; // 外链路径
    Integer categoryId;  //频道id
    
    public String getCnum() {
        return cnum;
    }

    public void setCnum(String cnum) {
        this.cnum = cnum;
    }

    /**
     * Filled only by its setter, the eleven-argument constructor or unparcelling; the ten-argument
     * constructor leaves it null, and toString does not print it.
     */
    String cnum;//点赞数

    public Integer getIstop() {
        return istop;
    }

    public void setIstop(Integer istop) {
        this.istop = istop;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTopimg() {
        return topimg;
    }

    public void setTopimg(String topimg) {
        this.topimg = topimg;
    }

    public String getDoggerelDetailUrl() {
        return doggerelDetailUrl;
    }

    public void setDoggerelDetailUrl(String doggerelDetailUrl) {
        this.doggerelDetailUrl = doggerelDetailUrl;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * CREATOR starts from this empty instance and then fills every field through setters.
     */
    public MyCollection() {
    }
    
    /**
     * Leaves cnum null; use the eleven-argument form when the like count is known.
     */
    public MyCollection(Integer newsId, String title, String subTitle,
            String pubTime, String img, Integer istop, String href,
            String topimg, String doggerelDetailUrl, Integer categoryId) {
        this.newsId = newsId;
        this.title = title;
        this.subTitle = subTitle;
        this.pubTime = pubTime;
        this.img = img;
        this.istop = istop;
        this.href = href;
        this.topimg = topimg;
        this.doggerelDetailUrl = doggerelDetailUrl;
        this.categoryId = categoryId;
    }
    
    public MyCollection(Integer newsId, String title, String subTitle,
            String pubTime, String img, Integer istop, String href,
            String topimg, String doggerelDetailUrl, Integer categoryId,
            String cnum) {
        this.newsId = newsId;
        this.title = title;
        this.subTitle = subTitle;
        this.pubTime = pubTime;
        this.img = img;
        this.istop = istop;
        this.href = href;
        this.topimg = topimg;
        this.doggerelDetailUrl = doggerelDetailUrl;
        this.categoryId = categoryId;
        this.cnum = cnum;
    }

    public Integer getNewsId() {
        return newsId;
    }

    public void setNewsId(Integer newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "MyCollection [newsId=" + newsId + ", title=" + title
                + ", subTitle=" + subTitle + ", pubTime=" + pubTime + ", img="
                + img + ", istop=" + istop + ", href=" + href + ", topimg="
                + topimg + ", doggerelDetailUrl=" + doggerelDetailUrl
                + ", categoryId=" + categoryId + "]";
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened data contains no file descriptors.
        return 0;
    }

    /**
     * 将数据写到Parcel容器中去。
     * 注意这里字段的写入顺序应当与下面CREATOR中读取的顺序完全相同。
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // newsId, istop and categoryId go through writeValue, which records a type tag and accepts
        // null; the Strings go through writeString, which also accepts null. Eleven values are
        // written, so any new field must be appended here and read at the same position in
        // createFromParcel.
        dest.writeValue(this.newsId);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.pubTime);
        dest.writeString(this.img);
        dest.writeValue(this.istop);
        dest.writeString(this.href);
        dest.writeString(this.topimg);
        dest.writeString(this.doggerelDetailUrl);
        dest.writeValue(this.categoryId);
        dest.writeString(this.cnum);
    }

    /**
     * 这里的Creator也是必须要定义的，否则在接收数据的时候会出错。
     * 这里边需要实现两个方法，createFromParcel()和newArray()，前者需要实现从Parcel容器中读取数据的具体方法，后者是创建一个该类型的数组    */
    public static final Parcelable.Creator<MyCollection> CREATOR = new Creator<MyCollection>() {

        @Override
        public MyCollection createFromParcel(Parcel source) {
            // Built empty first because no constructor takes a Parcel; every value is then applied
            // through a setter.
            MyCollection p = new MyCollection();
            //注意读取顺序应当与write Fields顺序完全一致
            p.setNewsId((Integer) source.readValue(MyCollection.class.getClassLoader()));
            p.setTitle(source.readString());
            p.setSubTitle(source.readString());
            p.setPubTime(source.readString());
            p.setImg(source.readString());
            // readValue returns the boxed Integer or null that writeValue stored, so this cast
            // holds only while the read order matches the write order exactly.
            p.setIstop((Integer) source.readValue(MyCollection.class.getClassLoader()));
            p.setHref(source.readString());
            p.setTopimg(source.readString());
            p.setDoggerelDetailUrl(source.readString());
            p.setCategoryId((Integer) source.readValue(MyCollection.class.getClassLoader()));
            // cnum is read last because it was written last; reading it anywhere else would shift
            // every following string.
            p.setCnum(source.readString());

            return p;
        }

        // Lets the Parcel framework build a typed array when a MyCollection[] is unparcelled; its
        // elements start as null.
        @Override
        public MyCollection[] newArray(int size) {
            return new MyCollection[size];
        }
    };
}
