/*
 * Sends asynchronous requests through the action object inherited from BaseAPI and turns each
 * returned XmlPage into an entity for a RequestListener. Each public method first checks its
 * inputs and returns without a request when they fail. It then defines an anonymous
 * BaseAsyncResponseHandler whose parseSucObj reads the page's elements by position: element 0 is a
 * block of items, and later elements are another block or buttons. Finally it calls asyncRequest
 * as a GET or POST. The reading uses unchecked casts, so a page whose elements have other types
 * throws inside parseSucObj. getNewsList also writes the block's current time into a static field
 * on NewsFragment.
 */
package com.galvovex.bjkx.bast.core;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.entity.ButtonItemInfo;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentListInfo;
import com.galvovex.bjkx.bast.entity.NewsListInfo;
import com.galvovex.bjkx.bast.entity.PageResultInfo;
import com.galvovex.bjkx.bast.fragment.AsyncResult;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.fragment.RequestListener;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;
import com.galvovex.bjkx.cache.OnlineNewsInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsAPI extends BaseAPI {
    /**
     * 大诗友帖子回复列表
     * @param mContext
     * @param commentRequestUrl
     * @param listener
     */
    public void getDaYouContentCommit(Context mContext,String commentRequestUrl,RequestListener<FocusNewsContentListInfo> listener){
        // A null or empty URL sends nothing, and the listener is never called.
        if (!TextUtils.isEmpty(commentRequestUrl)) {
            BaseAsyncResponseHandler<XmlPage, FocusNewsContentListInfo> mBaseAsyncResponseHandler = new BaseAsyncResponseHandler<XmlPage, FocusNewsContentListInfo>(
                    listener) {

                // Builds one FocusNewsContentInfo from the comment items of element 0 and the
                // type-4 buttons among the later elements, then returns it inside a one-item list.
                @Override
                public AsyncResult<FocusNewsContentListInfo> parseSucObj(AsyncResult<XmlPage> obj) {//计算并和封装数据
                    // The new result is built from obj; its payload is replaced by info below.
                    AsyncResult<FocusNewsContentListInfo> res = new AsyncResult<FocusNewsContentListInfo>(obj);
                    FocusNewsContentListInfo info = new FocusNewsContentListInfo();
                    if (obj != null) {
                        XmlPage page = obj.getObj();
                        // If the page is null, empty, or does not start with a block, info keeps
                        // its default values but is still set on res, so the listener gets an
                        // empty info rather than a failure.
                        if (page != null && page.getElements().size() > 0 && page.getElements().get(0) instanceof XmlBlock) {
                            info.setSuccess(page.isResponse());
                            info.setShow_info(page.getShow_info());
                            info.setLastmodify(page.getLastModify());

                            List<XmlObject> elementlist = page.getElements();
                            if (elementlist == null || elementlist.size() < 0) {
                                return null;
                            }
                            ArrayList<FocusNewsContentInfo> list = new ArrayList<FocusNewsContentInfo>();
                            // Only one content entry is built here; it holds every comment and
                            // button from the page.
                            FocusNewsContentInfo FocusNewsContentInfo1 = new FocusNewsContentInfo();
                            XmlBlock block;
                            int size;
                            ArrayList<CommentInfo> commentlist = new ArrayList<CommentInfo>();
                            List<ButtonItemInfo> buttonItemListInfo = new ArrayList<ButtonItemInfo>();

                            block = (XmlBlock) page.getElements().get(0);
                            if (block != null && block.getElements() != null && block.getElements().size() > 0) {
                                size = block.getElements().size();
                                for (int i = 0; i < size; i++) {
                                    // Every child of the block is cast to XmlItem, so a child of
                                    // another type throws.
                                    XmlItem item = (XmlItem) block.getElements().get(i);
                                    if (item != null) {
                                        List<XmlObject> elements = item.getElements();
                                        if (elements != null) {
                                            CommentInfo commentInfo = new CommentInfo();
                                            commentInfo.setId(item.getId());
                                            // Text children are mapped by position: 0 comment, 1
                                            // date, 2 author, 4 protrait, 5 type; index 3 and
                                            // non-text children are skipped. For texts [c, d, a,
                                            // x, p], the comment is c, the date d, the author a,
                                            // protrait p, and x is ignored.
                                            for (int j = 0; j < elements.size(); j++) {
                                                XmlObject xmlObject = elements.get(j);
                                                if (xmlObject != null) {
                                                    if (xmlObject instanceof XmlText) {
                                                        XmlText xmlText = (XmlText) xmlObject;
                                                        switch (j) {
                                                            case 0:
                                                                if (xmlText.getText() != null) {
                                                                    // Only the &quot; entity is decoded; other entities
                                                                    // stay as they are.
                                                                    commentInfo.setComment(xmlText.getText().replaceAll("&quot;", "\""));
                                                                }
                                                                break;
                                                            case 1:
                                                                commentInfo.setDate(xmlText.getText());
                                                                break;
                                                            case 2:
                                                                commentInfo.setAuthor(xmlText.getText());
                                                                break;
                                                            case 4:
                                                                commentInfo.setProtrait(xmlText.getText());
                                                                break;
                                                            case 5:
                                                                commentInfo.setType(xmlText.getText());
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                            // An item whose element list is null adds no
                                            // CommentInfo, so the list can be shorter than the
                                            // block.
                                            commentlist.add(commentInfo);
                                        }
                                    }
                                }
                                // The count is the block's totalnum from the server and need not
                                // equal commentlist.size(); both are set only when the block has
                                // children.
                                FocusNewsContentInfo1.setCount(block.getTotalnum());
                                FocusNewsContentInfo1.setCommentListInfo(commentlist);
                            }
                            XmlButton mXmlButton;
                            ButtonItemInfo tempButtonItemInfo;
                            // Every element after the first is cast to XmlButton, and only those
                            // with button type 4 are kept, in page order. For elements [block,
                            // button type 4, button type 2, button type 4], the list gets the two
                            // type-4 buttons.
                            if(page.getElements().size()>1){
                                for (int i = 1; i < page.getElements().size(); i++) {
                                    mXmlButton = (XmlButton) page.getElements().get(i);
                                    if(mXmlButton.getButtonType() == 4){
                                        tempButtonItemInfo = new ButtonItemInfo();
                                        tempButtonItemInfo.setButtonType(mXmlButton.getButtonType());
                                        tempButtonItemInfo.setHref(mXmlButton.getHref());
                                        tempButtonItemInfo.setName(mXmlButton.getName());
                                        buttonItemListInfo.add(tempButtonItemInfo);
                                    }

                                }

                                // Set only when the page has more than one element; otherwise the
                                // entry keeps its default button list.
                                FocusNewsContentInfo1.setButtonItemListInfo(buttonItemListInfo);

                            }
                            
                            list.add(FocusNewsContentInfo1);
                            info.setmList(list);
                        }
                        res.setObj(info);
                    } else {
                        res.setSuccess(false);//若解析结果为null，请求结果标识为false
                    }
                    return res;
                }
            };
            // Sent as a GET to the caller's URL as given, with both the parameter and body
            // arguments null.
            action.asyncRequest(mContext,
                                AsyncNetContact.RESULT_TYPE.XMLPAGE,
                                null,
                                true,//是否需要解析xmlpage
                                commentRequestUrl,
                                null,
                                null,
                                AsyncNetContact.HTTP_METHOD.GET,
                                mBaseAsyncResponseHandler);

        }
    }

    /**
     * 大诗友结果详情fragment
     * @param mContext
     * @param mPoetyId
     * @param mPageNum
     * @param listener
     */
    public void getDaYouContent(
            Context mContext, String mPoetyId,int mPageNum,RequestListener<FocusNewsContentListInfo> listener) {
        // An empty id only logs an error; no request is sent and the listener is not called.
        if (TextUtils.isEmpty(mPoetyId)) {
            Log.e("The mPoetyId is not valid.");
        } else {
            BaseAsyncResponseHandler<XmlPage, FocusNewsContentListInfo> mBaseAsyncResponseHandler = new BaseAsyncResponseHandler<XmlPage, FocusNewsContentListInfo>(
                    listener) {

                // Expects element 0 to be a block describing the post, element 1 an optional block
                // of comments, and elements from index 2 on to be buttons.
                @Override
                public AsyncResult<FocusNewsContentListInfo> parseSucObj(AsyncResult<XmlPage> obj) {//计算并和封装数据
                    AsyncResult<FocusNewsContentListInfo> res = new AsyncResult<FocusNewsContentListInfo>(obj);
                    FocusNewsContentListInfo info = new FocusNewsContentListInfo();
                    if (obj != null) {
                        XmlPage page = obj.getObj();
                        // When this check fails, info keeps its default values and is still set on
                        // res below.
                        if (page != null && page.getElements().size() > 0 && page.getElements().get(0) instanceof XmlBlock) {
                            info.setSuccess(page.isResponse());
                            info.setShow_info(page.getShow_info());
                            info.setLastmodify(page.getLastModify());


                            List<XmlObject> elementlist = page.getElements();
                            if (elementlist == null || elementlist.size() < 1) {
                                Log.e("The data of the xmlpage is not valid.");
                                return null;
                            }
                            ArrayList<FocusNewsContentInfo> list = new ArrayList<FocusNewsContentInfo>();
                            FocusNewsContentInfo focusNewsContentInfo = new FocusNewsContentInfo();
                            XmlBlock block;
                            int size;
                            ArrayList<CommentInfo> commentlist = new ArrayList<CommentInfo>();
                            List<ButtonItemInfo> buttonItemListInfo = new ArrayList<ButtonItemInfo>();
                            // The first element has already passed the instanceof check, so this
                            // cast cannot fail.
                            block = (XmlBlock) page.getElements().get(0);
                            if (block != null && block.getElements() != null && block.getElements().size() > 0) {
                                size = block.getElements().size();
                                // Every item writes into the same entry, so with several items the
                                // last non-null one wins. For items A then B, the entry ends with
                                // B's id, author, content, name and share URL.
                                for (int i = 0; i < size; i++) {
                                    XmlItem item = (XmlItem) block.getElements().get(i);
                                    if (item != null) {
                                        focusNewsContentInfo.setId(item.getId());
                                        focusNewsContentInfo.setAuthor(item.getAuthor());
                                        focusNewsContentInfo.setContent(item.getContent());
                                        focusNewsContentInfo.setName(item.getName());
                                        focusNewsContentInfo.setShareUrl(item.getShare_url());
                                    }
                                }
                            }
                            // The comment block is optional; with only one element the entry gets
                            // no comments and no count.
                            if(page.getElements().size()>1){
                                // Cast without a check, so a second element that is not a block
                                // throws.
                                block = (XmlBlock) page.getElements().get(1);

                                if (block != null && block.getElements() != null && block.getElements().size() > 0) {
                                    size = block.getElements().size();
                                    for (int i = 0; i < size; i++) {
                                        XmlItem item = (XmlItem) block.getElements().get(i);
                                        if (item != null) {
                                            List<XmlObject> elements = item.getElements();
                                            if (elements != null) {
                                                CommentInfo commentInfo = new CommentInfo();
                                                commentInfo.setId(item.getId());
                                                // Same positional mapping as for the comment list: 0
                                                // comment with &quot; decoded, 1 date, 2 author, 4
                                                // protrait, 5 type.
                                                for (int j = 0; j < elements.size(); j++) {
                                                    XmlObject xmlObject = elements.get(j);
                                                    if (xmlObject != null) {
                                                        if (xmlObject instanceof XmlText) {
                                                            XmlText xmlText = (XmlText) xmlObject;
                                                            switch (j) {
                                                                case 0:
                                                                    if (xmlText.getText() != null) {
                                                                        commentInfo.setComment(xmlText.getText().replaceAll("&quot;", "\""));
                                                                    }
                                                                    break;
                                                                case 1:
                                                                    commentInfo.setDate(xmlText.getText());
                                                                    break;
                                                                case 2:
                                                                    commentInfo.setAuthor(xmlText.getText());
                                                                    break;
                                                                case 4:
                                                                    commentInfo.setProtrait(xmlText.getText());
                                                                    break;
                                                                case 5:
                                                                    commentInfo.setType(xmlText.getText());
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                commentlist.add(commentInfo);
                                            }
                                        }
                                    }
                                    // The server total from totalnum, not the number of comments
                                    // parsed on this page.
                                    focusNewsContentInfo.setCount(block.getTotalnum());
                                    focusNewsContentInfo.setCommentListInfo(commentlist);
                                }
                            }


                            XmlButton mXmlButton;
                            ButtonItemInfo tempButtonItemInfo;
                            // Buttons start at index 2 because index 1 holds the comment block; a
                            // page with exactly two elements leaves the button list unset.
                            if(page.getElements().size()>2){
                                for (int i = 2; i < page.getElements().size(); i++) {
                                    mXmlButton = (XmlButton) page.getElements().get(i);
                                    if(mXmlButton.getButtonType() == 4){
                                        tempButtonItemInfo = new ButtonItemInfo();
                                        tempButtonItemInfo.setButtonType(mXmlButton.getButtonType());
                                        tempButtonItemInfo.setHref(mXmlButton.getHref());
                                        tempButtonItemInfo.setName(mXmlButton.getName());
                                        buttonItemListInfo.add(tempButtonItemInfo);
                                    }

                                }

                                // Only type-4 buttons are kept, in page order, as in
                                // getDaYouContentCommit.
                                focusNewsContentInfo.setButtonItemListInfo(buttonItemListInfo);

                            }
                            list.add(focusNewsContentInfo);
                            info.setmList(list);
                        }
                        res.setObj(info);
                    } else {


                        res.setSuccess(false);//若解析结果为null，请求结果标识为false
                    }
                    return res;
                }
            };
            // The page number and id go as request parameters of a GET to a fixed endpoint.
            RequestParams params = new RequestParams();
            params.put(HttpUrlParamtersConstants.KEY_PAGENUM,
                    String.valueOf(mPageNum));
            params.put(HttpUrlParamtersConstants.KEY_POETYID, mPoetyId);
            action.asyncRequest(mContext,
                    AsyncNetContact.RESULT_TYPE.XMLPAGE, null, true,
                    "http://portal.example/business/gdd.do",
                    params, null,
                    AsyncNetContact.HTTP_METHOD.GET, mBaseAsyncResponseHandler);

        }
    }

    /**
     * 发表大诗友帖子回复
     * @param mContext
     * @param poetryId
     * @param phone
     * @param comment
     * @param listener
     */
    public void postPoetryComment(Context mContext, String poetryId, String phone, String comment,
                                       RequestListener<PageResultInfo> listener) {
        // The id and comment must be non-empty; phone is not checked before it is added.
        if (TextUtils.isEmpty(poetryId) || TextUtils.isEmpty(comment)) {
            Log.e("The poetryId or  comment is not valid.");
            return;
        } else {
            BaseAsyncResponseHandler<XmlPage, PageResultInfo> mBaseAsyncResponseHandler = new BaseAsyncResponseHandler<XmlPage, PageResultInfo>(
                    listener) {

                // Success comes only from the page's response flag; if the page is null, info
                // keeps its default and is still set on res.
                @Override
                public AsyncResult<PageResultInfo> parseSucObj(AsyncResult<XmlPage> obj) {//计算并和封装数据
                    AsyncResult<PageResultInfo> res = new AsyncResult<PageResultInfo>(obj);
                    PageResultInfo info = new PageResultInfo();
                    if (obj != null) {
                        XmlPage xmlPage = obj.getObj();
                        if (xmlPage != null) {
                            info.setSuccess(xmlPage.isResponse());
                        }
                        res.setObj(info);
                    } else {
                        res.setSuccess(false);//若解析结果为null，请求结果标识为false
                    }
                    return res;
                }
            };
            // The post id, comment and phone are the only parameters sent.
            RequestParams params = new RequestParams();
            params.put(
                    HttpUrlParamtersConstants.KEY_DOGGEREL_ID,
                    poetryId);
            params.put(HttpUrlParamtersConstants.KEY_COMMENT, comment);
            params.put(HttpUrlParamtersConstants.KEY_MBE, phone);
            // Unlike the GET methods, the parameters are serialized with toString and passed as
            // the body argument of a POST, and the parameter argument is null.
            action.asyncRequest(mContext,
                    AsyncNetContact.RESULT_TYPE.XMLPAGE, null, true,
                    "http://portal.example/business/ccs.do",
                    null, params.toString(),
                    AsyncNetContact.HTTP_METHOD.POST,
                    mBaseAsyncResponseHandler);
        }
    }

    /**
     *
     * @param mContext               上下文
     * @param mCurrentPage           请求数据页码
     * @param url                    请求数据地址
     * @param listener               监听
     */
    public void getNewsList(Context mContext, int mCurrentPage,int mType,
                           String url, final String category,
                           RequestListener<NewsListInfo> listener) {
        // Only types in the inclusive range from VALUE_DOGGEREL_TYPE_NEW to
        // VALUE_DOGGEREL_TYPE_RANDOM are accepted; any other type logs an error and returns
        // without a request or callback.
        if ((mType >= HttpUrlParamtersConstants.VALUE_DOGGEREL_TYPE_NEW
                && mType <= HttpUrlParamtersConstants.VALUE_DOGGEREL_TYPE_RANDOM)) {

        } else {
            Log.e("The url is not valid.");
            return;
        }
        StringBuilder sb = new StringBuilder(url);
        BaseAsyncResponseHandler<XmlPage, NewsListInfo> mBaseAsyncResponseHandler = new BaseAsyncResponseHandler<XmlPage, NewsListInfo>(
                listener) {

            // Converts each item of the first block into an OnlineNewsInfo and sets the block's
            // count as the total.
            @Override
            public AsyncResult<NewsListInfo> parseSucObj(AsyncResult<XmlPage> obj) {
                AsyncResult<NewsListInfo> res = new AsyncResult<NewsListInfo>(
                        obj);
                NewsListInfo info = new NewsListInfo();
                if (obj != null) {
                    XmlPage page = obj.getObj();
                    // When the page fails this check, the listener gets an info with default
                    // values instead of a failure.
                    if (page != null && page.getElements().size() > 0
                            && page.getElements().get(0) instanceof XmlBlock) {
                        info.setSuccess(page.isResponse());
                        info.setShow_info(page.getShow_info());
                        info.setLastmodify(page.getLastModify());
                        // The instanceof check above makes this cast safe from ClassCastException.
                        XmlBlock block = (XmlBlock) page.getElements().get(0);
                        // the server's time, which the list's "today/yesterday" labels compare with
                        NewsFragment.currentTimeMills = block.getCurrentTime();
                        if (block != null && block.getElements() != null
                                && block.getElements().size() > 0) {
                            int size = block.getElements().size();
                            ArrayList<OnlineNewsInfo> list = new ArrayList<OnlineNewsInfo>();
                            for (int i = 0; i < size; i++) {
                                // Every child is cast to XmlItem; a child of another type throws
                                // and ends the parse.
                                XmlItem item = (XmlItem) block.getElements()
                                        .get(i);
                                OnlineNewsInfo newsInfo = new OnlineNewsInfo();
                                if (item != null) {
                                    newsInfo.setId(item.getId());
                                    newsInfo.setTitle(item.getTitle());
                                    newsInfo.setUrl(item.getHref());
                                    newsInfo.setCommentNum(item.getComment_num());
                                    newsInfo.setImg(item.getImg());
                                    newsInfo.setTopImg(item.getTopImg());
                                    newsInfo.setPubTime(item.getPubTime());
                                    // The category comes from the caller, not from the item; the
                                    // parameter is final so the anonymous handler can capture it.
                                    newsInfo.setCategory(category);
                                    newsInfo.setDoggerelDetailUrl(item
                                            .getDoggerelDetailUrl());
                                    // Set after getComment_num, so the value from getCnum is the
                                    // one the entity keeps.
                                    newsInfo.setCommentNum(item.getCnum());
                                    newsInfo.setIsTop(item.getIsTop());
                                    newsInfo.setTopImg(item.getTopImg());
                                    // Null items are skipped, so list.size() can be smaller than
                                    // the block's child count.
                                    list.add(newsInfo);
                                }
                            }
                            info.setmList(list);
                            // Integer.parseInt throws NumberFormatException if the count is null
                            // or not a number, and the value is the server total rather than
                            // list.size().
                            info.setCount(Integer.parseInt(block.getCount()));
                        }
                    }
                    res.setObj(info);
                } else {
                    res.setSuccess(false);// 若解析结果为null，请求结果标识为false
                }
                return res;
            }
        };
        // The URL is sent as given, and the type and page number are added as GET parameters.
        RequestParams params = new RequestParams();
        params.put(HttpUrlParamtersConstants.KEY_TYPE, String.valueOf(mType));
        params.put(HttpUrlParamtersConstants.KEY_PAGENUM,
                String.valueOf(mCurrentPage));
        action.asyncRequest(mContext, AsyncNetContact.RESULT_TYPE.XMLPAGE,
                null, true, sb.toString(), params, null,
                AsyncNetContact.HTTP_METHOD.GET, mBaseAsyncResponseHandler);
    }
}
