/*
 * Rewrites the img tags of an XHTML string for display. Each tag's block_id attribute becomes a
 * src pointing at imageBaseUrl followed by the id, and the id is recorded as a resource. Width and
 * height are then scaled down to fit the screen while keeping the aspect ratio. init must run
 * before filter, and getResources returns the ids collected since init.
 */
package com.galvovex.bjkx.bast.html;

import com.galvovex.bjkx.xeb.XebUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultHtmlFilter implements HtmlFilter {

	private String html;

	private String imageBaseUrl;

	private List<Integer> mResources;

	private int screenW;
	private int screenH;

	@Override
	public void init(String html, String imageBaseUrl, int screenW, int screenH) {
		this.html = html;
		this.imageBaseUrl = imageBaseUrl;
		this.screenW = screenW;
		this.screenH = screenH;
		mResources = new ArrayList<Integer>();
	}

	/**
	 * Copies html into sb, rewriting each "<img" up to the next "/>". The tag must contain quoted
	 * block_id, width and height attributes with numeric values.
	 */
	private String doFilterImg(String html) {
		StringBuffer sb = new StringBuffer();
		int beginTag = -1, endTag = -1;
		int index = 0;
		while (true) {
			beginTag = html.indexOf("<img", index);
			// tag: <img
			if (beginTag == -1) {
				sb.append(html.substring(index, html.length()));
				break;
			}
			endTag = html.indexOf("/>", beginTag) + 2;

			sb.append(html.substring(index, beginTag));

			String toBeHandleTag = html.substring(beginTag, endTag);

			// 图片标签有内容时才替换
			if (toBeHandleTag.length() > 0) {
				// id= 在toBeHandleTag中的位置
				int start, end;
				start = toBeHandleTag.indexOf("block_id=\"");
				// "block_id=\"" is 10 characters long, so the id digits and the closing quote stay
				// in end_block. For example, <img block_id="7" width=... becomes <img src="BASE7"
				// width=....
				end = start + 10;
				String start_block = toBeHandleTag.substring(0, start);
				String end_block = toBeHandleTag.substring(end, toBeHandleTag
						.length());

				start = toBeHandleTag.indexOf("block_id=\"") + 10;
				end = toBeHandleTag.indexOf("\"", start);
				String blockIdString = toBeHandleTag.substring(start, end);

				int blockId = Integer.parseInt(blockIdString);
				mResources.add(blockId);

				toBeHandleTag = start_block + "src=\"" + imageBaseUrl
						+ end_block;

				// The offsets 7 and 8 are the lengths of width=" and height=".
				start = toBeHandleTag.indexOf("width=\"") + 7;
				end = toBeHandleTag.indexOf("\"", start);
				String value_width = toBeHandleTag.substring(start, end);
				int screenW_value = Integer.parseInt(value_width);
				int start_width = start;
				int end_width = end;

				start = toBeHandleTag.indexOf("height=\"") + 8;
				end = toBeHandleTag.indexOf("\"", start);
				String value_height = toBeHandleTag.substring(start, end);
				int screenH_value = Integer.parseInt(value_height);

				if (screenW_value > screenW || screenH_value > screenH) {

					// Compares the two aspect ratios by cross-multiplying. For a 480x800 screen
					// and a 960x600 image, 800*960 > 480*600, so the width is the limit: height
					// becomes 480*600/960 = 300 and width becomes 480. Integer division truncates.
					if (screenH * screenW_value > screenW * screenH_value) {
						screenH_value = screenW * screenH_value / screenW_value;
						screenW_value = screenW;
					} else {
						screenW_value = screenH * screenW_value / screenH_value;
						screenH_value = screenH;
					}

					// The width value is replaced at the offsets found before the resize.
					String start_screenW = toBeHandleTag.substring(0, start_width);
					String end_screenW = toBeHandleTag.substring(end_width,
							toBeHandleTag.length());

					toBeHandleTag = start_screenW + screenW_value
							+ end_screenW;

					// the new width may have a different length, so locate height again
					start = toBeHandleTag.indexOf("height=\"") + 8;
					end = toBeHandleTag.indexOf("\"", start);
					String start_tmp = toBeHandleTag.substring(0, start);
					String end_tmp = toBeHandleTag.substring(end,
							toBeHandleTag.length());

					toBeHandleTag = start_tmp + screenH_value + end_tmp;
				}

			}

			sb.append(toBeHandleTag);

			// Resumes scanning just past the rewritten tag.
			index = endTag;
		}

		return sb.toString();
	}

	/**
	 * Replaces each "<a " through "</a>" span with the string
	 * XebUtil.buildInteractUrlProtocolFromHtml builds from it, and copies the text between spans
	 * unchanged.
	 */
	private String doFilterA(String html) {
		StringBuffer sb = new StringBuffer();

		int beginTag = -1, endTag = -1;
		int index = 0;

		while (true) {
			beginTag = html.indexOf("<a ", index);
			if (beginTag == -1) {
				sb.append(html.substring(index, html.length()));
				break;
			}

			endTag = html.indexOf("</a>", beginTag) + 4;

			sb.append(html.substring(index, beginTag));
			sb.append(XebUtil.buildInteractUrlProtocolFromHtml(html.substring(
					beginTag, endTag)));

			index = endTag;

		}

		return sb.toString();

	}

	@Override
	public String filter() {
		if (html == null)
			return null;
		// Only img rewriting is applied here.
		return doFilterImg(html);
	}

	@Override
	public List<Integer> getResources() {
		// Returns the live list, not a copy.
		return mResources;
	}

}
