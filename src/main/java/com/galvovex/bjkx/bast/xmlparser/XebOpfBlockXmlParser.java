/*
 * Fills an XebOpfBlock from a metadata document whose elements carry the dc: prefix, such as
 * dc:Title or dc:Creator. The block is created on the START_DOCUMENT event, and the name of each
 * start tag is remembered. The first TEXT event after a start tag is copied into the matching
 * field through getText, and the remembered name is then cleared. Names match without regard to
 * case, and a repeated element overwrites the earlier value. Parser errors are rethrown as
 * RuntimeException.
 */
package com.galvovex.bjkx.bast.xmlparser;

import com.galvovex.bjkx.bast.xmlparser.data.XebOpfBlock;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XebOpfBlockXmlParser extends XmlParser {
    private final String TAG_TITLE = "dc:Title";
    private final String TAG_CREATOR = "dc:Creator";
    private final String TAG_SUBJECT = "dc:Subject";
    private final String TAG_DESCRIPTION = "dc:Description";
    private final String TAG_PUBLISHER = "dc:Publisher";
    private final String TAG_CONTRIBUTOR = "dc:Contributor";
    private final String TAG_DATE = "dc:Date";
    private final String TAG_TYPE = "dc:Type";
    private final String TAG_FORMAT = "dc:Format";
    private final String TAG_IDENTIFIER = "dc:identifier";
    private final String TAG_SOURCE = "dc:Source";
    private final String TAG_LANGUAGE = "dc:Language";
    private final String TAG_RELATION = "dc:Relation";
    private final String TAG_COVERAGE = "dc:Coverage";
    private final String TAG_RIGHTS = "dc:Rights";

    @Override
    public XebOpfBlock parse(InputStream is) {
        // This check sits outside the try, so a null stream raises a plain RuntimeException with
        // no wrapped cause.
        if (is == null) {
            throw new RuntimeException();
        }
 
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xppXeb = factory.newPullParser();
            // A null encoding leaves detection of the encoding to the parser.
            xppXeb.setInput(is, null);
            int eventType = xppXeb.getEventType();
            String currentTag = "";
            // Stays null until the START_DOCUMENT event, which getEventType reports first after
            // setInput, so the block exists before any text is handled.
            XebOpfBlock block = null;                
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    block = new XebOpfBlock();       
                } else if (eventType == XmlPullParser.START_TAG) {
                    // The factory is not set to be namespace-aware, so getName returns the name
                    // with its prefix, which is the form the dc: constants compare against.
                    currentTag = xppXeb.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    if (currentTag.equalsIgnoreCase(TAG_CONTRIBUTOR)) {
                        block.setContributor(getText(xppXeb));  
                    } else if (currentTag.equalsIgnoreCase(TAG_COVERAGE)) {
                        block.setCoverage(getText(xppXeb));    
                    } else if (currentTag.equalsIgnoreCase(TAG_CREATOR)) {
                        block.setCreator(getText(xppXeb)); 
                    } else if (currentTag.equalsIgnoreCase(TAG_DATE)) {
                        block.setDate(getText(xppXeb));  
                    } else if (currentTag.equalsIgnoreCase(TAG_DESCRIPTION)) {
                        block.setDescription(getText(xppXeb));    
                    } else if (currentTag.equalsIgnoreCase(TAG_FORMAT)) {
                        block.setFormat(getText(xppXeb));
                    } else if (currentTag.equalsIgnoreCase(TAG_IDENTIFIER)) {
                        block.setIdentifier(getText(xppXeb));  
                    } else if (currentTag.equalsIgnoreCase(TAG_LANGUAGE)) {
                        block.setLanguage(getText(xppXeb));     
                    } else if (currentTag.equalsIgnoreCase(TAG_PUBLISHER)) {
                        block.setPublisher(getText(xppXeb)); 
                    } else if (currentTag.equalsIgnoreCase(TAG_RELATION)) {
                        block.setRelation(getText(xppXeb));  
                    } else if (currentTag.equalsIgnoreCase(TAG_RIGHTS)) {
                        block.setRights(getText(xppXeb));
                    } else if (currentTag.equalsIgnoreCase(TAG_SOURCE)) {
                        block.setSource(getText(xppXeb));  
                    } else if (currentTag.equalsIgnoreCase(TAG_SUBJECT)) {
                        block.setSubject(getText(xppXeb)); 
                    } else if (currentTag.equalsIgnoreCase(TAG_TITLE)) {
                        block.setTitle(getText(xppXeb));
                    } else if (currentTag.equalsIgnoreCase(TAG_TYPE)) {
                        String tmp = getText(xppXeb);
                        // falls back to 1 when the type is not a number
                        int type = 1;
                        try {
                            // For example, "3" gives 3, while "epub" or " 3" with a leading space
                            // keeps 1.
                            type = Integer.parseInt(tmp);
                        } catch (Exception e) {
                            
                        }
                        block.setFileType(type);
                    }
                    // Clearing the name means only the first text chunk after a start tag is used;
                    // whitespace after the end tag or after a child element is ignored.
                    currentTag = "";
                }
                // next merges text and skips comments, so an element's text normally arrives as
                // one event.
                eventType = xppXeb.next();
            }
            return block;
        } catch (Exception e) {
            // Pull-parser and I/O errors are rethrown wrapped, and no stack trace is printed
            // first.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Only a text of exactly one newline becomes empty; any other text, whitespace included, is
     * returned unchanged.
     */
    private String getText(XmlPullParser parser) {
        String text = parser.getText();
        if (text.equals("\n")) {
            text = "";
        }
        return text;
    }
}
