package com.galvovex.bjkx.xeb;

import android.content.Context;
import android.text.TextUtils;

import com.lorraro.xeb.common.XebBlockInfo;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.cache.LocalPaperInfo;
import com.galvovex.bjkx.xeb.provider.XebContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class XebUtil {

	public static final String INTERACT_PROTOCOL_PREFIX = "interact://";
	
	/**
	 * Returns the input unchanged unless it is non-empty and starts with an anchor tag. A tag
	 * without x_type is handled as an off-site link; otherwise the x_type value picks the remark,
	 * music or block-based branch.
	 */
	public static String buildInteractUrlProtocolFromHtml(String input) {
		
		String output = input;
		
		if (!TextUtils.isEmpty(input) && input.startsWith("<a ")) {

			boolean bOffsiteLink = false;
			// When x_type is missing, indexOf gives -1 and typeBegin becomes 7, one less than the
			// marker length, which is how the check below detects it.
			int typeBegin = input.indexOf("x_type=\"")+"x_type=\"".length();
			if (typeBegin < "x_type=\"".length()) {
				bOffsiteLink = true;
			}
			int typeEnd = input.indexOf("\"", typeBegin);
			String xType = input.substring(typeBegin, typeEnd);
			//remark
			if (!bOffsiteLink && xType.equals("xeb_remark")) {
				StringBuilder protocolBuilder = new StringBuilder();
				protocolBuilder.append("file://");
				protocolBuilder.append(File.separatorChar);
				protocolBuilder.append(INTERACT_PROTOCOL_PREFIX);
				protocolBuilder.append(XebInteractive.INTERACT_TYPE_REMARK);
				protocolBuilder.append(File.separatorChar);
				int aidBegin = input.indexOf("x_aid=\"")+"x_aid=\"".length();
				int aidEnd = input.indexOf("\"", aidBegin);
				protocolBuilder.append(input.substring(aidBegin, aidEnd));
				
				String inputSource = input;
				int hrefIndex = inputSource.indexOf("href=\"");
				// With an href, only its quoted value is replaced; without one, a new href
				// attribute is inserted right after the leading "<a".
				if(hrefIndex >= 0){
		    		int hrefEnd = inputSource.indexOf("\"", hrefIndex + 6);
		    		
		    		StringBuilder showOutputBuilder = new StringBuilder();
		    		showOutputBuilder.append(inputSource.substring(0, hrefIndex+6));
		    		showOutputBuilder.append(protocolBuilder);//跳转连接
		    		showOutputBuilder.append(inputSource.substring(hrefEnd));
		    		
		    		output = showOutputBuilder.toString();
		    	}
				else{
		    		StringBuilder showOutputBuilder = new StringBuilder();
		    		showOutputBuilder.append(inputSource.substring(0, 2));
		    		showOutputBuilder.append(" href=\"");
		    		showOutputBuilder.append(protocolBuilder);//跳转链接
		    		
		    		showOutputBuilder.append("\"");		    		
		    		showOutputBuilder.append(inputSource.substring(2));
		    		
		    		output = showOutputBuilder.toString();
		    	}
			}
			else if (!bOffsiteLink && xType.equals("music")) {
				int hrefIndex = input.indexOf("href=\"");
				int hrefEnd = input.indexOf("\"", hrefIndex+"href=\"".length());
				
				StringBuilder showOutputBuilder = new StringBuilder();
				// Copies up to the closing quote of href, keeping the whole link target, then
				// appends the music marker before the quote.
				showOutputBuilder.append(input.substring(0, hrefEnd));
	    		showOutputBuilder.append("&#38;amp;");
	    		showOutputBuilder.append("x_type=music");
	    		showOutputBuilder.append(input.substring(hrefEnd));
	    		
	    		output = showOutputBuilder.toString();
			}
			else if (!bOffsiteLink) {
				int beginIndex = input.indexOf("block_id=\"")+"block_id=\"".length();
				// A found block_id always lies past index 0 because the input starts with "<a ",
				// so this fails only when the attribute is absent, and then the output stays
				// unchanged.
				if (beginIndex > "block_id=\"".length()) {
					int endIndex = input.indexOf("\"", beginIndex);
					StringBuilder sb = new StringBuilder();
					sb.append("file://");
					sb.append(File.separatorChar);
					sb.append(INTERACT_PROTOCOL_PREFIX);
					// Any x_type not listed here, including audio kinds that have their own
					// constants, falls back to INTERACT_UNDEFINE (0).
					if (xType.equals("text")) {
						sb.append(XebInteractive.INTERACT_TYPE_TEXT);
					}
					else if (xType.equals("pic")) {
						sb.append(XebInteractive.INTERACT_TYPE_PIC);
					}
					else if (xType.equals("video-3gp")) {
						sb.append(XebInteractive.INTERACT_TYPE_3GP);
					}
					else if (xType.equals("audio-mp3")) {
						sb.append(XebInteractive.INTERACT_TYPE_MP3);
					}
					else if (xType.equals("video-mp4")) {
						sb.append(XebInteractive.INTERACT_TYPE_MP4);
					}
					else if (xType.equals("xeb_news")) {
						sb.append(XebInteractive.INTERACT_TYPE_INNER_NEWS);
					}
					else {
						sb.append(XebInteractive.INTERACT_UNDEFINE);
					}
					
					sb.append(File.separatorChar);
					
					int hrefIndex = input.indexOf("href=\"");
					int hrefEnd = input.indexOf("\"", hrefIndex+"href=\"".length());
					//href assignment
					if (hrefIndex > 0) {//有链接
						StringBuilder showOutputBuilder = new StringBuilder();
						showOutputBuilder.append(input.substring(0, hrefIndex+6));
						showOutputBuilder.append(sb);//跳转连接
						showOutputBuilder.append(input.substring(beginIndex, endIndex));
						showOutputBuilder.append(input.substring(hrefEnd));
						
						output = showOutputBuilder.toString();
					}
					else {//没有链接
						StringBuilder showOutputBuilder = new StringBuilder();
						showOutputBuilder.append(input.substring(0, 2));
						showOutputBuilder.append(" href=\"");
						showOutputBuilder.append(sb);//跳转链接
						showOutputBuilder.append(input.substring(beginIndex, endIndex));
						showOutputBuilder.append("\"");
						showOutputBuilder.append(input.substring(2));
						
						output = showOutputBuilder.toString();
					}
				}
			}
			else {
				int hrefIndex = input.indexOf("href=\"");
				if(hrefIndex >= 0){
					StringBuilder showOutputBuilder = new StringBuilder();
					showOutputBuilder.append(input.substring(0, hrefIndex+6));
					showOutputBuilder.append("file://");//跳转连接
					showOutputBuilder.append(File.separatorChar);
					showOutputBuilder.append(INTERACT_PROTOCOL_PREFIX);
					showOutputBuilder.append(XebInteractive.INTERACT_TYPE_OFFSITE_LINK);
					showOutputBuilder.append(File.separatorChar);
					showOutputBuilder.append(input.substring(hrefIndex+6));
					output = showOutputBuilder.toString();
				}
			}
		}
		
		return output;
	}
	
	public static String buildInteractUrlProtocol(XebInteractive inter) {
		if (inter == null) return null;
		
		StringBuilder s = new StringBuilder();
		s.append(INTERACT_PROTOCOL_PREFIX);
		int type = inter.getType();
		s.append(type);
		s.append(File.separatorChar);
		if(type == XebInteractive.INTERACT_TYPE_OFFSITE_LINK){
			s.append(inter.getXref());
		}
		else{
			s.append(inter.getAid());
		}
		return s.toString();
	}
	
	public static XebInteractive parseInteractUrlProtocol(String interactUrl) {
		if (TextUtils.isEmpty(interactUrl) || !interactUrl.startsWith("file://")) return null;
		
		interactUrl = interactUrl.substring(XebContentProvider.BASE_URI_LEN+1);
		int i = interactUrl.indexOf(INTERACT_PROTOCOL_PREFIX);
		interactUrl = interactUrl.substring(i+INTERACT_PROTOCOL_PREFIX.length());
		// Only the first '/' splits the type from the target, so an off-site address that contains
		// its own slashes stays whole in the xref.
		i = interactUrl.indexOf('/');
		String typeString = interactUrl.substring(0, i);
		int type = -1;
		// A non-integer type segment leaves type at -1, so the method logs a warning and returns
		// null. Any non-negative number is accepted, even one that matches no constant.
		try { type = Integer.parseInt(typeString); } catch (Exception e) {}
		if (type < 0) {
			Log.w("Unexcepted xeb interactive type");
			return null;
		}
		XebInteractive aInteractive = new XebInteractive();
		aInteractive.setType(type);
		String realstring = interactUrl.substring(i+1);
		if(type == XebInteractive.INTERACT_TYPE_OFFSITE_LINK){
			aInteractive.setXref(realstring);
		}
		else{
			aInteractive.setAid(realstring);
		}
		return aInteractive;
	}
	
	/**
	 * Loads block bi's HTML from filesDir/msgId/blockId. Returns null for null arguments, non-text
	 * blocks, non-positive ids or a missing file.
	 */
	public static String getHtmlText(Context context, XebBlockInfo bi, LocalPaperInfo localPaper) {
		if (localPaper == null || bi == null) return null;
		
		// only text blocks (type 0) have html content
		if (bi.getXbiType() != 0) {
			return null;
		}
		
		int blockId = bi.getXbiID();
		if (blockId <= 0)
			return null;
		
		File textFile = new File(context.getFilesDir().getAbsolutePath() + File.separatorChar +
				 localPaper.getMsgId() + File.separatorChar + blockId);
		if (!textFile.exists()) {
			return null;
		}
		
		// The buffer is sized from the file length and filled by a single read. Read errors are
		// only printed, and decoding still runs over whatever the buffer holds.
		int fileLength = (int) textFile.length();
		byte[] data = new byte[fileLength];
		String htmlString = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(textFile);
			fis.read(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// If UTF-8 decoding throws, htmlString stays null and the method returns null.
			htmlString = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return htmlString;
	}
	
	/**
	 * Same steps as the LocalPaperInfo overload, except that the folder under filesDir is named by
	 * the magazine id.
	 */
	public static String getHtmlText(Context context, XebBlockInfo bi, Magazine localMagaizne) {
		if (localMagaizne == null || bi == null) return null;
		
		// only text blocks (type 0) have html content
		if (bi.getXbiType() != 0) {
			return null;
		}
		
		int blockId = bi.getXbiID();
		if (blockId <= 0)
			return null;
		
		File textFile = new File(context.getFilesDir().getAbsolutePath() + File.separatorChar +
				 localMagaizne.getId() + File.separatorChar + blockId);
		if (!textFile.exists()) {
			return null;
		}
		
		int fileLength = (int) textFile.length();
		byte[] data = new byte[fileLength];
		String htmlString = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(textFile);
			fis.read(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			htmlString = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return htmlString;
	}
}
