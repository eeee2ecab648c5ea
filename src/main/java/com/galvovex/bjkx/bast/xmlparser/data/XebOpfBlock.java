package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * The OPF metadata block of a .xeb file: its Dublin Core fields (dc:Title, dc:identifier, ...) and
 * the file type from dc:Type.
 */
public class XebOpfBlock extends XmlObject {
	/**
	 * Each field holds the text of the dc: element of that name; an element the block lacks leaves
	 * its field null.
	 */
	private String contributor;
	private String coverage;
	private String creator;
	private String date;
	private String description;
	private String format;
	private String identifier;
	private String language;
	private String publisher;
	private String relation;
	private String rights;
	private String source;
	private String subject;
	private String title;
	/**
	 * 0 until setFileType is called.
	 */
	private int fileType;

	public XebOpfBlock() {
		// TYPE_OPFBLOCK lets code walking a list of XmlObject tell this block from items, images
		// and custom tags.
		super(TYPE_OPFBLOCK);
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * The date is kept as the text from the file; nothing here parses it.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
